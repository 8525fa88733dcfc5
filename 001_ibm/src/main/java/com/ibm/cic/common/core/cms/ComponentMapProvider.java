package com.ibm.cic.common.core.cms;

import com.ibm.cic.common.core.model.IIdentity;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Tells where shareable entities can be found, and which offerings and fixes contain them.
 * Providers are contributed through the componentMapProviders extension point or added to the
 * ComponentMapService.
 */
public interface ComponentMapProvider {

	ComponentMapProviderPriority getPriority();

	ComponentMapData[] findShareableEntities(IIdentity id, VersionRange tolerance, IProgressMonitor monitor);

	ComponentMapData[] findShareableEntityContainers(IIdentity compId, VersionRange compTolerance, IProgressMonitor monitor);

	ComponentMapData[] findShareableEntityContainers(IIdentity compId, Version compVersion, IProgressMonitor monitor);
}
