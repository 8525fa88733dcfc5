/*
 * A version-bearing reference that also carries an artifact extension, which may be null.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.dev.core.index.IArtifactRefTo;

public class ArtifactRefTo extends IDVersionRefTo implements IArtifactRefTo {
	String fExt; // artifact extension

	public String getExtension() {
		// may be null
		return fExt;
	}
}
