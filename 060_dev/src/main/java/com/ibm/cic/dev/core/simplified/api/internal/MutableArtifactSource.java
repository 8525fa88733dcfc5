/*
 * Artifact source that grows on demand: addArtifact wraps a file in a FileArtifact, appends it to
 * the inherited fArtifacts list and returns the new artifact.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.dev.core.simplified.api.FileArtifact;
import com.ibm.cic.dev.core.simplified.api.IMutableArtifactSource;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;

import java.io.File;

public class MutableArtifactSource extends ArtifactSource implements IMutableArtifactSource {

	public MutableArtifactSource(){
		super();
	}

	public ISimpleArtifact addArtifact(File f) {
		FileArtifact fileArt = new FileArtifact(f);
		fArtifacts.add(fileArt);
		return fileArt;
	}

}
