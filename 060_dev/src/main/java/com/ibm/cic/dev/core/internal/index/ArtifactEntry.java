package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.dev.core.index.IArtifactEntry;
import com.ibm.cic.dev.core.model.IAuthorArtifact;

import org.osgi.framework.Version;

public class ArtifactEntry extends NamedEntry implements IArtifactEntry {
	String fKey;
	Version fVer;

	IAuthorArtifact fArtifact;
	
	public ArtifactEntry() {
		super(null);
	}

	public IAuthorArtifact getArtifact() {
		return fArtifact;
	}

	public void setArtifact(IAuthorArtifact artifact) {
		fArtifact = artifact;
		// map the artifact model type to the index entry type
		switch(fArtifact.getType()) {
		case 24:
			fType = 8200;
			break;
		case 25:
			fType = 2056;
			break;
		case 26:
			fType = 4104;
			break;
		case 27:
			fType = 16392;
			break;
		}
		fId = artifact.getId();
		fVer = artifact.getVersion();
		// The key is read only when both id and version are present; otherwise fKey is not
		// assigned here.
		if (fId != null && fVer != null) {
			fKey = artifact.getKey();
		}
	}

	public String getKey() {
		return fKey;
	}

	public Version getVersion() {
		return fVer;
	}

	public String getExt() {
		if (fArtifact != null) {
			return fArtifact.getExtension();
		}
		return null;
	}
}
