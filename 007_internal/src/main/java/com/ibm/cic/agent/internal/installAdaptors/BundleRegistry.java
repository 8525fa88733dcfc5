package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.CacheManager;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.BundleInfo;
import com.ibm.cic.common.core.internal.utils.CicConstants;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.IdentityUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.eclipseAdapterData.EclipseBundleData;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Registry of bundles configured by p2 install units
 */
public class BundleRegistry {
	private static final Logger log = Logger.getLogger(BundleRegistry.class);

	private final File storageFile;
	// LinkedHashMap for preserving insertion order
	// Keys in bundles Map are bundle ids.
	// Values in bundles Map are Maps with key=versioned-iu-id and value=bundle-info
	protected LinkedHashMap bundles = new LinkedHashMap();
	private boolean isDirty = false;
	private final LinkedHashSet possiblyErroneousBundles = new LinkedHashSet();

	protected BundleRegistry(InstallContext context) {
		storageFile = new File(context.getAdapterStorage("eclipse"), //$NON-NLS-1$
				"bundles.properties"); //$NON-NLS-1$
	}

	/**
	 * Adds a bundle info on behalf of the specified p2 install unit.
	 * 
	 * @param the
	 *            bundle info to register
	 * @param the
	 *            p2 install unit for which the bundles is being added
	 * @return which of the supplied or former bundle info representing the latest
	 *         bundle version should be configured, or null if none.
	 */
	public BundleInfo add(BundleInfo info, IInstallableUnit unit) {
		String bundleId = info.getSymbolicName();

		// The contributions Map associates all supplied bundles of one id with p2 units that supplied them.
		// key=versioned-iu-id, value=bundle-info
		Map contributions = (Map) bundles.get(bundleId);
		if (contributions == null) {
			contributions = new LinkedHashMap();
			bundles.put(bundleId, contributions);
		}

		BundleInfoEx formerLatestInfo = getLatestSingletonVersion(contributions);
		String versionedUnitId = getUnitId(unit);
		BundleInfoEx copiedInfo = copyBundleInfo(info);

		if (copiedInfo.isSingleton()) {
			if (formerLatestInfo == null) {
				// There is no singleton version yet. Flag it for checking.
				if (!contributions.isEmpty()) {
					possiblyErroneousBundles.add(copiedInfo);
				}
			} else if (!isEquivalent(formerLatestInfo, copiedInfo)) {
				// There is already a non-equivalent singleton version.
				// Flag it for checking.
				possiblyErroneousBundles.add(copiedInfo);
			}
		} else {
			if (formerLatestInfo != null) {
				// There is already a singleton version.
				// Flag it for checking.
				possiblyErroneousBundles.add(copiedInfo);
			}
		}

		contributions.put(versionedUnitId, copiedInfo); // register supplied bundle and its parent unit
		markDirty();

		if (!copiedInfo.isSingleton()) { // only care to configure one singleton bundle version
			return null;
		}

		if (shouldReplace(copiedInfo, formerLatestInfo)) { // if replacing previous latest version, need to reconfigure old latest version to non-singleton
			return formerLatestInfo;
		}

		return info; // return passed-in bundle info since it corresponds to the current latest singleton bundle
	}

	/**
	 * Returns the latest singleton versions and all non-singleton versions of all
	 * registered or newly added bundles.
	 * 
	 * @return all latest singleton bundle versions and all non-singleton bundle
	 *         versions
	 */
	public List getAllConfiguredBundleInfos() {
		List allLatestBundleInfos = new ArrayList();
		Iterator iter = bundles.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next(); //entry: key=bundle-id, value=map of id-info pairs from all p2 units that supply that same bundle

			Map contributions = (Map) entry.getValue(); // contributions: entries for one bundle id, key=versioned-iu-id, value=bundle-info

			BundleInfo latestBundleInfo = getLatestSingletonVersion(contributions);
			if (latestBundleInfo != null) {
				allLatestBundleInfos.add(latestBundleInfo);
			}

			Collection values = contributions.values(); // values: all bundle infos for one bundle from all p2 units that supplied it, both singleton and non-singleton
			Iterator iter2 = values.iterator();
			while (iter2.hasNext()) {
				BundleInfoEx info = (BundleInfoEx) iter2.next();
				if (!info.isSingleton()) {
					allLatestBundleInfos.add(info);
					//force non-singleton bundle locations so that BundleInfoEx captures 
					//the non-singleton locations which should not be factored in 
					//search space later during reconcile
					info.getLocation();
				}
			}
		}

