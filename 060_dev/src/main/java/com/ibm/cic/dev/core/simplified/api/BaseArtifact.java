package com.ibm.cic.dev.core.simplified.api;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.commonNativeAdapterData.ZipArtifact;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.tools.DevCoreTools;

import org.osgi.framework.Version;

/**
 * An artifact known by its file name (id_version.ext); subclasses set the type and the key.
 */
public abstract class BaseArtifact implements ISimpleArtifact {

	protected String fName;
	protected String fId;
	protected Version fVer;
	protected byte fType;
	protected String fKey;

	protected BaseArtifact(String fileName) {
		fName = fileName;
		fId = CoreNomenclature.getIdFromArtifactName(fileName);
		String ver = CoreNomenclature.getVersionFromArtifactName(fileName);
		if (ver != null)
			fVer = IndexUtils.safeToVersion(ver);
	}

	public byte getType() {
		return fType;
	}

	public String getId() {
		return fId;
	}

	public Version getVersion() {
		return fVer;
	}

	public String getKey() {
		if (fKey == null)
			fKey = DevCoreTools.getKey(fType, fId, fVer);
		return fKey;
	}

	/** The extension of the file name, without the dot; null when it has none. */
	public String getExt() {
		int dot = fName.lastIndexOf('.');
		int us = fName.lastIndexOf('_');
		if (dot < 0 || dot < us)
			return null;
		return fName.substring(dot + 1);
	}

	/** The agent's artifact of a plugin, feature or native archive; null for other types. */
	public IArtifact toArtifact() {
		switch (fType) {
			case 1 :
				return new EclipseArtifact(null, null, new SimpleIdentity(fId), fVer, 2, false);
			case 2 :
				return new EclipseArtifact(null, null, new SimpleIdentity(fId), fVer, 3, false);
			case 3 :
				return new ZipArtifact(null, getKey());
		}
		return null;
	}
}
