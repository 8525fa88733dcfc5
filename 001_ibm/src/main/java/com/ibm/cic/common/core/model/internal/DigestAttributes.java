package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.downloads.DigestUtil;
import com.ibm.cic.common.downloads.IMutableContentInfo;

import java.security.Security;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * Reads digests written as attributes of an element (the algorithm name, e.g. md5, as the
 * attribute name, the digest in hex as its value; see ContentInfoUtil.appendMessageDigestsXML).
 */
public class DigestAttributes {

	/**
	 * Sets on the info the digest of each attribute whose name is a message digest algorithm of
	 * the platform (case ignored); other attributes are left alone.
	 * 
	 * @param upperCaseAlgorithm
	 *            true to record the algorithm under its name in upper case (e.g. MD5), as the
	 *            artifact tables of contents do; false to keep the attribute name
	 */
	public static void setDigestValues(Attributes attributes, boolean upperCaseAlgorithm, IMutableContentInfo info) {
		Set algorithms = Security.getAlgorithms("MessageDigest"); //$NON-NLS-1$
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.getLocalName(i);
			if (name == null || name.length() == 0)
				name = attributes.getQName(i);
			for (Iterator it = algorithms.iterator(); it.hasNext();) {
				String algorithm = (String) it.next();
				if (algorithm.equalsIgnoreCase(name)) {
					info.setDigestValue(upperCaseAlgorithm ? algorithm.toUpperCase() : name, DigestUtil.hexStringToBytes(attributes.getValue(i).trim()));
					break;
				}
			}
		}
	}
}
