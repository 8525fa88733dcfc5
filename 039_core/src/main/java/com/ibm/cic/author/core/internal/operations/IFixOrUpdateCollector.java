package com.ibm.cic.author.core.internal.operations;

import java.util.Collection;

/**
 * The artifacts chosen to be copied with a fix or an update offering.
 */
public interface IFixOrUpdateCollector {

	/**
	 * @return the chosen artifacts, as ArtifactOfInstallableUnit
	 */
	Collection getIuArtifacts();
}
