package com.ibm.cic.author.core;

import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.internal.operations.IOpLogger;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * A factory to return an instance of {@link IRepositoryCopyProvider}.
 */
public class RepositoryCopyProviderFactory {

	/**
	 * Returns the installed copy provider, configured with the given logger and destinations.
	 * 
	 * @return the installed {@link IRepositoryCopyProvider} instance
	 */
	public static IRepositoryCopyProvider getCopyProvider(IOpLogger log, File metaDest, File artDest) throws CoreException {
		// The plugin's registered provider is configured here with both destinations, the logger
		// and default network settings before it is returned, so callers get it ready to use.
		IRepositoryCopyProvider provider = CicAuthorCorePlugin.getDefault().getRegisteredCopyProvider();
		provider.setArtifactDestination(artDest);
		provider.setMetadataDestination(metaDest);
		provider.setOpLogger(log);
		provider.setDefaultNetworkSettings();
		return provider;
	}

}
