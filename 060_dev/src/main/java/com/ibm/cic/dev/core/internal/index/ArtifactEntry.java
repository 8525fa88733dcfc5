/*
 * Index entry for an authored artifact. setArtifact copies the artifact's id and version, maps its
 * model type to an index type, and records the key only when both id and version are present.
 * getExt reads the extension from the stored artifact each time it is called.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.dev.core.index.IArtifactEntry;
import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.model.IAuthorArtifact;
import com.ibm.cic.dev.core.model.IAuthorItem;

import org.osgi.framework.Version;

public class ArtifactEntry extends NamedEntry implements IArtifactEntry {
	String fKey;
	Version fVer;

	IAuthorArtifact fArtifact;
	
	/**
	 * No XML item is passed. Type, id, version and key stay unset until setArtifact runs.
	 */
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
		case IAuthorItem.TYPE_FEATURE_ARTIFACT:
			fType = IIndexTypes.TYPE_FEATURE_ARTIFACT;
			break;
		case IAuthorItem.TYPE_PLUGIN_ARTIFACT:
			fType = IIndexTypes.TYPE_PLUGIN_ARTIFACT;
			break;
		case IAuthorItem.TYPE_NATIVE_ARTIFACT:
			fType = IIndexTypes.TYPE_NATIVE_ARTIFACT;
			break;
		case IAuthorItem.TYPE_FILE_ARTIFACT:
			fType = IIndexTypes.TYPE_FILE_ARTIFACT;
			break;
		}
		fId = artifact.getId();
		fVer = artifact.getVersion();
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
