package com.ibm.cic.dev.core.index;

import com.ibm.cic.dev.core.model.IAuthorArtifact;

/**
 * The index entry of an artifact of an authoring project.
 */
public interface IArtifactEntry extends IDEntry, IVersionedEntry {

	IAuthorArtifact getArtifact();

	String getKey();

	String getExt();
}