		return allLatestBundleInfos;
	}
	
	/**
	 * Unregisters the specified bundle info on behalf of the specified p2 install
	 * unit.
	 * 
	 * @param the
	 *            bundle info to unregister
	 * @param the
	 *            p2 install unit for which the bundles is being removed
	 * @return which of the supplied or new latest bundle info representing the
	 *         latest bundle version should be configured, or null if none.
	 */
	public BundleInfo remove(BundleInfo info, IInstallableUnit unit) {
		String bundleId = info.getSymbolicName();

		Map contributions = (Map) bundles.get(bundleId); // bundle ids and their providing p2 units
		if (contributions == null) {
			return null;
		}

		String versionedUnitId = getUnitId(unit);
		BundleInfoEx removedInfo = (BundleInfoEx) contributions.remove(versionedUnitId); // remove the bundle and its providing unit
		if (removedInfo == null) {
			return null;
		}
		markDirty();

		BundleInfoEx latestInfo;
		if (contributions.isEmpty()) {
			bundles.remove(bundleId); // keep bundles tree from accumulating empty Map entries
			latestInfo = null;
		} else {
			latestInfo = getLatestSingletonVersion(contributions);
		}

		if (latestInfo != null && removedInfo.isSingleton()) {
			if (shouldReplace(removedInfo, latestInfo)) {
				return latestInfo;
			}
			return info;
		}

		if (isConfiguredNonSingletonVersion(contributions, removedInfo.getVersion())
				|| (latestInfo != null && removedInfo.getVersion().equals(latestInfo.getVersion()))) { // possible that multiple units contribute the same bundle version flagging one of them singleton. only configure the latest bundle info
			return info; // unregister passed in bundle
		}
		return null; // nothing to unregister/change
	}

	/**
	 * Returns flag indicating if the underlying registry bundle repository is dirty
	 * or in need of saving.
	 * 
	 * @return true if the underlying registry bundle repository needs to saved
	 */
	public boolean isDirty() {
		return isDirty;
	}

	/**
	 * Checks for any erroneous bundles that are flagged by one or more calls to
	 * add(BundleInfo, Unit).
	 * 
	 * @throws CoreException -
	 *             if and invalid bundle is detected or when
	 *             AgentUserOptions.CIC_SUPPRESS_NON_EQUIVALENT_BUNDLE_ERROR is set,
	 *             CoreException is not thrown even if an invalid bundle is detected.
	 */
	public void checkForErroneousBundles() throws CoreException {
		if (!isDirty) {
			return;
		}

		Iterator iter = possiblyErroneousBundles.iterator();
		while (iter.hasNext()) {
			BundleInfoEx info = (BundleInfoEx) iter.next(); // a possibly erroneous bundle just added or removed
			String bundleId = info.getSymbolicName();
			Map contributions = (Map) bundles.get(bundleId); // bundle ids and their providing p2 units
			if (contributions == null) {
				continue;
			}

			// If the flagged bundle is removed, the checks will still be valid
			if (info.isSingleton()) {
				checkForNonSingletonBundles(info, bundleId, contributions);
				checkForNonequivalentBundles(info, bundleId, contributions);
			} else {
				checkForSingletonBundles(info, bundleId, contributions);
			}
		}

		possiblyErroneousBundles.clear();
	}

	/**
	 * Stores the underlying registry bundle repository only if the is dirty.
	 * 
	 * @throws CoreException -
	 *             if something prevents the registry bundle repository from being
	 *             written
	 */
	public void store() throws CoreException {
		if (!isDirty) {
			return;
		}
		Properties props = new Properties();
		Iterator iter = bundles.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next(); //entry: key=bundle-id, value=map of id-info pairs from all p2 units that supply that bundle
			String bundleId = (String) entry.getKey();
			Map contributions = (Map) entry.getValue(); // contributions: all bundle infos for one bundle from all p2 units that supplied it, both singleton and non-singleton
			props.setProperty(bundleId, serializeContributions(contributions));
		}

		storageFile.getParentFile().mkdirs();
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(storageFile);
			props.store(stream, null);
			isDirty = false;
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.agent.core.eclipseInstallAdaptor", 1, //$NON-NLS-1$
					e.toString(), e));
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					throw new CoreException(
							new Status(IStatus.ERROR, "com.ibm.cic.agent.core.eclipseInstallAdaptor", 1, //$NON-NLS-1$
									e.toString(), e));
				}
			}
		}
	}

	/**
	 * Loads the underlying registry bundle repository if it exists.
	 * 
	 * @return true if the underlying registry bundle repository existed and was
	 *         loaded, else false
	 * @throws CoreException -
	 *             if something prevents the registry bundle repository from being
	 *             loaded
	 */
	public boolean load() throws CoreException {
		if (!storageFile.isFile()) {
			return false;
		}
		Properties props = new Properties();
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(storageFile);
			props.load(stream);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.agent.core.eclipseInstallAdaptor", 1, //$NON-NLS-1$
					e.toString(), e));
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					throw new CoreException(
							new Status(IStatus.ERROR, "com.ibm.cic.agent.core.eclipseInstallAdaptor", 1, //$NON-NLS-1$
									e.toString(), e));
				}
			}
		}

		bundles = new LinkedHashMap(props.size());
		for (Iterator iter = props.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String bundleId = (String) entry.getKey();
			String contributionsText = (String) entry.getValue();
			bundles.put(bundleId, deserializeContributions(bundleId, contributionsText));
		}
		return true;
	}

	private void markDirty() {
		isDirty = true;
	}

	private static boolean shouldReplace(BundleInfoEx info1, BundleInfoEx info2) {
		if (info2 == null) {
			return true;
		}
		int cmp = info1.getOsgiVersion().compareTo(info2.getOsgiVersion());
		if (cmp > 0 || (cmp == 0 && !info1.getLocation().equals(info2.getLocation()))) {
			return true;
		}

		return false;
	}

	// return latest singleton bundle version, or null if there is no singleton bundle
	private BundleInfoEx getLatestSingletonVersion(Map contributions) {
		Collection values = contributions.values(); // all bundle infos from all p2 units for the same bundle id
		BundleInfoEx result = null;
		Iterator iter = values.iterator();
		while (iter.hasNext()) {
			BundleInfoEx info = (BundleInfoEx) iter.next();
			if (info.isSingleton() && shouldReplace(info, result)) {
				result = info;
			}
		}
		if (result != null) {
			// Make substitution
			result.getLocation();
		}
		return result;
	}

	private String getUnitId(IInstallableUnit unit) {
		return new StringBuilder(String.valueOf(unit.getParent().getIdentity().getId())) //
				.append(';') //
				.append(IdentityUtil.getVersionedId(unit)).toString();
	}

	// return true only bundles have the same major and minor version
	private boolean isEquivalent(BundleInfoEx info1, BundleInfoEx info2) {
		Version version1 = info1.getOsgiVersion();
		Version version2 = info2.getOsgiVersion();
		if (version1.getMajor() == version2.getMajor() && version1.getMinor() == version2.getMinor()) {
			return true;
		}
		return false;
	}

	// key=versioned-iu-id, value=bundle-info
	private String serializeContributions(Map contributions) {
		StringBuffer sb = new StringBuffer();

		Set set = contributions.entrySet(); // key=versioned-iu-id, value=bundle-info
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String versionedUnitId = (String) entry.getKey();
			BundleInfoEx info = (BundleInfoEx) entry.getValue();
			if (sb.length() != 0) {
				sb.append('\n');
			}
			sb.append(versionedUnitId) //
					.append('|') //
					.append(info.getVersion()) //
					.append('|') //
					.append(info.getStartLevel()) //
					.append('|') //
					.append(EclipseBundleData.convertState(info.expectedState()));
			if (!info.isSingleton()) {
				sb.append('|') //
						.append(false);
			}
		}
		return sb.toString();
	}

	private Map deserializeContributions(String bundleId, String contributionsText) {
		Map contributions = new LinkedHashMap();
		String[] entries = contributionsText.split("\n"); //$NON-NLS-1$
		for (String entryText : entries) {
			String[] fields = entryText.split("\\|"); //$NON-NLS-1$
			String versionedUnitId = fields[0];
			BundleInfoEx info = new BundleInfoEx();
			info.setSymbolicName(bundleId);
			info.setVersion(fields[1]);
			info.setStartLevel(Integer.parseInt(fields[2]));
			info.setExpectedState(EclipseBundleData.convertState(fields[3]));
			if (fields.length > 4) {
				info.setSingleton(Boolean.valueOf(fields[4]));
			}
			contributions.put(versionedUnitId, info);
		}

		return contributions;
	}

	// create copy that is bound to this context/install action
	private BundleInfoEx copyBundleInfo(BundleInfo info) {
		BundleInfoEx infoEx = new BundleInfoEx();
		infoEx.setSymbolicName(info.getSymbolicName());
		infoEx.setVersion(info.getVersion());
		infoEx.setStartLevel(info.getStartLevel());
		infoEx.setExpectedState(info.expectedState());
		infoEx.setLocation(info.getLocation());
		infoEx.setSingleton(info.isSingleton());
		return infoEx;
	}

	// return true if the specified bundle-id/version is a configured bundle-info
	public boolean isConfiguredVersion(String bundleId, String version) {
		Map contributions = (Map) bundles.get(bundleId); // bundle ids and their providing p2 units
		if (contributions == null) {
			return false;
		}

		BundleInfoEx latestInfo = getLatestSingletonVersion(contributions);
		if (latestInfo != null && latestInfo.getVersion().equals(version)) {
			return true;
		}

		return isConfiguredNonSingletonVersion(contributions, version);
	}

	// return true if the specified bundle version is a configured non-singleton bundle
	private boolean isConfiguredNonSingletonVersion(Map contributions, String version) {
		Collection values = contributions.values();
		Iterator iter = values.iterator();
		while (iter.hasNext()) {
			BundleInfoEx info = (BundleInfoEx) iter.next();
			if (!info.isSingleton() && info.getVersion().equals(version)) {
				return true;
			}
		}
		return false;
	}
	
	private void checkForNonequivalentBundles(BundleInfoEx info, String bundleId, Map contributions)
			throws CoreException {
		assert info.isSingleton() : "checkForNonequivalentBundles(): info param is not a singleton"; //$NON-NLS-1$

		//find the latest non-equivalent singleton
		BundleInfoEx result = null;
		Collection values = contributions.values();
		Iterator iterator = values.iterator();
		while (iterator.hasNext()) {
			BundleInfoEx configuredInfo = (BundleInfoEx) iterator.next();
			if (configuredInfo.isSingleton()
				&& !isEquivalent(configuredInfo, info)
				&& shouldReplace(configuredInfo, result)) {
				result = configuredInfo;
			}
		}
		
		if (result != null) {
			IStatus status = Statuses.ERROR.get(Messages.EclipseInstallAdaptor_error_configuring_bundle,
					new Object[] {
							new StringBuilder(String.valueOf(bundleId))//
									.append('_') //
									.append(info.getVersion()).toString(),
							new StringBuilder(String.valueOf(bundleId))//
									.append('_') //
									.append(result.getVersion()).toString()});
			// If CIC_SUPPRESS_NON_EQUIVALENT_BUNDLE_ERROR is set, log that and return
			boolean suppressionRequested = AgentUserOptions.CIC_SUPPRESS_NON_EQUIVALENT_BUNDLE_ERROR.isSet();
			if (!suppressionRequested) {
				throw new CoreException(status);
			} else {
				log.status(status);
			}
		}
	}
	
	// check if there is any non-singleton with non-equivalent major and minor version before adding a singleton bundle
	private void checkForNonSingletonBundles(BundleInfoEx info, String bundleId, Map contributions)
			throws CoreException {
		assert info.isSingleton() : "checkForNonSingletonBundles(): info param is not a singleton";//$NON-NLS-1$
		
		Collection values = contributions.values();
		Iterator iterator = values.iterator();
		while (iterator.hasNext()) {
			BundleInfoEx configuredInfo = (BundleInfoEx) iterator.next();
			if (!configuredInfo.isSingleton()
					//Error: found incompatible non-singleton bundle blocking replacing singleton
					&& !isEquivalent(configuredInfo, info)) { 
				throw new CoreException(
						Statuses.ERROR.get(
								Messages.EclipseInstallAdaptor_singleton_bundle_error,
								new Object[] {
										new StringBuilder(String.valueOf(bundleId))
										.append('_')
										.append(info.getVersion()).toString(),
										new StringBuilder(String.valueOf(bundleId))
										.append('_')
										.append(configuredInfo.getVersion()).toString()
								}
						)
				);
			}
		}
	}

	// check if there is any singleton with non-equivalent major and minor version before adding a non-singleton bundle
	private void checkForSingletonBundles(BundleInfoEx info, String bundleId, Map contributions)
			throws CoreException {
		assert !info.isSingleton() : "checkForSingletonBundles(): info param is a singleton"; //$NON-NLS-1$
		
		Collection values = contributions.values();
		Iterator iterator = values.iterator();
		while (iterator.hasNext()) {
			BundleInfoEx configuredInfo = (BundleInfoEx) iterator.next();
			if (configuredInfo.isSingleton() 
					//Error: found incompatible singleton bundle blocking adding non-singleton
					&& !isEquivalent(configuredInfo, info)) { 
				throw new CoreException(
						Statuses.ERROR.get(
								Messages.EclipseInstallAdaptor_non_singleton_bundle_error,
								new Object[] {
										new StringBuilder(String.valueOf(bundleId))
										.append('_')
										.append(info.getVersion()).toString(),
										new StringBuilder(String.valueOf(bundleId))
										.append('_')
										.append(configuredInfo.getVersion()).toString()
								}
						)
				);
			}
		}
	}
	
	private static class BundleInfoEx extends BundleInfo {
		private Version osgiVersion = null;

		public Version getOsgiVersion() {
			if (osgiVersion == null) {
				osgiVersion = new Version(getVersion());
			}
			return osgiVersion;
		}

		@Override
		public String getLocation() {
			String loc = super.getLocation();
			if (loc != null) {
				return loc;
			}
			File cacheLocation = CacheManager.getDefaultInstance().getCacheLocation();
			File pluginsLocation = new File(cacheLocation, "plugins"); //$NON-NLS-1$
			String versionedId = new StringBuilder(String.valueOf(getSymbolicName())).append('_').append(getVersion())
					.toString();
			File pluginLocation = new File(pluginsLocation,
					new StringBuilder(versionedId).append(CicConstants.getJarFileDotExt()).toString());
			if (!pluginLocation.isFile()) { // may be a plugin directory
				pluginLocation = new File(pluginsLocation, versionedId);
			}
			try {
				loc = FileURLUtil.toUnescapedFileURL(pluginLocation).toString();
			} catch (MalformedURLException e) {
				loc = new StringBuilder("plugins").append('/') //$NON-NLS-1$
						.append(versionedId).toString();
			}
			super.setLocation(loc);
			return loc;
		}
	}
}
