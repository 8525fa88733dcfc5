/*
 * An artifact source that also accepts a new file and returns an ISimpleArtifact for it.
 */
package com.ibm.cic.dev.core.simplified.api;

import java.io.File;

public interface IMutableArtifactSource extends IArtifactSource {
	public ISimpleArtifact addArtifact(File f);
}
