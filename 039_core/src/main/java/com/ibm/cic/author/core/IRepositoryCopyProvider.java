package com.ibm.cic.author.core;

import com.ibm.cic.author.core.internal.operations.IOpLogger;

import java.io.File;

/**
 * A repository copier that a plug-in registers with the author core (extension point
 * com.ibm.cic.author.core.copyProvider); {@link RepositoryCopyProviderFactory} hands it out set up
 * with its destinations, logger and network settings.
 */
public interface IRepositoryCopyProvider {

	public void setArtifactDestination(File artDest);

	public void setMetadataDestination(File metaDest);

	public void setOpLogger(IOpLogger log);

	/** Sets the network settings (time-outs, retries) to the defaults of the preferences. */
	public void setDefaultNetworkSettings();
}
