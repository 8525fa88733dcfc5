/*
 * Supplies MapListUtil with a new empty ArrayList each time it asks for a value collection, and
 * holds the ArtifactIndex it was built with.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.utils.MapListUtil;

import java.util.ArrayList;
import java.util.Collection;

class ArtifactIndexCollectionFactory implements MapListUtil.ICollectionFactory {

	final CheckArtifactSizesOperation.ArtifactIndex artifactIndex;

	ArtifactIndexCollectionFactory(CheckArtifactSizesOperation.ArtifactIndex index) {
		artifactIndex = index;
	}

	public Collection createCollection() {
		return new ArrayList();
	}
}
