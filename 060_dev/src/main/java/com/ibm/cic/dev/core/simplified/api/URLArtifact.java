package com.ibm.cic.dev.core.simplified.api;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.downloads.TransferUtils;
import com.ibm.cic.common.core.model.adapterdata.impl.MapToLegacyKeyUtil;
import com.ibm.cic.dev.core.index.IndexUtils;

import java.net.URL;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * An artifact that lives at some remote URL.
 */
public class URLArtifact extends BaseArtifact {

	private String fLoc;

	/**
	 * Constructs and artifact given a remote repository and key
	 * 
	 * @param repoRoot
	 * @param key
	 */
	public URLArtifact(String repoRoot, String key) {
		super(CoreNomenclature.makeArtifactFileName(key));
		fKey = key;
		// A key that does not parse as a colon artifact key leaves the type and version unset.
		// repoRoot then stays without a type folder.
		MapToLegacyKeyUtil.ColonArtifactKeyInfo info = MapToLegacyKeyUtil.parseForColonArtifactKey(key);
		if (info != null) {
			fVer = IndexUtils.safeToVersion(info.getVersion());
			if ("plugin".equals(info.getQualns())) { //$NON-NLS-1$
				fType = 1;
				repoRoot += "/plugins"; //$NON-NLS-1$
			} else if ("feature".equals(info.getQualns())) { //$NON-NLS-1$
				fType = 2;
				repoRoot += "/features"; //$NON-NLS-1$
			} else if ("native".equals(info.getQualns())) { //$NON-NLS-1$
				fType = 3;
				repoRoot += "/native"; //$NON-NLS-1$
			}
		}
		// This avoids a double slash when the root already ends with "/". A root ending in "/"
		// still gets a plain "/" join after a type folder is appended.
		if (repoRoot.endsWith("/")) { //$NON-NLS-1$
			fLoc = repoRoot + fName;
		} else {
			fLoc = repoRoot + '/' + fName;
		}
	}

	/**
	 * @see BaseArtifact#getLocationStr()
	 */
	public String getLocationStr() {
		return fLoc;
	}

	/**
	 * Checks by connecting to the URL; any failure counts as missing.
	 * 
	 * @return exists
	 */
	public boolean exists() {
		// Any failure, including a malformed URL or a network error, counts as missing. The check
		// blocks while it connects.
		try {
			return TransferUtils.existsURL(new URL(fLoc), new NullProgressMonitor());
		} catch (Exception e) {
			return false;
		}
	}

}
