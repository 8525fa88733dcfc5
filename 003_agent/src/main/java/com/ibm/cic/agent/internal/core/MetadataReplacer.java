package com.ibm.cic.agent.internal.core;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.internal.CICWriter;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Metadata replacement: a replacing unit names the unit it replaces (property replace.metadata)
 * and the hash its metadata must have (property hash.value.to.match).
 */
public class MetadataReplacer {

	private MetadataReplacer() {
	}

	/**
	 * @return the SHA-1 hash, in hex, of the unit's metadata as written to a repository
	 */
	public static String computeHash(IInstallableUnit iu) {
		CICWriter writer = new CICWriter();
		writer.setMode(CICWriter.MODE_NO_PROCESSING_INSTRUCTIONS);
		String xml = CICWriter.toXML(writer, iu);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(xml.getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			StringBuffer sb = new StringBuffer(digest.length * 2);
			for (int i = 0; i < digest.length; i++) {
				sb.append(Character.forDigit((digest[i] >> 4) & 0xf, 16)).append(Character.forDigit(digest[i] & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
