/*
 * Shared base for operations that place Eclipse bundles and features in a configuration, using
 * artifacts from the agent's cache. In the configure phase the location comes from the cached
 * artifact: it is found in the given list by id, version and the subclass's type test, the cache
 * supplies its file, and that file is opened as an entry of its parent directory or archive. In
 * the unconfigure phase the location is computed from the cache root, a folder name and
 * id_version, and the artifact list is not consulted. Failures during the lookup are raised as
 * CoreException with code 1.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.CacheManager;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.BundleInfo;
import com.ibm.cic.agent.internal.eclipseAdapter.update.configurator.ConfigurationActivator;
import com.ibm.cic.common.core.internal.utils.CicConstants;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.eclipseAdapterData.EclipseBundleData;
import com.ibm.cic.common.eclipseAdapterData.EclipseIdVersionData;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

public abstract class EclipseBundleOperation extends EclipseConfigureOperation {

	/**
	 * Raw collection; each element is cast to IArtifact when searched.
	 */
	protected Collection artifacts;

	public EclipseBundleOperation(Collection artifacts, IInstallableUnit unit, InstallContext context, ConfigurationContributorEditor targetedConfig, boolean configure) {
		super(unit, context, targetedConfig, configure);
		this.artifacts = artifacts;
	}

	/**
	 * Each subclass accepts only its own artifact kind here, so a bundle and a feature with the
	 * same id and version do not match each other.
	 */
	protected abstract boolean isMatchingArtifact(IArtifact artifact);

	/**
	 * Returns the bundle info for the specified bundle.
	 */
	protected BundleInfo getInfo(EclipseBundleData data) throws CoreException {
		String location = null;
		// Configure needs the real cached file and throws if it cannot be found; unconfigure
		// computes the expected path from the cache layout, as a jar or an exploded folder
		// according to the bundle data.
		if (isConfigure()) {
			BundleEntry be = getBundleEntry(data);
			location = be.getLocalURL().toExternalForm();
		} else {
			location = getLocation(data, "plugins", data.getExploded()); //$NON-NLS-1$
		}
		BundleInfo info = new BundleInfo();
		info.setSymbolicName(data.getId());
		info.setVersion(data.getVersion().toString());
		info.setLocation(location);
		info.setStartLevel(data.getStartLevel());
		info.setExpectedState(data.getExpectedState());
		info.setSingleton(data.isSingleton());
		return info;
	}

	/**
	 * Returns a bundle entry in the cache for the given bundle data.
	 * 
	 * @param data
	 *            The bundle to get the entry for.
	 * @return The bundle entry.
	 * @throws CoreException
	 *             If the entry cannot be found.
	 */
	protected BundleEntry getBundleEntry(EclipseIdVersionData data) throws CoreException {
		// Both id and version must match exactly, and a missing match is thrown as an error rather
		// than returned as null.
		IArtifact artifactForData = findArtifact(data.getId(), data.getVersion());
		if (artifactForData == null) {
			String msg = NLS.bind(Messages.EclipseInstallAdaptor_missing_artifact_for_bundle_or_feature, data.getId(), data.getVersion());
			throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, null));
		}
		File bundleLocation;
		try {
			// The cache maps the unit and the artifact to a local file; a cache failure is
			// rewrapped with the cache's own message.
			bundleLocation = CacheManager.getDefaultInstance().getArtifactLocation(getUnit(), artifactForData, null);
		} catch (CacheManager.CacheManagerException e) {
			String msg = NLS.bind(Messages.EclipseInstallAdaptor_error_getting_artifact_location, e.getMessage());
			throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, e));
		}
		BundleEntry entry = createBundleEntry(bundleLocation);
		return entry;
	}

	private IArtifact findArtifact(String id, Version version) {

		// Linear scan in which the first artifact matching id, version and type wins.
		for (Iterator i = artifacts.iterator(); i.hasNext();) {
			IArtifact item = (IArtifact) i.next();
			IArtifactKey key = item.getKey();

			if (key.getId().getId().equals(id) && key.getVersion().equals(version) && isMatchingArtifact(item))
				return item;
		}
		return null;
	}

	private BundleEntry createBundleEntry(File backingFile) throws CoreException {

		// The cached file is read as an entry of its parent: e.g. for
		// cache/plugins/org.x_1.0.0.jar, the folder cache/plugins is opened and the entry
		// org.x_1.0.0.jar is looked up in it.
		String path = backingFile.getName();
		File parentFile = backingFile.getParentFile();
		BundleFile bundleFile = null;
		try {
			// A parent that is not a directory is opened as a zip archive, and an IOException here
			// becomes a CoreException.
			if (parentFile.isDirectory())
				bundleFile = new BundleFile.DirBundleFile(parentFile);
			else
				bundleFile = new BundleFile.ZipBundleFile(parentFile);
		} catch (IOException e) {
			String msg = NLS.bind(Messages.EclipseInstallAdaptor_error_creating_bundlefile_for_path, e.getMessage());
			throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, e));
		}
		BundleEntry entry = bundleFile.getEntry(path);
		// A name the parent does not contain is reported with the path as the message argument.
		if (entry == null) {
			String msg = NLS.bind(Messages.EclipseInstallAdaptor_error_creating_bundlefile_for_path, path);
			throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, null));
		}
		return entry;
	}

	protected String getLocation(EclipseIdVersionData data, String dirName, boolean isExploded) {
		File cacheLocation = CacheManager.getDefaultInstance().getCacheLocation();
		File dir = new File(cacheLocation, dirName);
		// E.g. cache root /c, dirName plugins, id org.x and version 1.0.0 give
		// /c/plugins/org.x_1.0.0, with the jar extension from CicConstants appended when the item
		// is not exploded.
		String name = data.getId() + '_' + data.getVersion();
		if (!isExploded) {
			name += CicConstants.getJarFileDotExt();
		}
		File location = new File(dir, name);

		String loc = null;
		try {
			loc = FileURLUtil.toUnescapedFileURL(location).toString();
		} catch (MalformedURLException e) {
			// If no file URL can be formed, the relative string dirName/name is returned, so
			// callers always get a value.
			loc = dirName + '/' + name;
		}
		return loc;
	}

	/**
	 * Hands the given bundles and context to the configurator's package refresh.
	 */
	protected static void refreshPackages(Bundle[] bundles, BundleContext context) {
		ConfigurationActivator.refreshPackages(bundles, context);
	}
}
