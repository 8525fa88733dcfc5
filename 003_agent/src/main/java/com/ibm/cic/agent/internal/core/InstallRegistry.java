/*
 * Keeps the agent's record of what is installed in each profile: offerings and fixes per profile,
 * and installed units per install context. That record is persisted as an XML registry file beside
 * a metadata repository holding the installed content. The shared instance is opened on a file,
 * which creates or attaches the metadata repository, parses the file and then checks the
 * access-rights and partition properties. Profile registries are then queried and updated, and
 * saveXML or commit writes the state back. A data-partitioned profile gets its own registry file
 * and repository under its data location, and the main file only links to it. Context registries
 * form a tree under each profile registry; the profile registry ends every upward delegation chain
 * and serves installed units from a lazily filled cache.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.AgentInstall;
import com.ibm.cic.agent.core.AgentSettings;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.InstallationContextTree;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.expander.ProfileSelectorExpander;
import com.ibm.cic.agent.publish.InstallPublication;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.model.InstallationContextScope;
import com.ibm.cic.common.core.model.Walker;
import com.ibm.cic.common.core.model.expander.ExpanderUtils;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.model.utils.SelectorContext;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositorySiteProperties;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.Check;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.IdentityUtil;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.MetaInfo;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.NoTaskNameProgressMonitor;
import com.ibm.cic.common.core.utils.ReverseComparator;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.core.utils.XMLWriter;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class InstallRegistry {
	private final static Logger log = Logger.getLogger(InstallRegistry.class, AgentActivator.getDefault());
	/**
	 * Used in start/stop pairs to time file saves, file parses and per-offering metadata writes.
	 */
	private final static Logger plog = Logger.getLoggerUsingDebug(AgentActivator.getDefault() + "/debug/InstallRegistry/performance"); //$NON-NLS-1$

	/**
	 * The shared registry handed out by getInstance; updateVersion swaps it for a fresh instance
	 * for the duration of a rewrite and then restores it.
	 */
	private static InstallRegistry _instance = null;

	/**
	 * Creates the instance on first call; later calls return the same object until setInstance
	 * replaces it.
	 */
	public static InstallRegistry getInstance() {
		if (_instance == null) {
			_instance = new InstallRegistry();
		}
		return _instance;
	}

	/**
	 * Only updateVersion calls this, to install a temporary instance and later put the previous
	 * one back.
	 */
	private static void setInstance(InstallRegistry installRegistry) {
		_instance = installRegistry;
	}

	/**
	 * Child name of the metadata repository directory, resolved next to a registry file by
	 * getLegacyLocation.
	 */
	private static final String METADATA_DIR = "metadata"; //$NON-NLS-1$
	/**
	 * Registry property that records the access-rights mode in effect when the file was last
	 * saved; checkAccessRights compares it on open.
	 */
	private static final String ACCESS_RIGHTS = "accessRights"; //$NON-NLS-1$
	/**
	 * Written as true only into a partitioned profile's own registry file; checkIsDataPartition
	 * refuses to open such a file as the main registry.
	 */
	private static final String IS_DATA_PARTITION = "isDataPartition"; //$NON-NLS-1$

	/**
	 * Maps profile id -> ProfileInstallRegistry
	 */
	private Map<String, ProfileInstallRegistry> profileRegistries;

	/**
	 * Holds the Profile objects and the registry-wide properties; load replaces it with an empty
	 * instance before parsing.
	 */
	private ProfileRegistry profileRegistry;

	/**
	 * The registry XML file; null until openFile, which is why toString reports "uninitialized".
	 */
	private File location;
	// Repository used to search for installed units.
	private IRepository metadataRepo;
	/**
	 * Group holding the global metadata repository plus one repository per data-partitioned
	 * profile, so container and entity lookups search all of them at once.
	 */
	private final MetadataCache installedMetadata = new MetadataCache(new RepositoryGroup("InstallRegistry"), MetadataCache.POLICY_NONE); //$NON-NLS-1$
	/**
	 * Kept apart from profileRegistry's properties; getProperty, setProperty and removeProperty
	 * route the "cacheLocation" key here, and the XML writer adds it as a separate property.
	 */
	private String cacheLocation;
	/**
	 * Set during parsing when the file needs rewriting in the current format; updateVersion acts
	 * only when it is true, and saveXML and load reset it.
	 */
	private boolean needsUpdateVersion;

	/*
	 * Use getInstance().
	 */
	private InstallRegistry() {
		// A new instance has no location and no metadata repository, so isOpen is false until
		// openFile succeeds.
		needsUpdateVersion = false;
		profileRegistries = new LinkedHashMap<String, ProfileInstallRegistry>();
		profileRegistry = new SimpleProfileRegistry();
	}

	@Override
	public String toString() {
		if (location == null) {
			return "uninitialized"; //$NON-NLS-1$
		}
		return location + ": " + profileRegistries.size() + " profiles"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getCacheLocation() {
		return cacheLocation;
	}

	/**
	 * For internal use only.
	 */
	public ICicStatus setCacheLocation(String newCacheLocation) {
		// Returns OK unless the location moves from a non-default value to the agent's application
		// data location, which yields an error status.
		ICicStatus status = ICicStatus.OK_STATUS;
		String oldValue = getCacheLocation();
		// A null argument clears the location without logging.
		if (null != newCacheLocation) {
			if (null == oldValue) {
				//new cache location
				log.info(Messages.InstallProfileRegistry_setCacheLocation, newCacheLocation);
			} else if (!newCacheLocation.equals(oldValue)) {
				//compare to old CachLocation and default CacheLocations 
				if (oldValue.equals("C:\\IBM\\common") || oldValue.equals("/opt/IBM/common")) {//$NON-NLS-1$//$NON-NLS-2$
					//normal upgrade 
				} else if (newCacheLocation.equals(CicCommonSettings.getApplicationDataLocation())) {
					//wrong case leading to error during install
					status = Statuses.ERROR.get(Messages.InstallProfileRegistry_changedCacheLocationToAgentDataLocation,
							oldValue, newCacheLocation);
					log.status(status);
				} else {
					//caching location has switched
					log.info(Messages.InstallProfileRegistry_changedCacheLocation, oldValue, newCacheLocation);
				}
			}
		}
		// Stored in every case, even when an error status is returned, so callers must act on the
		// status themselves.
		cacheLocation = newCacheLocation;

		return status;
	}

	public ProfileRegistry getProfileRegistry() {
		return profileRegistry;
	}

	public Profile getProfile(String id) {
		return profileRegistry.getProfile(id);
	}

	public boolean hasProfile(Profile profile) {
		// Identity comparison: a distinct Profile object registered under the same id is reported
		// as a conflict by throwing, not by returning false.
		Profile profile2 = getProfile(profile.getProfileId());
		if (profile2 == null) {
			return false;
		}
		if (profile == profile2) {
			return true;
		}
		throw new IllegalStateException("Conflicting profiles for id " + profile.getProfileId()); //$NON-NLS-1$
	}

	public void addProfile(Profile profile) {
		assert !profile.isPhantom() : "addProfile: profile is a phantom"; //$NON-NLS-1$
		// Check repeats the assertion so the rule also holds when assertions are disabled.
		Check.notTrue(profile.isPhantom(), "addProfile: profile is a phantom: {0}", profile); //$NON-NLS-1$

		profileRegistry.addProfile(profile);
	}

	public void removeProfile(Profile profile) {
		profileRegistry.removeProfile(profile);
		// The profile's install registry is dropped as well, so a later getProfileInstallRegistry
		// for the same id starts empty.
		profileRegistries.remove(profile.getProfileId());
	}

	public Profile[] getProfiles() {
		return profileRegistry.getProfiles();
	}

	/**
	 * Returns the install registry properties.
	 */
	public LinkedProperties getProperties() {
		return profileRegistry.getProperties();
	}

	/**
	 * Returns the value of the install registry property with the given key, or null if not found.
	 */
	public String getProperty(String key) {
		// The cache location is not stored among the profile registry properties, so it is
		// answered from the field.
		if ("cacheLocation".equals(key)) { //$NON-NLS-1$
			return getCacheLocation();
		}

		return profileRegistry.getProperty(key);
	}

	/**
	 * Returns an OSGi status.
	 */
	public IStatus setProperty(String key, String value) {
		if ("cacheLocation".equals(key)) { //$NON-NLS-1$
			// Goes through setCacheLocation so its logging and the error on switching to the
			// application data location apply.
			return setCacheLocation(value);
		}

		return profileRegistry.setProperty(key, value);
	}

	private void removeProperty(String key) {
		if ("cacheLocation".equals(key)) { //$NON-NLS-1$
			// Clears the field and still removes the key from profileRegistry, in case the parser
			// stored it there.
			setCacheLocation(null);
		}

		profileRegistry.removeProperty(key);
	}

	void setNeedsUpdateVersion(boolean needsUpdateVersion) {
		this.needsUpdateVersion = needsUpdateVersion;
	}

	/**
	 * Writes the install registry file using the new version format, but does not touch any other files.
	 */
	public void updateVersion() {
		// Rewrites the registry file only when parsing flagged an old format; the flag is cleared
		// first so the call is not repeated.
		if (!needsUpdateVersion) {
			return;
		}
		setNeedsUpdateVersion(false);

		// reread with a fresh instance then rewrite in the current format
		InstallRegistry oldInstance = _instance;
		// openFile refuses a registry that is already open, so a fresh instance reads and writes
		// the file; while it runs, getInstance returns that instance.
		setInstance(new InstallRegistry());
		boolean opened = false;
		try {
			_instance.openFile(getLocation());
			opened = true;
			// saveXML writes both the main file and any partitioned profile files in the current
			// format.
			_instance.saveXML();
		} catch (CoreException e) {
			log.error(e);
		} finally {
			if (opened) {
				_instance.close();
			} else {
				// A registry that failed to open is released without purging the files still in use.
				_instance.installedMetadata.getRepositoryGroup().removeAllRepositories();
				_instance.metadataRepo = null;
			}
			// Restored in finally so the caller's open instance is back in place whether or not
			// the rewrite succeeded.
			setInstance(oldInstance);
		}
	}

	public void saveXML() throws CoreException {
		// Saving writes the current format, so a pending updateVersion becomes unnecessary.
		setNeedsUpdateVersion(false);
		checkMetadata();
		File file = getLocation();
		plog.start(plog.debug("Saving {0}", file)); //$NON-NLS-1$
		// When no profile has installed content, the file is deleted instead of written, and the
		// access-rights property is dropped so a later non-empty save records the mode again.
		if (isEmpty()) {
			removeProperty(ACCESS_RIGHTS);
			file.delete();
			if (file.exists()) {
				throw new CoreException(Statuses.ERROR.get(
						Messages.InstallRegistry_Failed_To_Delete_Install_Registry, file));
			}
		} else {
			CicCommonSettings.AccessRights mode = CicCommonSettings.getAccessRightsMode();
			// Records the mode of this run so the next open can reject a registry written under
			// different access rights.
			setProperty(ACCESS_RIGHTS, mode.toString());
			try {
				// The helper opens the target and calls write with the stream; an IOException from
				// either step becomes a CoreException carrying the file name.
				new FileUtil.SafeUpdate(file) {
					@Override
					public void write(FileOutputStream fos) throws IOException {
						XMLWriter w = new XMLWriter(fos, XML.getProcessingInstruction());
						XML.writeInstallRegistry(w, InstallRegistry.this);
						// Flushing before fdSync pushes the buffered XML to the descriptor, so the
						// sync covers the whole document before the stream is closed.
						w.flush();
						FileUtil.fdSync(fos.getFD());
						w.close();
					}
				}.write();
			} catch (IOException e) {
				throw new CoreException(Statuses.ERROR.get(
						Messages.InstallRegistry_Error_Saving, file, e.getMessage()));
			}
		}
		// Each data-partitioned profile is saved to its own registry file under its data location,
		// while the main file only carries a linkTo element for it.
		for (final ProfileInstallRegistry registry : getProfileInstallRegistries()) {
			if (registry.isDataPartitionedProfile()) {
				String dataLoc = registry.getProfile().getDataLocation();

				file = new File(dataLoc, "installRegistry.xml"); //$NON-NLS-1$
				plog.start(plog.debug("Saving {0}", file)); //$NON-NLS-1$
				// An empty partitioned registry deletes its file, failing if the file is still
				// there afterwards, as for the main file.
				if (registry.isEmpty()) {
					file.delete();
					if (file.exists()) {
						throw new CoreException(Statuses.ERROR.get(
								Messages.InstallRegistry_Failed_To_Delete_Install_Registry, file));
					}
				} else {
					try {
						// The data location directory may not exist yet on the first save of a
						// partitioned profile.
						new File(dataLoc).mkdirs();
						new FileUtil.SafeUpdate(file) {
							@Override
							public void write(FileOutputStream fos) throws IOException {
								XMLWriter w = new XMLWriter(fos, XML.getProcessingInstruction());
								XML.writePartitionedInstallRegistry(w, registry);
								w.flush();
								FileUtil.fdSync(fos.getFD());
								w.close();
							}
						}.write();
					} catch (IOException e) {
						throw new CoreException(Statuses.ERROR.get(
								Messages.InstallRegistry_Error_Saving, file, e.getMessage()));
					}
				}
				plog.stop();
			}
		}

		// Generate xml publication.
		try {
			// Runs after all registry files are written, so the publication reflects the saved
			// state.
			new InstallPublication(this, profileRegistry).publish();
		} catch (Throwable e) {
			//don't let a publication failure fail the registry save
			log.error(e);
		}

		plog.stop();
	}

	/**
	 * An xml utility class for registry files.
	 */
	private static class XML implements InstallRegistryXML {

		/**
		 * The processing instruction carries the running agent's version, formatted by MetaInfo,
		 * which marks the format the file was written in.
		 */
		public static XMLWriter.ProcessingInstruction getProcessingInstruction() {
			return new XMLWriter.ProcessingInstruction("installRegistry", //$NON-NLS-1$
					MetaInfo.formatVersion(AgentSettings.getRunningAgentVersion()));
		}

		/**
		 * Writes the registry properties, the cache location and every non-empty profile; empty
		 * profiles are omitted entirely.
		 */
		public static void writeInstallRegistry(XMLWriter writer, InstallRegistry installRegistry) {
			writer.start("installRegistry"); //$NON-NLS-1$
			ProfileRegistry profileRegistry = installRegistry.profileRegistry;
			writer.write(profileRegistry.getProperties());
			if (null != installRegistry.getCacheLocation()) {
				writer.writeProperty("cacheLocation", installRegistry.getCacheLocation()); //$NON-NLS-1$
			}
			for (ProfileInstallRegistry registry : installRegistry.getProfileInstallRegistries()) {
				if (registry.isEmpty()) {
					continue;
				}
				// For a partitioned profile only its data location goes into the main file; its
				// full content is written by writePartitionedInstallRegistry into that directory.
				if (registry.isDataPartitionedProfile()) {
					writer.start("linkTo"); //$NON-NLS-1$
					String dataLoc = registry.getProfile().getDataLocation();
					writer.attribute("dir", dataLoc); //$NON-NLS-1$
					writer.end();
					continue;
				}
				writeProfile(writer, registry);
			}
			writer.end("installRegistry"); //$NON-NLS-1$
		}

		/**
		 * Writes nothing for an empty registry; otherwise it writes the profile's own
		 * access-rights mode, cache location and partition marker, then a back link to the
		 * application data location.
		 */
		public static void writePartitionedInstallRegistry(XMLWriter writer, ProfileInstallRegistry profileInstallRegistry) {
			if (profileInstallRegistry.isEmpty()) {
				return;
			}
			writer.start("installRegistry"); //$NON-NLS-1$

			Profile profile = profileInstallRegistry.getProfile();
			// The current mode is written directly rather than through setProperty, because this
			// file has no registry property set of its own.
			writer.writeProperty(ACCESS_RIGHTS,CicCommonSettings.getAccessRightsMode().toString());
			if (null != profile.getCacheLocation()) {
				writer.writeProperty("cacheLocation", profile.getCacheLocation()); //$NON-NLS-1$
			}
			writer.writeProperty(IS_DATA_PARTITION, "true"); //$NON-NLS-1$
			
			// Records the application data location that owns this partition, mirroring the linkTo
			// element in the main file.
			writer.start("linkFrom"); //$NON-NLS-1$
			String appDataLoc = CicCommonSettings.getApplicationDataLocation();
			writer.attribute("dir", appDataLoc); //$NON-NLS-1$
			writer.end();
			
			writeProfile(writer, profileInstallRegistry);
			
			writer.end("installRegistry"); //$NON-NLS-1$
		}

		/**
		 * Properties the profile marks as sensitive user data are skipped, so they never reach the
		 * registry file.
		 */
		private static void writeProfile(XMLWriter writer, ProfileInstallRegistry profileInstallRegistry) {
			writer.start("profile"); //$NON-NLS-1$
			Profile profile = profileInstallRegistry.getProfile();
			writer.attribute("id", profile.getProfileId()); //$NON-NLS-1$
			writer.attribute("kind", profile.getProfileKind()); //$NON-NLS-1$
			writer.writeProperty("installLocation", profile.getInstallLocation()); //$NON-NLS-1$
			LinkedProperties props = profile.getAllData();
			for (String key : props.getPropertyKeys()) {
				if (profile.isSensitiveUserData(key)) {
					continue;
				}
				writer.writeProperty(key, props.getProperty(key));
			}

			// emitXML writes the offerings and fixes first, then any root-level units; the install
			// context tree follows.
			profileInstallRegistry.emitXML(writer);
			InstallContext rootContext = profile.getRootContext();
			if (null != rootContext) {
				writeInstallContext(writer, rootContext);
			}
			writer.end("profile"); //$NON-NLS-1$
		}

		/**
		 * Recurses depth-first through subcontexts, so the nesting of installContext elements
		 * matches the context tree.
		 */
		private static void writeInstallContext(XMLWriter writer, InstallContext installContext) {
			writer.start("installContext"); //$NON-NLS-1$
			writer.attribute("id", installContext.getId()); //$NON-NLS-1$
			writer.attribute("name", installContext.getName()); //$NON-NLS-1$
			writer.attribute("description", installContext.getDescription()); //$NON-NLS-1$
			writer.attribute("shareable", installContext.isShareable(), true); //$NON-NLS-1$
			writer.attribute("qualifiable", installContext.isQualifiable(), false); //$NON-NLS-1$
			InstallationContextScope scope = installContext.getScope();
			// The scope attribute appears only when the context has a scope other than NONE_SCOPE.
			if (scope != InstallationContextScope.NONE_SCOPE) {
				writer.attribute("scope", scope.getName()); //$NON-NLS-1$
			}
			writer.write(installContext.getLocalProperties());

			String[] adapterTypes = installContext.getAdaptorTypes();
			for (String adapterType : adapterTypes) {
				writer.start("adapter"); //$NON-NLS-1$
				writer.attribute("type", adapterType); //$NON-NLS-1$
				writer.end();
			}

			// Each context carries its own registry, whose installed units are written inside this
			// context's element before the subcontexts.
			InstallRegistry.ContextInstallRegistry contextInstallRegistry = installContext.getInstallRegistry();
			contextInstallRegistry.emitXML(writer);

			for (InstallContext subcontext : installContext.getSubcontexts()) {
				writeInstallContext(writer, subcontext);
			}

			writer.end("installContext"); //$NON-NLS-1$
		}
	}

	public File getLocation() {
		return location;
	}

	private File getLegacyLocation(String childLocation) {
		return getLegacyLocation(getLocation(), childLocation);
	}

	/**
	 * Derives a sibling directory from the registry file: for example "/data/installRegistry.xml"
	 * with "metadata" gives "/data/installRegistry/metadata", while a path without ".xml", such as
	 * "/data/reg", gives "/data/reg.dir/metadata".
	 */
	private static File getLegacyLocation(File file, String childLocation) {
		String filePath = file.getPath();
		if (filePath.endsWith(".xml")) //$NON-NLS-1$
			filePath = filePath.substring(0, filePath.length() -4);
		else
			filePath += ".dir"; //$NON-NLS-1$
		return new File(filePath, childLocation);
	}

	/**
	 * Returns a placeholder profile that is marked as phantom.
	 */
	public Profile getPhantomAgentProfile() {
		// The phantom profile is never added to the registries; its getInstallRegistry hands out a
		// new phantom registry on each call.
		return PhantomProfileInstallRegistry.PROFILE;
	}

	/**
	 * Creates the registry if it doesn't already exist.
	 */
	public ProfileInstallRegistry getProfileInstallRegistry(Profile profile) {
		// A phantom profile must not get a stored registry, since it would be saved with the real
		// profiles.
		assert !profile.isPhantom();
		String profileId = profile.getProfileId();
		ProfileInstallRegistry result = profileRegistries.get(profileId);
		if (result == null) {
			// Created empty on first request; the registry holds only the id and looks the Profile
			// up through the profile registry each time.
			result = new ProfileInstallRegistry(this, profileId);
			profileRegistries.put(profileId, result);
		}
		return result;
	}

	/**
	 * Changes the profile id for the given Agent profile.
	 */
	public void refactorAgentProfileId(Profile profile, String newId) {
		// Only the agent's own profile may be renamed in place.
		assert profile.isAgentProfile() : "refactorAgentProfileId() called on non-agent profile";

		String oldId = profile.getProfileId();
		// The entry is rekeyed under the new id so later lookups by the new id find the same
		// recorded content.
		ProfileInstallRegistry result = profileRegistries.remove(oldId);
		if (result != null) {
			result.refactorAgentProfileId(newId);
			profileRegistries.put(newId, result);
		}
	}

	/**
	 * Openness is tied to the global metadata repository, which openFile sets and close or a
	 * failed load clears.
	 */
	public boolean isOpen() {
		if (metadataRepo != null) {
			return true;
		} else {
			return false;
		}
	}

	@Deprecated
	public IRepository getRepository() {
		return metadataRepo;
	}

	/**
	 * Opens the registry file location that the running Agent reports.
	 */
	public void open() throws CoreException {
		openFile(Agent.getInstance().getInstallRegistryLocation());
	}

	/**
	 * Opens the install registry file in the given directory.
	 */
	public void open(File installRegistryDir) throws CoreException {
		openFile(new File(installRegistryDir, "installRegistry.xml")); //$NON-NLS-1$
	}

	/**
	 * Opening order: validate the path, attach the metadata repository, parse the file, set up
	 * each profile's repository, then check metadata, access rights and the partition flag.
	 */
	private void openFile(File locationToBeOpened) throws CoreException {
		if (isOpen()) {
			throw new CoreException(
					Statuses.ERROR.get(Messages.InstallRegistry_Install_Registry_Is_Already_Open));
		}

		// Assigned before validation, so getLocation reports the attempted path even when opening
		// fails.
		location = locationToBeOpened;

		// A directory at the file's path cannot be read or written as a registry, so it is
		// rejected before anything is created.
		if (location.isDirectory()) {
			throw new CoreException(
					Statuses.ERROR.get(
							Messages.InstallRegistry_Install_Registry_Exists_And_Is_A_Directory,
							location));
		}

		// Creating and closing an empty file proves the location is writable before any state is
		// built; an I/O failure here aborts the open.
		if (!location.exists()) {
			location.getParentFile().mkdirs();
			try {
				new FileOutputStream(location).close();
			} catch (IOException e) {
				throw new CoreException(Statuses.ERROR.get(e, e.getMessage()));
			}
			// Delete the empty registry file again.
			location.delete();
		}
	

		// The metadata repository sits beside the registry file, for example
		// "installRegistry/metadata" next to "installRegistry.xml".
		File metadataDir = getLegacyLocation(METADATA_DIR);
		try {
			// A runtime failure is only logged here; the null check that follows turns it into the
			// CoreException.
			metadataRepo = RepositoryUtils.addOrCreateRepository(
					this.installedMetadata.getRepositoryGroup(), metadataDir);
		} catch (RuntimeException e) {
			ExceptionUtil.debugLogToReview(e);
		}
		if (metadataRepo == null) {
			throw new CoreException(Statuses.ERROR.get(
					Messages.InstallRegistry_Failed_To_Create_Install_Registry_Repo, metadataDir));
		}

		// Disable the portable filter for the metadata repository.
		RepositorySiteProperties rsp = metadataRepo.getSiteProperties();
		// The portable filter is turned off once; when the property already has a value, nothing
		// is written.
		String prop = rsp.getProperty("DisablePortableFilter"); //$NON-NLS-1$
		if (prop.length() == 0) {
			rsp.setProperty("DisablePortableFilter", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				rsp.save();
			} catch (IOException e) {
				throw new CoreException(Statuses.ERROR.get(e, e.getMessage()));
			}
		}
		
		// Marked open before load, because parsing and format conversion look up installed
		// metadata in this repository.
		metadataRepo.setOpen(true);
		load();

		// Partitioned profiles attach their own repositories to the group here; the others share
		// the global one.
		for (Profile profile : getProfiles()) {
			profile.getInstallRegistry().initializeRepository();
		}
		checkMetadata();
		// Runs after load, because the recorded access-rights value comes from the parsed file.
		checkAccessRights();
		checkIsDataPartition();
	}

	private void checkAccessRights() throws CoreException {
		CicCommonSettings.AccessRights imAccessRights = CicCommonSettings.getAccessRightsMode();
		
		// A registry without this property, such as one never saved with content, is accepted in
		// any mode.
		String value = getProperty(ACCESS_RIGHTS);
		if (null == value) {
			// no access rights recorded
			return;
		}
		// Check that the file was created in the same mode as Install Manager being run now
		CicCommonSettings.AccessRights regAccessRights = CicCommonSettings.AccessRights.toMode(value);
		
		// On a mismatch, checkDataLocationConflict may throw its own, more specific error first;
		// otherwise the generic incompatibility error is thrown.
		if (!imAccessRights.equals(regAccessRights)) {
			checkDataLocationConflict(imAccessRights, regAccessRights);
			throw new CoreException(Statuses.ERROR.get(Messages.InstallRegistry_Incompatible_Access_Rights, 
					imAccessRights, location, value));
		}
	}

	private void checkIsDataPartition() throws CoreException {
		// Boolean.valueOf treats a missing property as false, so only an explicit "true" is
		// rejected.
		boolean isDataPartition = Boolean.valueOf(getProperty(IS_DATA_PARTITION));
		if (isDataPartition) {
			throw new CoreException(Statuses.ERROR.get(
					Messages.InstallRegistry_partitionedDataLocationNotSupported, location.getParent()));
		}
	}

	/**
	 * Throws only when every condition holds: not Windows, the agent installer is running, the
	 * user home is the filesystem root, neither mode is a group mode and the application data
	 * location is the default one.
	 */
	private void checkDataLocationConflict(CicCommonSettings.AccessRights imAccessRights,
			CicCommonSettings.AccessRights regAccessRights) throws CoreException {
		if (Platform.OS_WIN32.equals(Platform.getOS())) {
			return;
		}

		if (!AgentInstall.getInstance().isAgentInstallerRunning()) {
			// only flagged while the agent installer is running
			return;
		}

		File userhome = new File(System.getProperty("user.home")); //$NON-NLS-1$
		File slashDir = new File("/"); //$NON-NLS-1$
		if (!FileUtil.filesAreSame(slashDir, userhome)) {
			return;
		}

		// Group modes are excluded from the conflict, so a mismatch involving one gets only the
		// generic error from checkAccessRights.
		if (imAccessRights.isGroupMode() || regAccessRights.isGroupMode()) {
			return;
		}

		String appDataLoc = CicCommonSettings.getApplicationDataLocation();
		String defaultAppDataLoc = CicCommonSettings.getDefaultApplicationDataLocation();
		if (!FileUtil.filesAreSame(appDataLoc, defaultAppDataLoc)) {
			return;
		}

		throw new CoreException(Statuses.ERROR.get(Messages.InstallRegistry_dataLocationConflict, 
				imAccessRights, location, regAccessRights));
	}

	/**
	 * Drops every profile's cached units and refreshes the repository group, so later lookups read
	 * the repositories again.
	 */
	public void cleanup() {
		log.debug("InstallRegistry cleanup");
		for (ProfileInstallRegistry registry : getProfileInstallRegistries()) {
			registry.clearCachedIUs();
		}
		installedMetadata.getRepositoryGroup().refresh();
	}

	public void close() {
		// Detaching all repositories also clears isOpen through the null metadataRepo.
		installedMetadata.getRepositoryGroup().removeAllRepositories();
		metadataRepo = null;
		// A registry with no installed content has its files removed on close.
		if (isEmpty()) {
			purge();
		}		
	}

	public void purge() {
		// Deletes the registry file and the publication files, then the whole metadata directory
		// tree next to the registry file.
		File[] files = getLocations();
		for (File file : files) {
			file.delete();
		}
		FileUtil.rm_r(getLegacyLocation(""), true);
	}

	/**
	 * Publication files live where InstallPublication places them for this registry, not
	 * necessarily next to the registry file.
	 */
	public File[] getLocations() {
		File pubLoc = InstallPublication.getPublicationLocation(this);
		return new File[] {
				getLocation(),
				new File(pubLoc, "installed.xml"), //$NON-NLS-1$
				new File(pubLoc, "installed.xsd"), //$NON-NLS-1$
				new File(pubLoc, "installed.xsl") //$NON-NLS-1$
		};
	}

	public Collection<ProfileInstallRegistry> getProfileInstallRegistries() {
		return profileRegistries.values();
	}

	/**
	 * True when there are no profile registries, or when every one reports isEmpty.
	 */
	public boolean isEmpty() {
		for (ProfileInstallRegistry registry : getProfileInstallRegistries()) {
			if (!registry.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public void purgeMetadata() throws CoreException {
		try {
			// Removes stored metadata that no profile records any more; see Purge.
			new Purge().purge();
		} catch (IOException e) {
			throw new CoreException(Statuses.ERROR.get(e, e.getMessage()));
		}
	}

	/**
	 * Stores an offering or fix in the profile's metadata repository, or, when one with the same
	 * id and version is already stored, checks that both have the same contents.
	 */
	void saveMetadata(Profile profile, IOfferingOrFix oof, IProgressMonitor monitor) throws CoreException {
		assert isOpen() : "InstallRegistry is not open";

		plog.start(plog.debug("Save offering or fix {0} {1}", oof.getIdentity(), oof.getVersion())); //$NON-NLS-1$
		// A null monitor is replaced so the progress calls below need no null checks.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask(null, 1);
		monitor.subTask(Messages.InstallRegistry_Saving_Offering_Metadata);
		try {
			// For a partitioned profile this is its own repository; otherwise it is the global
			// one.
			IRepository metadataRepo = profile.getInstallRegistry().initializeRepository();
			// Looks up the matching kind only: an offering by id and version, or a fix by id and
			// version.
			IOfferingOrFix existing = (oof instanceof IOffering) ? metadataRepo.findOffering(oof
					.getIdentity(), oof.getVersion(), null) : metadataRepo.findFix(oof.getIdentity(),
					oof.getVersion(), null);
			if (existing != null) {
				// confirm that the metadata is the same
				ConsistencyChecker.check(oof, existing);
			} else {
				IContent added = metadataRepo.addContent(oof);
				Check.notNull(added);
				if (added instanceof IOffering) {
					// The stored copy is marked as a plain offering, not as an update offering.
					metadataRepo.unsetUpdateOffering((IOffering) added);
				} else if (oof.getAssembly() != null) {
					// a fix is stored without its shareable entities: they are kept beside it
					for (Object se : new ContentCollection(oof.getAssembly(), oof.getProperties(), false, null)) {
						metadataRepo.addContent((IContent) se);
					}
				}
			}
		} catch (IOException e) {
			throw new CoreException(Statuses.ERROR.get(e, e.getMessage()));
		}
		monitor.done();
		plog.stop();
	}

	/**
	 * Reparses the file into fresh maps; any unsaved in-memory changes are discarded.
	 */
	public void reload() throws CoreException {
		load();
	}

	private void load() throws CoreException {
		// New maps replace the old ones, so profiles and records from a previous load do not
		// survive a reload.
		profileRegistries = new LinkedHashMap<String, ProfileInstallRegistry>();
		profileRegistry = new SimpleProfileRegistry();
		setNeedsUpdateVersion(false);

		File file = getLocation();
		// A missing file leaves the registry empty, which is the state after openFile created and
		// removed a placeholder.
		if (file.exists()) {
			try {
				InstallRegistryParser parser = new InstallRegistryParser(AgentActivator.getDefault()
						.getContext());
				plog.start(plog.debug("Parsing {0}", file)); //$NON-NLS-1$
				try {
					parser.parse(file);
				} catch (IOException e) {
					throw new CoreException(Statuses.ERROR.get(e, e.getMessage()));
				}
				plog.stop();
				if (!parser.getStatus().isOK()) {
					throw new CoreException(parser.getStatus());
				}
			} catch (CoreException e) {
				// A parse failure also detaches the repositories and clears metadataRepo, so the
				// registry is left closed and can be opened again.
				this.installedMetadata.getRepositoryGroup().removeAllRepositories();
				this.metadataRepo = null;
				throw e;
			}
		}

		// Any profile still holding the old entity format is converted to installed units and
		// saved at once, so the file is rewritten in the current format.
		boolean convertFormat = convertFormat();
		if (convertFormat) {
			log.info(Messages.InstallRegistry_Converted_Install_Registry_Format);
			saveXML();
		}
	}

	private boolean convertFormat() {
		boolean result = false;
		for (ProfileInstallRegistry registry : getProfileInstallRegistries()) {
			// Uses |= so every profile is converted even after one reports a change.
			result |= registry.convertFormat();
		}
		return result;
	}

	private void checkMetadata() {
		// The check lists all installed metadata and so runs only when debug logging is on;
		// failures are logged, never thrown.
		if (!log.isDebugLoggable()) {
			return;
		}
		for (ProfileInstallRegistry registry : getProfileInstallRegistries()) {
			try {
				registry.checkMetadata();
			} catch (Exception e) {
				log.debug("Check metadata failed: {0}", e.getMessage());
			}
		}
	}

	/**
	 * Returns the installed containers of the entity with the given id within the version tolerance.
	 */
	public Collection<IOfferingOrFix> findInstalledShareableEntityContainers(IIdentity seId,
			VersionRange tolerance, IProgressMonitor pm) {
		// Searches every repository in the group, including the ones owned by partitioned
		// profiles.
		assert isOpen() : "InstallRegistry is not open";
		return installedMetadata.findShareableEntityContainers(seId, tolerance, pm);
	}

	private Collection<IOfferingOrFix> findShareableEntityContainers(IIdentity seId, Version version,
			IProgressMonitor pm) {
		assert isOpen() : "InstallRegistry is not open";
		return installedMetadata.findShareableEntityContainers(seId, version, pm);
	}

	/**
	 * Returns the installedmetadata by entity id and version.
	 * 
	 * @return may be <code>null</code>.
	 */
	private IShareableEntity getInstalledShareableEntity(IIdentity id, Version version) {
		assert isOpen() : "InstallRegistry is not open";
		// May return null when no repository in the group holds that entity.
		return installedMetadata.findShareableEntity(id, version, null);
	}

	/**
	 * One node of the installed-content tree: a profile at the root, with install contexts below,
	 * each recording the installed units by id and version.
	 */
	public static class ContextInstallRegistry {
		/**
		 * The owning registry, used for metadata lookups in the shared repository group.
		 */
		final InstallRegistry installRegistry;

		private ContextInstallRegistry parent; // from profile install registry to leaf context install registry
		private String registryId; // for profile, profile id, for leaf context, splits on context id
		/**
		 * Kept in insertion order; emitXML groups only adjacent entries of the same unit.
		 */
		private final List<IdVersion> installableUnits;
		/**
		 * Keyed by a single context id segment; LinkedHashMap keeps children in creation order for
		 * XML output.
		 */
		private final Map<String, ContextInstallRegistry> contextRegistries;

		/**
		 * Maps shareable unit id to installed versions (sorted descending).
		 * Data members depend on data version. See convertFormat().
		 */
		private IdVersionMap shareableEntities; // may be null

		/**
		 * A new node has no parent; getContextInstallRegistry and the profile constructor set it.
		 */
		private ContextInstallRegistry(InstallRegistry installRegistry, String registryId) {
			this.installRegistry = installRegistry;
			this.registryId = registryId;
			contextRegistries = new LinkedHashMap<String, ContextInstallRegistry>();
			installableUnits = new ArrayList<IdVersion>(64);
			shareableEntities = null;
		}

		/**
		 * Delegates to the parent registry.
		 */
		protected boolean isUsedByLatestContainers(IIdentity id, Version version) {
			// Only the profile registry answers this; a node without a parent counts nothing as
			// used.
			if (parent == null) {
				return false;
			}
			return parent.isUsedByLatestContainers(id, version);
		}

		/**
		 * Converts recorded shareable entities to installed IUs.
		 */
		public boolean convertFormat() {
			// A node that already records units is in the current format and is left unchanged,
			// together with its subtree.
			if (!installableUnits.isEmpty()) {
				assert !hasShareableEntities();
				return false;
			}
			assert installableUnits.isEmpty();

			boolean result = false;
			if (hasShareableEntities()) {
				result = true;
				Set<IOfferingOrFix> prepared = new HashSet<IOfferingOrFix>();
				// For each entity only the highest recorded version is converted; older versions
				// are dropped when shareableEntities is cleared below.
				for (IIdentity id : shareableEntities.getIds()) {
					Version version = shareableEntities.getLast(id);
					if (!isUsedByLatestContainers(id, version)) {
						// the unit may still be in use by orphaned entities but may as well not touch it
						continue;
					}

					// A recorded entity whose metadata cannot be found is fatal for the
					// conversion.
					IShareableEntity se = installRegistry.getInstalledShareableEntity(id, version);
					if (se == null) {
						throw new IllegalStateException(NLS.bind(Messages.InstallRegistry_No_Metadata_Found_For_Installed_Shareable_Entity, id, version));
					}

					// Only shareable units expand to installable units; other entity kinds add
					// nothing to the new record.
					if (se instanceof IShareableUnit) {
						Collection<IOfferingOrFix> containers = installRegistry
								.findShareableEntityContainers(id, version, null);
						// Any container serves to build the selector context; the first one
						// returned is used.
						IOfferingOrFix oof = containers.iterator().next();

						assert oof != null;
						// The set makes each container get prepared once, however many of its
						// entities are converted.
						if (prepared.add(oof)) {
							IStatus status = Agent.getInstance().prepare(oof, ExtensionCategory.ALL, null);
							log.statusNotOK(status);
						}
						// Expanding the recorded selectors gives the units that were installed,
						// and each one is recorded in this node.
						SuSelectorExpander expander = new SuSelectorExpander(getProfile(), oof);
						expander.expand(se, shareableEntities.getSelectors(se));
						for (IInstallableUnit iu : ExpanderUtils.getAllIUs(expander)) {
							markInstalled(iu);
						}
					}
				}
			}

			// Cleared whether or not anything was converted, then the children convert; the result
			// is true if any node in the subtree held entities.
			shareableEntities = null;
			for (ContextInstallRegistry cr : getChildRegistries()) {
				result |= cr.convertFormat();
			}
			return result;
		}

		/**
		 * Forgets installed content in this node and all its descendants but keeps the child nodes
		 * themselves.
		 */
		public void clearIUs() {
			shareableEntities = null;
			installableUnits.clear();
			for (ContextInstallRegistry cr : getChildRegistries()) {
				cr.clearIUs();
			}
		}

		/**
		 * Returns the context that belongs to this context install registry.
		 * Returns <code>null</code> if no context is found.
		 */
		public InstallContext getInstallContext() {
			// Direct children of the profile registry map to the profile's root context; deeper
			// nodes look up their id as a subcontext of the parent's context.
			for (;;) {
				if (parent == null || parent instanceof ProfileInstallRegistry) {
					Profile profile = getProfile();
					return profile == null ? null : profile.getRootContext();
				}

				InstallContext parentContext = parent.getInstallContext();
				return parentContext == null ? null : parentContext.getSubcontext(registryId);
			}
		}

		public Collection<ContextInstallRegistry> getChildRegistries() {
			return contextRegistries.values();
		}

		/**
		 * Appends descendants in pre-order: each child, then that child's descendants.
		 */
		void addContextInstallRegistries(Collection<ContextInstallRegistry> result) {
			for (ContextInstallRegistry cr : getChildRegistries()) {
				result.add(cr);
				cr.addContextInstallRegistries(result);
			}
		}

		public String getId() {
			return registryId;
		}

		protected void refactorAgentProfileId(String newId) {
			registryId = newId;
		}

		@Override
		public String toString() {
			StringBuffer result = new StringBuffer(256);
			result.append("Install registry for ").append(registryId); //$NON-NLS-1$

			if (!installableUnits.isEmpty()) {
				result.append("\ninstallable units:"); //$NON-NLS-1$
				for (IdVersion iu : installableUnits) {
					result.append("\n  ").append(iu.getIdentity()).append(' ').append(iu.getVersion()); //$NON-NLS-1$
				}
			}

			if (hasShareableEntities()) {
				result.append('\n').append(shareableEntities);
			}
			return result.toString();
		}

		/**
		 * Delegates up the parent chain until the profile registry, which looks the profile up by
		 * id.
		 */
		public Profile getProfile() {
			return parent.getProfile();
		}

		/**
		 * Empty when there are no old-format entities and no recorded units; child nodes are not
		 * consulted.
		 */
		public boolean isEmpty() {
			if (!hasShareableEntities() && installableUnits.isEmpty()) {
				return true;
			}
			return false;
		}

		private boolean hasShareableEntities() {
			if (shareableEntities != null && !shareableEntities.isEmpty()) {
				return true;
			}
			return false;
		}

		/**
		 * Returns the child registry for the given context id, creating it if needed.
		 */
		public ContextInstallRegistry getContextInstallRegistry(String contextId) {
			// Takes a single id segment; ProfileInstallRegistry overrides this to accept paths
			// separated by "/".
			ContextInstallRegistry result = contextRegistries.get(contextId);
			if (result == null) {
				result = new ContextInstallRegistry(installRegistry, contextId);
				result.setParent(this);
				contextRegistries.put(contextId, result);
			}
			return result;
		}

		public boolean hasContextInstallRegistry(String contextId) {
			return contextRegistries.containsKey(contextId);
		}

		public void setParent(ContextInstallRegistry parent) {
			this.parent = parent;
		}

		/**
		 * Only works for install registries that use installed IUs.
		 */
		public Collection<IInstallableUnit> getInstalledIUs() {
			// Units must have been loaded into the profile's cache first, for example with
			// resolveIUs, or the lookup throws.
			List<IInstallableUnit> result = new ArrayList<IInstallableUnit>(128);
			addInstalledIUs(result);
			return result;
		}

		void addInstalledIUs(List<IInstallableUnit> list) {
			assert !hasShareableEntities(); // else convert now
			// Throws on the first recorded unit whose metadata is missing, rather than returning a
			// partial list.
			for (IdVersion idVersion : installableUnits) {
				IInstallableUnit iu = getInstalledIU(idVersion);
				if (iu == null) {
					throw new IllegalStateException(NLS.bind(
							Messages.InstallRegistry_No_Metadata_Found_For_Installed_IU, idVersion
									.getIdentity(), idVersion.getVersion()));
				}
				list.add(iu);
			}
		}

		/**
		 * The IUs are normally created lazily and cached in the profile install registry.
		 */
		protected IInstallableUnit getInstalledIU(IdVersion idVersion) {
			// Delegation reaches ProfileInstallRegistry, which answers from its IU cache.
			return parent.getInstalledIU(idVersion);
		}

		/**
		 * Only works for install registries that use installed IUs.
		 */
		public void markInstalled(IInstallableUnit iu) {
			// Records the unit by its qualified id, which includes its shareable unit's id, so
			// emitXML can split it back out.
			markInstalled(new IdVersion(iu.getQualifiedId(), iu.getVersion()));
		}

		/**
		 * Only works for install registries that use installed IUs.
		 */
		void markInstalled(IdVersion idVersion) {
			// don't bother coalescing adjacent entries
			installableUnits.add(idVersion);
		}

		/**
		 * Writes each unit as an iu element inside an su element. Only adjacent units share an su
		 * element: units recorded from su A, A, B, A give three su elements, A, B and A.
		 */
		protected void emitXML(XMLWriter writer) {
			assert !hasShareableEntities(); // else convert now
			String prevSuId = null;
			for (IdVersion iu : installableUnits) {
				// Part 0 of the split is the shareable unit id and part 1 the unit's own id.
				String[] idParts = IdentityUtil.splitQualifiedId(iu.getIdentity());
				String suId = idParts[0];
				String iuId = idParts[1];

				if (!suId.equals(prevSuId)) {
					if (prevSuId != null) {
						writer.end("su"); //$NON-NLS-1$
					}
					writer.start("su"); //$NON-NLS-1$
					writer.attribute("id", suId); //$NON-NLS-1$
					prevSuId = suId;
				}
				writer.start("iu"); //$NON-NLS-1$
				writer.attribute("id", iuId); //$NON-NLS-1$
				writer.attribute("version", iu.getVersion()); //$NON-NLS-1$
				writer.end();
			}
			if (prevSuId != null) {
				writer.end("su"); //$NON-NLS-1$
			}
		}

		/**
		 * Used only while reading the old format, so the node must not also record units.
		 */
		void markEntityInstalled(IContent unit, Set<String> selectorIds) {
			assert installableUnits.isEmpty();
			if (shareableEntities == null) {
				shareableEntities = new IdVersionMap("entity"); //$NON-NLS-1$
			}
			for (String selectorId : selectorIds) {
				shareableEntities.addSelector(unit, selectorId);
			}
		}

		// ==============================================
		//     QUERIES ON INSTALLED SHAREABLE ENTITIES
		// ==============================================

		/**
		 * The shareable entities installed in this node with their installed selector ids: as
		 * recorded in the old format, else derived from the recorded IUs. A shareable unit counts
		 * as installed when it holds a recorded IU, and one of its selectors when the IUs that
		 * selector expands to are all recorded here.
		 */
		private IdVersionMap getInstalledEntities() {
			// Old-format data is returned as recorded; otherwise the map is derived from the
			// recorded units each time this is called.
			if (hasShareableEntities()) {
				return shareableEntities;
			}
			IdVersionMap result = new IdVersionMap("entity"); //$NON-NLS-1$
			if (installableUnits.isEmpty()) {
				return result;
			}
			// Fills the profile's unit cache, which getInstalledIUs below needs.
			getProfileInstallRegistry().resolveIUs(null);
			// A hash set gives constant-time membership tests in the selector loop below.
			Set<IdVersion> recorded = new HashSet<IdVersion>(installableUnits);
			for (IInstallableUnit iu : getInstalledIUs()) {
				// Units without a shareable-unit parent are skipped, and each shareable unit is
				// processed once.
				if (!(iu.getParent() instanceof IShareableUnit) || result.contains((IShareableUnit) iu.getParent())) {
					continue;
				}
				IShareableUnit su = (IShareableUnit) iu.getParent();
				// The shareable unit counts as installed even when none of its selectors turns out
				// to be fully installed.
				result.add(su.getIdentity(), su.getVersion(), new IdVersionMap.VersionData());
				Collection<IOfferingOrFix> containers = installRegistry.findShareableEntityContainers(
						su.getIdentity(), su.getVersion(), null);
				// Without a container there is no context to expand selectors, so the unit is
				// recorded with no selectors.
				if (containers.isEmpty()) {
					continue;
				}
				for (Object o : su.getSelectors()) {
					String selectorId = ((IContentSelector) o).getIdentity().getId();
					SuSelectorExpander expander = new SuSelectorExpander(getProfile(), containers.iterator().next());
					expander.expand(su, Collections.singleton(selectorId));
					// Only the selector's IUs in this unit count; units it requires are recorded
					// in their own contexts.
					int found = 0;
					int missing = 0;
					for (IInstallableUnit selected : ExpanderUtils.getAllIUs(expander)) {
						if (su.getIdentity().getId().equals(IdentityUtil.splitQualifiedId(selected.getQualifiedId())[0])) {
							if (recorded.contains(new IdVersion(selected.getQualifiedId(), selected.getVersion()))) {
								found++;
							} else {
								missing++;
							}
						}
					}
					// Example: a selector expanding to this unit's a and b, with only a recorded,
					// gives found 1 and missing 1, so it is not installed; a selector with no
					// units in this unit is never counted as installed.
					if (found > 0 && missing == 0) {
						result.addSelector(su, selectorId);
					}
				}
			}
			return result;
		}

		private ProfileInstallRegistry getProfileInstallRegistry() {
			ContextInstallRegistry cr = this;
			// The profile registry is its own parent, which ends the walk up the tree.
			while (cr.parent != cr) {
				cr = cr.parent;
			}
			return (ProfileInstallRegistry) cr;
		}

		/**
		 * Returns false when the version is not installed here, even if the selector id matches
		 * one installed with another version.
		 */
		public boolean isInstalled(IShareableEntity se, IIdentity selectorId) {
			IdVersionMap entities = getInstalledEntities();
			// Is this version installed at all?
			if (!entities.contains(se)) {
				return false;
			}
			// OK, but is the correct selector installed?
			// A version can be installed without the requested selector; both must match.
			return entities.getSelectors(se).contains(selectorId.getId());
		}

		/** Return if this specific version of the SharableEntity is installed. */
		public boolean isInstalled(IShareableEntity se) {
			return getInstalledEntities().contains(se);
		}

		public Set<IContentSelector> getInstalledSelectors(IShareableEntity se) {
			return Util.toSelectors(se, getInstalledEntities().getSelectors(se));
		}

		/** Get the currently installed version of one SharableEntity, or null */
		public IShareableEntity getInstalledShareableEntity(IIdentity id) {
			// The highest installed version is used; null when no version of the id is installed
			// here.
			Version version = getInstalledEntities().getLast(id);
			return version == null ? null : installRegistry.getInstalledShareableEntity(id, version);
		}

		/** Get the SE that was previously installed as the specified version but was installed as part of a different
		 *  offering that is still installed, or null.
		 */
		public IShareableEntity getPrevInstalledVersion(IIdentity id, IIdentity refId) {
			// Versions are scanned newest first, so the highest version with another installed
			// container wins.
			for (Version version : getInstalledEntities().getVersions(id)) {
				// Only containers still recorded as installed in this profile count; refId
				// excludes the offering or fix asking the question.
				for (IOfferingOrFix container : getInstalledContainers(id, version)) {
					if (!container.getIdentity().equals(refId)) {
						return installRegistry.getInstalledShareableEntity(id, version);
					}
				}
			}
			return null;
		}

		/** Return true if the newSE doesn't break any existing dependencies:
		 * every installed offering or fix other than excludeRef that includes an installed
		 * version of newSE here must tolerate the version of newSE.
		 */
		public boolean satisfiesUsages(IShareableEntity newSE, IIdentity excludeRef) {
			// Checks every installed version of the entity in this node against the tolerance of
			// each installed container that includes it.
			IIdentity id = newSE.getIdentity();
			for (Version version : getInstalledEntities().getVersions(id)) {
				for (IOfferingOrFix container : getInstalledContainers(id, version)) {
					if (container.getIdentity().equals(excludeRef)) {
						continue;
					}
					// A container left unresolved is resolved just for this check and unresolved
					// again in finally, so its state is unchanged afterwards.
					boolean wasResolved = container.isResolved();
					if (!wasResolved) {
						log.statusNotOK(RepositoryUtils.resolve(container, null));
					}
					try {
						VersionRange tolerance = findTolerance(container.getAssembly(), id);
						// A container whose include tree has no tolerance for the id is not a
						// conflict.
						if (tolerance != null && !tolerance.isIncluded(newSE.getVersion())) {
							return false;
						}
					} finally {
						if (!wasResolved) {
							RepositoryUtils.unresolve(container);
						}
					}
				}
			}
			return true;
		}

		/**
		 * Filters the containers found in the shared repositories down to those recorded as
		 * installed in this node's profile.
		 */
		private List<IOfferingOrFix> getInstalledContainers(IIdentity id, Version version) {
			List<IOfferingOrFix> result = new ArrayList<IOfferingOrFix>();
			for (IOfferingOrFix container : installRegistry.findShareableEntityContainers(id, version, null)) {
				if (getProfileInstallRegistry().isInstalled(container)) {
					result.add(container);
				}
			}
			return result;
		}

		/**
		 * Returns the tolerance with which the entity's include tree includes the given id, or null.
		 */
		private static VersionRange findTolerance(IShareableEntity entity, IIdentity id) {
			// A null entity, for example a container without an assembly, has no tolerance.
			if (entity == null) {
				return null;
			}
			// Depth-first over direct includes, descending only into included assemblies; the
			// first matching include's tolerance wins.
			for (Object child : entity.getChildren()) {
				if (child instanceof IIncludedShareableEntity) {
					IIncludedShareableEntity ise = (IIncludedShareableEntity) child;
					if (ise.getIdentity().equals(id)) {
						return ise.getTolerance();
					}
					VersionRange tolerance = ise.getShareableEntity() instanceof IAssembly ? findTolerance(
							ise.getShareableEntity(), id) : null;
					if (tolerance != null) {
						return tolerance;
					}
				}
			}
			return null;
		}

		/**
		 * Does nothing.
		 */
		void markEntityUsage(IIdentity id, Version version, IIdentity refId, Version refVersion,
				VersionRange tolerance) {
		}

		/**
		 * Expands chosen selectors of one shareable entity in a selector context built for a given
		 * offering or fix.
		 */
		private static class SuSelectorExpander extends ProfileSelectorExpander {
			private final IOfferingOrFix oof;

			public SuSelectorExpander(Profile profile, IOfferingOrFix oof) {
				super(profile);
				this.oof = oof;
			}

			public void expand(IShareableEntity se, Set<String> selectorIds) {
				// Queues the entity with its selectors first, then runs the inherited expansion;
				// the null argument starts from what was queued.
				addShareableEntity(se, Util.toSelectors(se, selectorIds));
				super.expand(null);
			}

			@Override
			protected SelectorContext createSelectorContext() {
				// The context is built for the given offering or fix with an empty set.
				return new com.ibm.cic.agent.core.internal.expander.SelectorContext(getProfile(), oof,
						Collections.emptySet());
			}
		}
	}

	/**
	 * Root of a profile's registry tree; it records offerings and fixes by id and version, serves
	 * installed units from its cache and owns the profile's metadata repository reference.
	 */
	public static class ProfileInstallRegistry extends ContextInstallRegistry {

		private String profileId;
		private final IdVersionMap offerings;
		private final IdVersionMap fixes;
		/**
		 * Filled on demand by resolveIUs and dropped whenever the installed offerings or fixes
		 * change.
		 */
		private final IuCache iuCache = new IuCache(this);
		/**
		 * Null until initializeRepository; either the global repository or a repository owned by
		 * this partitioned profile.
		 */
		private IRepository metadataRepo;

		private ProfileInstallRegistry(InstallRegistry installRegistry, String profileId) {
			super(installRegistry, profileId);
			// Being its own parent marks this node as the root for getProfileInstallRegistry and
			// the delegation chains.
			setParent(this);

			this.profileId = profileId;
			offerings = new IdVersionMap("offering"); //$NON-NLS-1$
			fixes = new IdVersionMap("fix"); //$NON-NLS-1$
			metadataRepo = null;
		}

		/**
		 * Only purge calls this, after it has removed the repository from the group.
		 */
		private void deleteRepository() {
			if (null != metadataRepo) {
				metadataRepo.delete(true);
				metadataRepo = null;
			}
		}

		/**
		 * Initialized once; later calls return the cached reference.
		 */
		private IRepository initializeRepository() throws CoreException {
			if (null == metadataRepo) {
				// A partitioned profile's repository sits beside its own registry file under the
				// data location and is added to the shared group so lookups find it.
				if (isDataPartitionedProfile()) {
					File profileXmlFile = new File(getProfile().getDataLocation(), "installRegistry.xml"); //$NON-NLS-1$
					File metadataDir = getLegacyLocation(profileXmlFile, METADATA_DIR);
					metadataRepo = RepositoryUtils.addOrCreateRepository(
							installRegistry.installedMetadata.getRepositoryGroup(), metadataDir);
					if (metadataRepo == null) {
						throw new CoreException(Statuses.ERROR.get(
								Messages.InstallRegistry_Failed_To_Create_Install_Registry_Repo, metadataDir));
					}
					metadataRepo.setOpen(true);
				} else {
					// Non-partitioned profiles share the global repository, which must already be
					// set by openFile.
					metadataRepo = installRegistry.metadataRepo;
				}
			}
			return metadataRepo;
		}

		public IRepository getRepository() {
			return metadataRepo;
		}

		/**
		 * Clears units and old-format data in the whole tree, plus the offering and fix records.
		 */
		public void clear() {
			super.clearIUs();
			offerings.clear();
			fixes.clear();
		}

		public boolean isAgentProfile() {
			Profile profile = getProfile();
			if (profile != null && profile.isAgentProfile()) {
				return true;
			}
			return false;
		}

		public boolean isPortableProfile() {
			Profile profile = getProfile();
			if (profile != null && profile.isPortable()) {
				return true;
			}
			return false;
		}

		public boolean isLicenseProfile() {
			Profile profile = getProfile();
			if (profile != null && profile.isLicenseProfile()) {
				return true;
			}
			return false;
		}

		public boolean isDataPartitionedProfile() {
			Profile profile = getProfile();
			if (profile != null && profile.isDataPartitioned()) {
				return true;
			}
			return false;
		}

		@Override
		public void refactorAgentProfileId(String newId) {
			assert isAgentProfile() : "refactorAgentProfileId() called on non-agent profile";
			super.refactorAgentProfileId(newId);
			// The id is kept here and in the base field, which supplies the XML element ids and
			// the registry key.
			profileId = newId;
		}

		@Override
		public String toString() {
			return NLS.bind("Profile {0}\n{1}\n{2}", //$NON-NLS-1$
					new Object[] { super.toString(), offerings, fixes });
		}

		public String contentsToString() {
			StringBuffer sb = new StringBuffer();
			if (offerings.size() > 0) {
				sb.append(offerings.toString());
			}
			if (fixes.size() > 0) {
				if (offerings.size() > 0) {
					sb.append(Logger.NEWLINE);
				}
				sb.append(fixes.toString());
			}
			return sb.toString();
		}

		public String getProfileId() {
			return profileId;
		}

		@Override
		public Profile getProfile() {
			// Looked up by id each time, so it returns null once the profile is removed from the
			// profile registry.
			return installRegistry.getProfile(profileId);
		}

		@Override
		public boolean isEmpty() {
			// Context children are not checked; only this node's own records count.
			if (offerings.isEmpty() && fixes.isEmpty() && super.isEmpty()) {
				return true;
			}
			return false;
		}

		/**
		 * Lists every context node below this profile, in pre-order.
		 */
		public Collection<ContextInstallRegistry> getContextInstallRegistries() {
			Collection<ContextInstallRegistry> result = new ArrayList<ContextInstallRegistry>(4);
			addContextInstallRegistries(result);
			return result;
		}

		@Override
		public ContextInstallRegistry getContextInstallRegistry(String contextId) {
			// Splits off the last segment and recurses: "a/b/c" resolves "a/b" first, then its
			// child "c"; a missing node on the path is created.
			int i = contextId.lastIndexOf('/');
			if (i < 0) {
				return super.getContextInstallRegistry(contextId);
			}
			String parentId = contextId.substring(0, i);
			String childId = contextId.substring(i + 1);
			return getContextInstallRegistry(parentId).getContextInstallRegistry(childId);
		}

		@Override
		public boolean hasContextInstallRegistry(String contextId) {
			// Nodes on the parent path are created if absent; only the last segment is tested for
			// existence.
			int i = contextId.lastIndexOf('/');
			if (i < 0) {
				return super.hasContextInstallRegistry(contextId);
			}
			String parentId = contextId.substring(0, i);
			String childId = contextId.substring(i + 1);
			return getContextInstallRegistry(parentId).hasContextInstallRegistry(childId);
		}

		/**
		 * Returns the registry of the tree's context, found down the tree's parent chain as
		 * InstallContextTree does.
		 */
		public ContextInstallRegistry getContextInstallRegistry(InstallationContextTree tree) {
			// Resolves the parent tree first, reaching this registry at the tree's root, then
			// takes the child named by the tree's identity.
			ContextInstallRegistry parentCr = tree.getParent() == null ? this : getContextInstallRegistry(tree.getParent());
			return parentCr.getContextInstallRegistry(tree.getIdentity().getId());
		}

		IdVersionMap getOfferings() {
			return offerings;
		}

		IdVersionMap getFixes() {
			return fixes;
		}

		/**
		 * Does nothing once the cache is filled; clearCachedIUs makes the next call rebuild it.
		 */
		public void resolveIUs(IProgressMonitor monitor) {
			iuCache.populate(monitor);
		}

		void clearCachedIUs() {
			iuCache.clear();
		}

		@Override
		protected IInstallableUnit getInstalledIU(IdVersion idVersion) {
			// Throws when the cache has not been filled, and also when the unit is absent from the
			// cache.
			IInstallableUnit iu = iuCache.getIU(idVersion);
			if (iu == null) {
				throw new IllegalStateException(NLS.bind(
						Messages.InstallRegistry_No_Metadata_Found_For_Installed_IU, idVersion
								.getIdentity(), idVersion.getVersion()));
			}
			return iu;
		}

		@Override
		public void emitXML(XMLWriter writer) {
			offerings.emitXML(writer);
			fixes.emitXML(writer);
			super.emitXML(writer);
		}

		/**
		 * Progress weights are 1 for the XML save, 10 per offering and 2 per fix; 3 offerings and
		 * 2 fixes give 1, 30 and 4.
		 */
		public void commit(IProgressMonitor monitor) throws CoreException {
			SplitProgressMonitor pm = new SplitProgressMonitor(monitor,
					Messages.Director_Saving_Install_Registry, new int[] { 1, 10 * offerings.size(),
							2 * fixes.size() });
			// The registry file is written before any metadata is copied, so the file is saved
			// even if a metadata copy fails later.
			installRegistry.saveXML();
			pm.next();

			IProgressMonitor sub1 = pm.next();
			sub1.beginTask(Messages.InstallRegistry_Saving_Offering_Metadata, offerings.size());
			sub1.subTask(""); //$NON-NLS-1$

			log.start(log.debug("Saving installed metadata")); //$NON-NLS-1$
			try {
				for (IIdentity id : offerings.getIds()) {
					// Only the highest recorded version of each offering is saved.
					saveOfferingMetadata(id, getInstalledVersion(id));
					sub1.worked(1);
				}

				IProgressMonitor sub2 = pm.next();
				sub2.beginTask(Messages.InstallRegistry_Saving_Fix_Metadata, fixes.size());
				for (IIdentity id : fixes.getIds()) {
					saveFixMetadata(id, fixes.getLast(id));
					sub2.worked(1);
				}
			} catch (IOException e) {
				throw new CoreException(Statuses.ERROR.get(e, e.getMessage()));
			}
			log.stop();
		}

		private void saveOfferingMetadata(IIdentity id, Version version) throws IOException,
				CoreException {
			assert installRegistry.isOpen() : "InstallRegistry is not open";

			plog.start(plog.debug("Save offering {0} {1}", id, version)); //$NON-NLS-1$
			initializeRepository();
			// Copies the offering from the default repository group only when the install
			// repository has neither it nor an update offering for it.
			if (UpdateOfferingUtils.findOfferingOrUpdate(getRepository(), id, version,
					new NullProgressMonitor()) == null) {
				IOffering offering = UpdateOfferingUtils.findOfferingOrUpdate(
						RepositoryGroup.getDefault(), id, version, new NullProgressMonitor());
				getRepository().addContent(offering);
				log.debug("Added to internal repository: {0}", offering);
			}
			plog.stop();
		}

		private void saveFixMetadata(IIdentity id, Version version) throws IOException,
				CoreException {
			assert installRegistry.isOpen() : "InstallRegistry is not open";

			plog.start(plog.debug("Save offering {0} {1}", id, version)); //$NON-NLS-1$
			initializeRepository();
			// Fixes are copied the same way, matched by exact id and version only.
			if (getRepository().findFix(id, version, null) == null) {
				IFix fix = RepositoryGroup.getDefault().findFix(id, version, null);
				getRepository().addContent(fix);
				log.debug("Added to internal repository {0}", fix);
			}
			plog.stop();
		}

		/**
		 * Records the given offerings with their features as installed.
		 * Any previously recorded features of these offerings are replaced, and offerings
		 * not in the map are removed.
		 */
		public void markInstalledOfferings(Map<IOffering, Collection<IFeature>> offeringMap) {
			// The installed set is about to change, so the cached units no longer match.
			clearCachedIUs();
			Set<IIdentity> nowInstalled = new HashSet<IIdentity>();
			for (Map.Entry<IOffering, Collection<IFeature>> entry : offeringMap.entrySet()) {
				IOffering offering = entry.getKey();
				// Installing an older version removes recorded later ones: with 3.0, 2.0 and 1.0
				// recorded and 2.0 given, 3.0 goes and 2.0 and 1.0 stay.
				removeLaterVersions(offering);
				// Clearing the features also creates the record for this version when it is new,
				// so the offering becomes recorded even with no features.
				offerings.clearFeatures(offering);
				for (IFeature feature : entry.getValue()) {
					offerings.addFeature(offering, feature.getIdentity().getId());
				}
				// Runs after the version record exists, so the repository info is attached to this
				// exact version.
				setRepoInfo(offerings, offering);
				nowInstalled.add(offering.getIdentity());
			}

			// Remove offerings that aren't installed any more
			for (IIdentity id : offerings.getIds()) {
				if (!nowInstalled.contains(id)) {
					offerings.remove(id);
				}
			}

			// Lets the profile drop user data kept for offerings that are no longer installed.
			getProfile().cleanUserData(nowInstalled);
		}

		public void markInstalledFixes(Set<IFix> fixSet) {
			// A fix's record is created by setting empty predefineds; fixes get no features here.
			clearCachedIUs();
			Set<IIdentity> nowInstalled = new HashSet<IIdentity>();
			for (IFix fix : fixSet) {
				removeLaterVersions(fix);

				fixes.setPredefineds(fix, Collections.<String, Object> emptyMap());
				setRepoInfo(fixes, fix);
				nowInstalled.add(fix.getIdentity());
			}
			// Remove fixes that aren't installed any more
			for (IIdentity id : fixes.getIds()) {
				if (!nowInstalled.contains(id)) {
					fixes.remove(id);
				}
			}
		}

		/**
		 * Removes versions later than the given offering or fix from the registry.
		 */
		private void removeLaterVersions(IOfferingOrFix oof) {
			IdVersionMap map = getOfferingOrFixMap(oof);
			IIdentity id = oof.getIdentity();
			Version version = oof.getVersion();
			Version last;
			// The map keeps versions newest first, so removing the head until it is not newer than
			// the given version removes every later one.
			while ((last = map.getLast(id)) != null && last.compareTo(version) > 0) {
				map.remove(id, last);
			}
		}

		@Override
		void markInstalled(IdVersion idVersion) {
			// Units are recorded only in context registries below the profile, never at this
			// level.
			assert false; // offerings and fixes are recorded differently
		}

		public IOffering getInstalledOffering(IIdentity id) {
			// The highest recorded version; the result is null when metadata for it is missing.
			return (IOffering) getInstalledOfferingOrFix(id, getInstalledVersion(id));
		}

		public IFix getInstalledFix(IIdentity id) {
			return (IFix) getInstalledOfferingOrFix(id, fixes.getLast(id));
		}

		public IOffering[] getInstalledOfferings(IIdentity id) {
			// Versions come back newest first, so index 0 holds the latest; missing metadata
			// throws.
			Set<Version> versions = offerings.getVersions(id);
			IOffering[] result = new IOffering[versions.size()];
			int n = 0;
			for (Version version : versions) {
				IOffering offering = (IOffering) getInstalledOfferingOrFix(id, version);
				if (offering == null) {
					throw new IllegalStateException(NLS.bind(
							Messages.InstallRegistry_No_Metadata_Found_For_Installed_Offering, id,
							version));
				}
				result[n++] = offering;
			}
			return result;
		}

		/**
		 * Gets the installed offerings, each having the latest version.
		 */
		public IOffering[] getInstalledOfferings() {
			// One entry per offering id, each for its highest version; missing metadata throws
			// instead of leaving a null entry.
			List<IIdentity> ids = offerings.getIds();
			IOffering[] result = new IOffering[ids.size()];
			int n = 0;
			for (IIdentity id : ids) {
				IOffering offering = getInstalledOffering(id);
				if (offering == null) {
					throw new IllegalStateException(NLS.bind(
							Messages.InstallRegistry_No_Metadata_Found_For_Installed_Offering, id,
							getInstalledVersion(id)));
				}
				result[n++] = offering;
			}
			return result;
		}

		public IFix[] getInstalledFixes() {
			List<IIdentity> ids = fixes.getIds();
			IFix[] result = new IFix[ids.size()];
			int n = 0;
			for (IIdentity id : ids) {
				IFix fix = getInstalledFix(id);
				if (fix == null) {
					throw new IllegalStateException(NLS.bind(
							Messages.InstallRegistry_No_Metadata_Found_For_Installed_Fix, id, fixes.getLast(id)));
				}
				result[n++] = fix;
			}
			return result;
		}

		public IFix[] getInstalledFixes(IOffering offering) {
			IIdentity offeringId = offering.getIdentity();
			Version offeringVersion = offering.getVersion();
			return getInstalledFixes(offeringId, offeringVersion);
		}
		
		public IFix[] getInstalledFixes(IIdentity offeringId, Version offeringVersion) {
			List<IIdentity> ids = fixes.getIds();
			List<IFix> result = new ArrayList<IFix>(ids.size());
			for (IIdentity id : ids) {
				IFix fix = getInstalledFix(id);
				if (fix == null) {
					throw new IllegalStateException(NLS.bind(
							Messages.InstallRegistry_No_Metadata_Found_For_Installed_Fix, id, fixes.getLast(id)));
				}
				// Keeps only fixes that apply to the given offering id and version; every recorded
				// fix must still have metadata.
				if (FixUtil.isFixApplicable(fix, offeringId, offeringVersion)) {
					result.add(fix);
				}
			}
			return result.toArray(new IFix[result.size()]);
		}

		/**
		 * Any content that is not an offering is looked up among the fixes.
		 */
		public String getInstalledRepositoryInfo(IOfferingOrFix offeringOrFix) {
			if (offeringOrFix instanceof IOffering) {
				return offerings.getRepositoryInfo(offeringOrFix);
			}
			return fixes.getRepositoryInfo(offeringOrFix);
		}

		public Set<String> getInstalledFeatureIds(IOffering offering) {
			return offerings.getFeatures(offering);
		}

		public Set<IFeature> getInstalledFeatures(IOffering offering) {
			return OfferingUtil.toFeatures(offering, getInstalledFeatureIds(offering));
		}

		public IFeature[] getInstalledFeaturesAsArray(IOffering offering) {
			return OfferingUtil.toFeaturesAsArray(offering, getInstalledFeatureIds(offering));
		}

		/**
		 * Reading creates an empty record for a version not yet recorded, which getIds then lists;
		 * the returned map is the stored one.
		 */
		public Map getInstalledPredefinedSelectors(IOfferingOrFix offeringOrFix) {
			IdVersionMap map = getOfferingOrFixMap(offeringOrFix);
			return map.getPredefinedSelectors(offeringOrFix);
		}

		/**
		 * Resolves and returns the IUs installed in all context install registries of this profile.
		 */
		public Collection<IInstallableUnit> getAllInstalledIUs(IProgressMonitor monitor) {
			// The cache must be filled before the context nodes ask for their units.
			resolveIUs(monitor);
			List<IInstallableUnit> list = new ArrayList<IInstallableUnit>(128);
			// Only context nodes are collected; root-level units would be missed, hence the
			// assertion.
			assert super.installableUnits.isEmpty(); // deal with root level IUs before we support that
			for (ContextInstallRegistry reg : getContextInstallRegistries()) {
				reg.addInstalledIUs(list);
			}
			return list;
		}

		public boolean isInstalled(IOfferingOrFix offeringOrFix) {
			if (offeringOrFix instanceof IOffering) {
				return offerings.contains(offeringOrFix);
			} else if (offeringOrFix instanceof IFix) {
				return fixes.contains(offeringOrFix);
			}
			// Content that is neither an offering nor a fix is reported as not installed.
			assert false : offeringOrFix;
			return false;
		}

		public boolean isInstalled(IOffering offering) {
			return offerings.contains(offering);
		}

		public boolean isInstalled(IFix fix) {
			return fixes.contains(fix);
		}

		/**
		 * Called while parsing the registry file to rebuild one offering version with its
		 * repository info, features and predefined values.
		 */
		void markOfferingInstalled(IContent unit, String repoInfo, Set<String> featureIds,
				Map<String, Object> predefineds) {
			offerings.setRepositoryInfo(unit, repoInfo);
			for (String featureId : featureIds) {
				offerings.addFeature(unit, featureId);
			}
			offerings.setPredefineds(unit, predefineds);
		}

		/**
		 * The fix counterpart used by the parser; fixes use the same record structure as
		 * offerings.
		 */
		void markFixInstalled(IContent unit, String repoInfo, Set<String> featureIds,
				Map<String, Object> predefineds) {
			fixes.setRepositoryInfo(unit, repoInfo);
			for (String featureId : featureIds) {
				fixes.addFeature(unit, featureId);
			}
			fixes.setPredefineds(unit, predefineds);
		}

		public IOfferingOrFix getInstalledOfferingOrFix(IIdentity id, Version version) {
			assert installRegistry.isOpen() : "InstallRegistry is not open";

			// Null for a missing version, so callers can pass getLast results directly.
			if (version == null) {
				return null;
			}

			// Null before initializeRepository has run for this profile.
			if (getRepository() == null) {
				return null;
			}

			// Offerings are tried first, then fixes with the same id and version.
			IOfferingOrFix offering = getRepository().findOffering(id, version, null);
			return offering != null ? offering : getRepository().findFix(id, version, null);
		}

		private Version getInstalledVersion(IIdentity id) {
			return offerings.getLast(id);
		}

		/**
		 * Returns null for content that is neither an offering nor a fix.
		 */
		private IdVersionMap getOfferingOrFixMap(IOfferingOrFix offeringOrFix) {
			return offeringOrFix instanceof IOffering ? offerings : offeringOrFix instanceof IFix
					? fixes
					: null;
		}

		void checkMetadata() throws CoreException {
			checkMetadata(offerings);
			checkMetadata(fixes);
		}

		/**
		 * Only the highest version of each id is checked; the first one missing from the
		 * repository throws.
		 */
		private void checkMetadata(IdVersionMap map) throws CoreException {
			for (IIdentity id : map.getIds()) {
				Version version = map.getLast(id);
				if (getInstalledOfferingOrFix(id, version) == null) {
					throw new CoreException(Statuses.ERROR.get(
							Messages.InstallRegistry_No_Metadata_Found_For_Installed_Offering, id,
							version));
				}
			}
		}

		/**
		 * Keeps the existing info when the content has no repository or comes from this registry's
		 * own repository; otherwise it stores the source repository's serialized info.
		 */
		private void setRepoInfo(IdVersionMap map, IOfferingOrFix oof) {
			String repoInfo = map.getRepositoryInfo(oof);
			IRepository repo = oof.getRepository();
			if (repo == null) {
				log.debug("Failed to get repository for {0}. Keeping existing repoInfo={1}", oof, repoInfo); //$NON-NLS-1$
			} else if (repo.equals(getRepository())) {
				log.debug("Offering is from install registry. Keeping existing repoInfo={0}", repoInfo); //$NON-NLS-1$
			} else {
				repoInfo = repo.serializeRepositoryInfo();
				log.debug("Save offering repository in install registry repoInfo={0}", repoInfo); //$NON-NLS-1$
			}
			map.setRepositoryInfo(oof, repoInfo);
		}

		/**
		 * Returns true if a shareable entity is used by an offering or fix that this
		 * install registry considers to be the latest installed for that offering or fix.
		 */
		@Override
		protected boolean isUsedByLatestContainers(IIdentity id, Version version) {
			// True as soon as one container is the highest recorded version of its offering or fix
			// in this profile; containers at older versions do not count.
			Collection<IOfferingOrFix> containers = installRegistry.findShareableEntityContainers(
					id, version, null);
			for (IOfferingOrFix offeringOrFix : containers) {
				IIdentity offeringOrFixId = offeringOrFix.getIdentity();
				Version offeringOrFixVersion = offeringOrFix.getVersion();
				boolean isLast = false;
				if (offeringOrFix instanceof IOffering) {
					isLast = offerings.isLast(offeringOrFixId, offeringOrFixVersion);
				} else if (offeringOrFix instanceof IFix) {
					isLast = fixes.isLast(offeringOrFixId, offeringOrFixVersion);
				}
				if (isLast) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Registry for the placeholder agent profile; it is never stored or saved, and its mutating
	 * operations throw.
	 */
	private static class PhantomProfileInstallRegistry extends ProfileInstallRegistry {
		private static final String PROFILE_ID = "Phantom Agent Profile";
		/**
		 * Shared placeholder whose getInstallRegistry builds a new phantom registry on each call.
		 */
		static final Profile PROFILE = new Profile(PROFILE_ID, "self") {
			@Override
			public boolean isPhantom() {
				return true;
			}

			@Override
			public ProfileInstallRegistry getInstallRegistry() {
				return new PhantomProfileInstallRegistry();
			}
		};

		/**
		 * Binds to the current shared instance, which getInstance creates if needed.
		 */
		PhantomProfileInstallRegistry() {
			super(InstallRegistry.getInstance(), PROFILE_ID);
		}

		@Override
		public Profile getProfile() {
			return PROFILE;
		}

		@Override
		public void refactorAgentProfileId(String newId) {
			throw new UnsupportedOperationException();
		}

		@Override
		public ContextInstallRegistry getContextInstallRegistry(String contextId) {
			// Context registries cannot be created under the phantom profile.
			throw new UnsupportedOperationException();
		}

		@Override
		public void commit(IProgressMonitor pm) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void markInstalledOfferings(Map<IOffering, Collection<IFeature>> offeringMap) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void markInstalledFixes(Set<IFix> fixSet) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Deletes offerings and fixes from the metadata repositories that no profile records any more,
	 * matching by exact id and version.
	 */
	private class Purge {
		/**
		 * Needed versions pooled from all non-partitioned profiles, since they share the global
		 * repository.
		 */
		private final IdVersionMap neededForGlobal = new IdVersionMap("neededForGlobal"); //$NON-NLS-1$

		public void purge() throws IOException {
			for (ProfileInstallRegistry profileInstallRegistry : getProfileInstallRegistries()) {
				// A partitioned profile is purged against its own records only; one whose
				// repository was never initialized is skipped.
				if (profileInstallRegistry.isDataPartitionedProfile()) {
					if (profileInstallRegistry.getRepository() == null) {
						continue;
					}

					IdVersionMap neededForProfile = new IdVersionMap("neededForProfile"); //$NON-NLS-1$
					markNeeded(neededForProfile, profileInstallRegistry.getOfferings());
					markNeeded(neededForProfile, profileInstallRegistry.getFixes());

					removeUnneeded(profileInstallRegistry.getRepository(), neededForProfile, UpdateOfferingUtils
							.getAllOfferingsAndTheirUpdates(profileInstallRegistry.getRepository(), true, new NullProgressMonitor()));
					removeUnneeded(profileInstallRegistry.getRepository(), neededForProfile, profileInstallRegistry
							.getRepository().getAllFixes(null));

					// A partitioned repository left with no metadata is detached from the group,
					// then deleted.
					if (!profileInstallRegistry.getRepository().containsMetadata()) {
						installedMetadata.getRepositoryGroup()
								.removeRepository(profileInstallRegistry.getRepository());
						profileInstallRegistry.deleteRepository();
					}
				} else {
					// Every recorded version is needed, not just the latest one.
					markNeeded(neededForGlobal, profileInstallRegistry.getOfferings());
					markNeeded(neededForGlobal, profileInstallRegistry.getFixes());
				}
			}

			// Runs after the loop, so the global repository keeps anything needed by any
			// non-partitioned profile; update offerings are listed as well.
			removeUnneeded(metadataRepo, neededForGlobal, UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(metadataRepo, true, new NullProgressMonitor()));
			removeUnneeded(metadataRepo, neededForGlobal, metadataRepo.getAllFixes(null));
			
			// Mark the installed metadata as out of date with the filesystem content.
			installedMetadata.markDirty();
		}

		/**
		 * Copies every id and version with no record data, since only membership matters here.
		 */
		private void markNeeded(IdVersionMap needed, IdVersionMap map) {
			for (IIdentity id : map.getIds()) {
				for (Version version : map.getVersions(id)) {
					needed.add(id, version, null);
				}
			}
		}

		private void removeUnneeded(IRepository repository, IdVersionMap needed, List<IContent> units)
				throws IOException {
			for (IContent unit : units) {
				if (!needed.contains(unit)) {
					repository.deleteContent(unit);
				}
			}
		}
	}

	/**
	 * Records installed content as id, then version, then record data; ids are ordered by their id
	 * string and versions newest first.
	 */
	private static class IdVersionMap {
		private static final Comparator<String> STRING_COMPARATOR = new Comparator<String>() {
			public int compare(String s1, String s2) {
				return s1.compareTo(s2);
			}
		};

		/**
		 * Identities compare by id string alone, so two identities with the same id are one key.
		 */
		private static final Comparator<IIdentity> ID_COMPARATOR = new Comparator<IIdentity>() {
			public int compare(IIdentity id1, IIdentity id2) {
				return id1.getId().compareTo(id2.getId());
			}
		};

		/**
		 * Reverses version order, which puts the highest version first in each inner map.
		 */
		private static final Comparator<Version> REVERSE_COMPARATOR = new ReverseComparator();

		/**
		 * Per-version record: selector or feature ids in sorted order, predefined values and
		 * serialized repository info.
		 */
		private static class VersionData {
			/**
			 * Shared default returned for unrecorded versions so queries do not create records;
			 * callers only read it.
			 */
			public static final VersionData EMPTY = new VersionData();

			public Set<String> selectors = new TreeSet<String>(STRING_COMPARATOR);
			/**
			 * Starts as a shared empty map and is replaced, never modified in place.
			 */
			public Map<String, Object> predefineds = Collections.<String, Object> emptyMap();
			public String repoInfo = null;

			@Override
			public String toString() {
				String result = selectors.toString();
				if (!predefineds.isEmpty()) {
					result += ',' + predefineds.toString();
				}
				return result;
			}
		}

		/**
		 * Inner maps can be empty after lookups through getMap, so size and getIds differ in how
		 * they count them.
		 */
		private final Map<IIdentity, SortedMap<Version, VersionData>> data = new TreeMap<IIdentity, SortedMap<Version, VersionData>>(
				ID_COMPARATOR);
		private final String elementName;

		public IdVersionMap(String elementName) {
			this.elementName = elementName;
		}

		@Override
		public String toString() {
			StringBuffer result = new StringBuffer();
			result.append(elementName).append(" map"); //$NON-NLS-1$
			List<IIdentity> ids = getIds();
			if (ids.size() != 0) {
				for (IIdentity id : ids) {
					result.append("\n  ").append(id).append(':'); //$NON-NLS-1$
					for (Version version : getVersions(id)) {
						result.append(' ').append(version);
						result.append('=').append(getVersionData(id, version));
					}
				}
			} else {
				result.append("\n  <none>"); //$NON-NLS-1$
			}
			return result.toString();
		}

		public void clear() {
			data.clear();
		}

		public int size() {
			return data.size();
		}

		/**
		 * Ignores ids whose inner map is empty, matching getIds.
		 */
		public boolean isEmpty() {
			for (SortedMap<Version, VersionData> map : data.values()) {
				if (!map.isEmpty()) {
					return false;
				}
			}
			return true;
		}

		public void add(IIdentity id, Version version, VersionData v) {
			// Replaces the whole record for that version, including any selectors already stored.
			getMap(id).put(version, v); // replaces any existing entry
		}

		public boolean contains(IContent unit) {
			return contains(unit.getIdentity(), unit.getVersion());
		}

		/**
		 * Lookup only; unlike getVersionData it never creates entries.
		 */
		private boolean contains(IIdentity id, Version version) {
			Map<Version, VersionData> innerMap = data.get(id);
			if (innerMap != null && innerMap.containsKey(version)) {
				return true;
			}

			return false;
		}

		/**
		 * getMap may create an empty inner map, but removing the last version also removes the id.
		 */
		public void remove(IIdentity id, Version version) {
			Map<Version, VersionData> map = getMap(id);
			map.remove(version);
			if (map.isEmpty()) {
				data.remove(id);
			}
		}

		public void remove(IIdentity id) {
			data.remove(id);
		}

		/**
		 * Ids in id order and versions newest first, so the written XML follows a fixed order.
		 */
		public void emitXML(XMLWriter writer) {
			for (IIdentity id : getIds()) {
				writer.start(elementName);
				writer.attribute("id", id); //$NON-NLS-1$

				// The repoInfo attribute is written only when set, followed by one feature element
				// per selector and one predefined element per value.
				for (Version version : getVersions(id)) {
					writer.start("version"); //$NON-NLS-1$
					writer.attribute("value", version.toString()); //$NON-NLS-1$
					VersionData v = getVersionData(id, version);
					if (v.repoInfo != null) {
						writer.attribute("repoInfo", v.repoInfo); //$NON-NLS-1$
					}
					for (String selectorId : v.selectors) {
						writer.start("feature"); //$NON-NLS-1$
						writer.attribute("id", selectorId); //$NON-NLS-1$
						writer.end();
					}
					for (Map.Entry<String, Object> entry : v.predefineds.entrySet()) {
						writer.start("predefined"); //$NON-NLS-1$
						writer.attribute("key", entry.getKey()); //$NON-NLS-1$
						String serializedValue = InstallRegistryParser.serializePredefineds(entry
								.getValue());
						writer.attribute("value", serializedValue); //$NON-NLS-1$
						writer.end();
					}
					writer.end("version"); //$NON-NLS-1$
				}
				writer.end(elementName);
			}
		}

		/**
		 * Creates and stores the inner map when missing, which is why getIds and isEmpty skip
		 * empty inner maps.
		 */
		private SortedMap<Version, VersionData> getMap(IIdentity id) {
			SortedMap<Version, VersionData> result = data.get(id);
			if (result == null) {
				result = new TreeMap<Version, VersionData>(REVERSE_COMPARATOR);
				data.put(id, result);
			}
			return result;
		}

		private VersionData getVersionData(IContent unit) {
			return getVersionData(unit.getIdentity(), unit.getVersion());
		}

		/**
		 * Creates and stores an empty record when the version is missing, so writers can update it
		 * in place.
		 */
		private VersionData getVersionData(IIdentity id, Version version) {
			Map<Version, VersionData> map = getMap(id);
			VersionData result = map.get(version);
			if (result == null) {
				result = new VersionData();
				map.put(version, result);
			}
			return result;
		}

		/**
		 * Read path without side effects; unrecorded content gets the shared empty record.
		 */
		private VersionData getVersionDataNoAdd(IContent unit) {
			SortedMap<Version, VersionData> map = data.get(unit.getIdentity());
			VersionData result = (map == null) ? null : map.get(unit.getVersion());
			return (result == null) ? VersionData.EMPTY : result;
		}

		public void addSelector(IContent unit, String selectorId) {
			getVersionData(unit).selectors.add(selectorId);
		}

		/**
		 * Special case selector ids that refer to a feature.
		 */
		public void addFeature(IContent oof, String featureId) {
			addSelector(oof, featureId);
		}

		/**
		 * Also records the version if it is new.
		 */
		public void setPredefineds(IContent unit, Map<String, Object> predefineds) {
			getVersionData(unit).predefineds = predefineds;
		}

		/* return the predefined selectors of the offering or fix. */
		public Map getPredefinedSelectors(IContent offeringOrFix) {
			return getVersionData(offeringOrFix).predefineds;
		}

		public void setRepositoryInfo(IContent unit, String repoInfo) {
			getVersionData(unit).repoInfo = repoInfo;
		}

		public void clearFeatures(IOffering offering) {
			getVersionData(offering).selectors.clear();
		}

		/**
		 * @return Never <code>null</code>.
		 */
		public Set<String> getSelectors(IShareableEntity entity) {
			return Collections.unmodifiableSet(getVersionDataNoAdd(entity).selectors);
		}

		/**
		 * Special case selector ids that refer to a feature.
		 * @return Never <code>null</code>.
		 */
		public Set<String> getFeatures(IOffering offering) {
			return Collections.unmodifiableSet(getVersionDataNoAdd(offering).selectors);
		}

		public String getRepositoryInfo(IOfferingOrFix oof) {
			return getVersionDataNoAdd(oof).repoInfo;
		}

		/**
		 * Only ids with at least one version are returned, so stray empty entries stay invisible.
		 */
		public List<IIdentity> getIds() {
			Set<Map.Entry<IIdentity, SortedMap<Version, VersionData>>> entrySet = data.entrySet();

			List<IIdentity> result = new ArrayList<IIdentity>(entrySet.size());
			for (Map.Entry<IIdentity, SortedMap<Version, VersionData>> entry : entrySet) {
				IIdentity id = entry.getKey();
				Map<Version, VersionData> map = entry.getValue();

				// must be careful creating empty map entries
				if (map.size() > 0) {
					result.add(id);
				}
			}
			return result;
		}

		/**
		 * Creates an empty inner map for an unknown id; the returned view is live and newest
		 * first.
		 */
		public Set<Version> getVersions(IIdentity id) {
			return getMap(id).keySet();
		}

		/**
		 * The first key of a reverse-ordered map is the highest version; null when the id has no
		 * versions.
		 */
		public Version getLast(IIdentity id) {
			SortedMap<Version, VersionData> map = data.get(id);
			return (map == null || map.isEmpty()) ? null : map.firstKey();
		}

		/**
		 * Example: with 2.0 and 1.0 recorded, 2.0 is last and 1.0 is not; with none recorded the
		 * result is false.
		 */
		public boolean isLast(IIdentity id, Version version) {
			return version.equals(getLast(id));
		}
	}

	/**
	 * A cache of the IUs of the offerings and fixes installed in a profile.
	 */
	private static class IuCache {
		/**
		 * Thrown by getIU when the cache is read before populate.
		 */
		public static final class IuCacheStateException extends IllegalStateException {
			public IuCacheStateException() {
				super("IU Cache accessed before being initialized");
			}
		}

		public static final Logger clog = Logger.getLogger(IuCache.class);

		private final ProfileInstallRegistry registry;
		/**
		 * Null means not populated; populate fills it and clear resets it to null.
		 */
		private Map<IdVersion, IInstallableUnit> ius = null;

		public IuCache(ProfileInstallRegistry registry) {
			this.registry = registry;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer(64);
			sb.append("IuCache for "); //$NON-NLS-1$
			sb.append(registry.profileId);
			sb.append(": "); //$NON-NLS-1$
			if (ius == null) {
				sb.append("uninitialized"); //$NON-NLS-1$
			} else {
				sb.append(ius.size()).append(" ius"); //$NON-NLS-1$
			}
			return sb.toString();
		}

		public void clear() {
			clog.start(clog.debug("Clearing {0}", this));
			ius = null;
			clog.stop();
		}

		/**
		 * Walks every installed offering and fix of the profile and maps each contained unit by
		 * qualified id and version.
		 */
		public void populate(IProgressMonitor monitor) {
			if (ius != null) {
				return;
			}
			ius = new HashMap<IdVersion, IInstallableUnit>(64);
			// Progress weights of 10 for offerings and 1 for fixes.
			SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 10, 1 });

			clog.start(clog.debug("Populating IU cache"));
			collect(this.registry.getInstalledOfferings(), pm.next());
			collect(this.registry.getInstalledFixes(), pm.next());
			clog.stop();
			clog.debug("Populated {0}", this);
		}

		private void collect(IOfferingOrFix[] pkgs, IProgressMonitor monitor) {
			// Splits progress evenly over the packages; cancellation stops collection after the
			// current package, leaving the map with what was gathered so far.
			SplitProgressMonitor pm = new SplitProgressMonitor(monitor, pkgs.length);
			for (IOfferingOrFix pkg : pkgs) {
				collect(pkg, pm.next());
				if (pm.isCanceled()) {
					return;
				}
			}
		}

		private void collect(IOfferingOrFix pkg, IProgressMonitor monitor) {
			SplitProgressMonitor pm = new SplitProgressMonitor(
					new NoTaskNameProgressMonitor(monitor), 2);

			// A package left unresolved is resolved only for the walk and unresolved again in
			// finally.
			boolean wasResolved = pkg.isResolved();
			if (!wasResolved) {
				clog.statusNotOK(RepositoryUtils.resolve(pkg, pm.next()));
			}

			try {
				new IuWalker().walkIncludes(pkg, pm.next());
			} catch (InvocationTargetException e) {
				// The walker's callback only adds to the map, so an invocation failure is treated
				// as impossible.
				throw new AssertionError(e);
			} finally {
				if (!wasResolved) {
					RepositoryUtils.unresolve(pkg);
				}
			}
		}

		/**
		 * A null result means the unit is not in any installed package; an unpopulated cache
		 * throws.
		 */
		public IInstallableUnit getIU(IdVersion idVersion) {
			if (ius == null) {
				throw new IuCacheStateException();
			}
			return ius.get(idVersion);
		}

		/**
		 * A later unit with the same qualified id and version replaces the earlier entry.
		 */
		void addIU(IInstallableUnit iu) {
			ius.put(new IdVersion(iu.getQualifiedId(), iu.getVersion()), iu);
		}

		private class IuWalker extends Walker {
			@Override
			public boolean canHaveUnresolvedIncludes() {
				// Includes that are not resolved are allowed during the walk.
				return true;
			}

			@Override
			public void doInstallableUnit(IInstallableUnit iu) {
				addIU(iu);
			}
		}
	}

	/**
	 * Compares two offerings or fixes by walking their include trees and recording each assembly,
	 * shareable unit, fragment and unit as an "kind id version" string.
	 */
	private static class ConsistencyChecker extends Walker {
		private static final Logger checkLog = Logger.getLogger();
		/**
		 * Sorted, so traces compare equal regardless of walk order; a new checker is made for each
		 * walk because it collects into this field.
		 */
		private final SortedSet<String> trace = new TreeSet<String>();

		/**
		 * Checks that two offerings or fixes with the same id and version have the same contents.
		 */
		static void check(IOfferingOrFix newOof, IOfferingOrFix oldOof) throws CoreException {
			checkLog.start(checkLog.debug("check {0}", newOof));
			// Only content with matching identity and version may be compared.
			Check.isTrue(oldOof.getIdentity().equals(newOof.getIdentity()));
			Check.isTrue(oldOof.getVersion().equals(newOof.getVersion()));

			// Both are resolved so their include trees can be walked; a resolve error throws.
			StatusUtil.throwIfError(RepositoryUtils.resolve(oldOof, null));
			StatusUtil.throwIfError(RepositoryUtils.resolve(newOof, null));

			SortedSet<String> oldTrace = new ConsistencyChecker().walk(oldOof);
			SortedSet<String> newTrace = new ConsistencyChecker().walk(newOof);
			if (oldTrace.equals(newTrace)) {
				checkLog.stop();
				return;
			}

			// Entries only in the stored copy are logged first, then entries only in the
			// repository copy, before the failure is thrown.
			Set<String> d1 = Util.setDiff(oldTrace, newTrace);
			if (!d1.isEmpty()) {
				checkLog.error(new StringBuilder("In install registry but not in repository:\n  ").append(
						Util.toString(d1, new Util.Formatter("\n  "))).toString());
			}

			Set<String> d2 = Util.setDiff(newTrace, oldTrace);
			if (!d2.isEmpty()) {
				checkLog.error(new StringBuilder("In repository but not in install registry:\n  ").append(
						Util.toString(d2, new Util.Formatter("\n  "))).toString());
			}

			// The message names the repository the new copy came from.
			throw new CoreException(Statuses.ERROR.get(Messages.InstallRegistry_Inconsistent_Metadata,
					oldOof.getIdentity(), oldOof.getVersion(), newOof.getRepository()
							.getLocationStr()));
		}

		private ConsistencyChecker() {
			// The walk tolerates unresolved includes.
			allowUnresolvedIncludes();
		}

		private SortedSet<String> walk(IOfferingOrFix oof) {
			// Walks without checks and returns the collected trace set itself.
			walkIncludesUnchecked(oof);
			return trace;
		}

		@Override
		public void doAssembly(IAssembly assembly) {
			trace.add(new StringBuilder("assembly ").append(assembly.getIdentity()).append(' ').append(
					assembly.getVersion()).toString());
		}

		@Override
		public void doShareableUnit(IShareableUnit su) {
			trace.add(new StringBuilder("SU ").append(su.getIdentity()).append(' ').append(su.getVersion()).toString());
		}

		@Override
		public void doSuFragment(ISuFragment fragment) {
			trace.add(new StringBuilder("fragment ").append(fragment.getIdentity()).append(' ').append(
					fragment.getVersion()).toString());
		}

		@Override
		public void doInstallableUnit(IInstallableUnit iu) {
			trace.add(new StringBuilder("IU ").append(iu.getQualifiedId()).append(' ').append(iu.getVersion()).toString());
		}
	}
}
