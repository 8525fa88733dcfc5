/*
 * Keeps the agent's record of what is installed, for each profile and install context, and stores
 * it as an XML file next to a repository of installed metadata. The singleton InstallRegistry
 * keeps one ProfileInstallRegistry per profile id. Each profile registry records installed
 * offerings and fixes, with their features, predefined selectors and repository info, in
 * IdVersionMaps, and creates ContextInstallRegistry children on demand. Those children record
 * shareable entities, their selectors and, through an EntityTracker, which offering or fix uses
 * them and under what version tolerance. open() must run first: it creates the metadata
 * repository, then reads the file. commit() writes the XML and then copies metadata for each
 * recorded offering and fix into that repository, which Purge later sweeps of unneeded content.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.InstallationContextTree;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.publish.InstallPublication;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.InstallationContextScope;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.model.utils.SelectorExpander.ShareableEntityAndSelection;
import com.ibm.cic.common.core.model.utils.SelectorExpander.ShareableEntityMap;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.StandardRepository;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MetaInfo;
import com.ibm.cic.common.core.utils.ReverseComparator;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.core.utils.XMLWriter;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

public class InstallRegistry {

	/**
	 * Three loggers: log for general debug output, plog for timing spans opened with start and
	 * closed with stop, and clog, which checkInstallContexts uses only when its debug level is on.
	 */
	private static final Logger log = Logger.getLogger(InstallRegistry.class, AgentActivator.getDefault());
	private static final Logger plog = Logger.getLoggerUsingDebug(AgentActivator.getDefault() + "/debug/InstallRegistry/performance"); //$NON-NLS-1$
	private static final Logger clog = Logger.getLoggerUsingDebug(AgentActivator.getDefault() + "/debug/InstallRegistry/checkInstallContexts"); //$NON-NLS-1$
	/**
	 * Created lazily by getInstance and never reset, so every registry object in the process
	 * shares this one instance.
	 */
	static private InstallRegistry instance = null;
	/**
	 * Name of the subdirectory, under the legacy location, that holds the installed-metadata
	 * repository.
	 */
	private static final String METADATA_DIR = "metadata"; //$NON-NLS-1$

	/**
	 * The first call builds the registry with empty maps; it has no file or repository until
	 * open() is called.
	 */
	static public InstallRegistry getInstance() {
		if (instance == null) {
			instance = new InstallRegistry();
		}
		return instance;
	}

	/**
	 * Keyed by profile id string. load() replaces this map, so ProfileInstallRegistry objects
	 * fetched before a load or discard become detached from the live state.
	 */
	private Map/* ProfileInstallRegistry */profileRegistries;
	/**
	 * Holds the profiles and the global properties. load() also replaces it, and XML.write and the
	 * publication read it.
	 */
	private ProfileRegistry profileRegistry;
	/**
	 * Set by openFile and still null before that, which is why toString reports "uninitialized".
	 */
	private File location;
	/**
	 * A non-null value means the registry is open. close() clears it, and so does a failed load().
	 */
	private IRepository metadataRepo;
	/**
	 * Lookups of installed content go through this cache. The metadata repository is created
	 * inside its repository group, so anything added to metadataRepo becomes visible to
	 * findOfferingOrFix and findShareableEntity.
	 */
	private final MetadataCache installedMetadata = new MetadataCache(new RepositoryGroup("InstallRegistry"), 0); //$NON-NLS-1$

	/** Hold the registries for a specific profile, supporting access to context-specific data */
	public static class ProfileInstallRegistry extends ContextInstallRegistry {

		/**
		 * Keyed by install context id string. getContextInstallRegistry fills it on demand, and
		 * removeUsages, emitXML callers and the debug scan walk its values.
		 */
		private Map contextRegistries = new HashMap();
		/**
		 * The element names given here ("offering", "fix") become the XML element names written by
		 * emitXML.
		 */
		private IdVersionMap offerings = new IdVersionMap("offering"); //$NON-NLS-1$
		private IdVersionMap fixes = new IdVersionMap("fix"); //$NON-NLS-1$

		/**
		 * The profile registry is itself a context registry whose context id is the profile id, so
		 * its inherited shareable-entity map and tracker hold the entries recorded against the
		 * profile itself.
		 */
		private ProfileInstallRegistry(String profileId) {
			super(profileId, profileId);
		}

		/**
		 * Returns false when the profile id has no registered Profile.
		 */
		public boolean isAgentProfile() {
			Profile profile = getProfile();
			return profile != null && profile.isAgentProfile();
		}

		public String toString() {
			return NLS.bind("Profile {0}\n{1}\n{2}", new Object[] { super.toString(), offerings, fixes }); //$NON-NLS-1$
		}

		/**
		 * Returns an empty string when both maps are empty. The newline is added only when both
		 * maps have content, to separate them.
		 */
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

		public ContextInstallRegistry getContextInstallRegistry(InstallContext context) {
			return getContextInstallRegistry(context.getId());
		}

		public ContextInstallRegistry getContextInstallRegistry(IIdentity id) {
			return getContextInstallRegistry(id.getId());
		}

		public ContextInstallRegistry getContextInstallRegistry(InstallationContextTree tree) {
			return getContextInstallRegistry(tree.getIdentity());
		}

		/**
		 * Never returns null. The first lookup of an id creates and keeps an empty registry, so
		 * even a read-only query adds a child that later iterations over the contexts will visit.
		 */
		public ContextInstallRegistry getContextInstallRegistry(String contextId) {
			ContextInstallRegistry result = (ContextInstallRegistry) contextRegistries.get(contextId);
			if (result == null) {
				result = new ContextInstallRegistry(profileId, contextId);
				contextRegistries.put(contextId, result);
			}
			return result;
		}

		/**
		 * Child context registries are not consulted, so only offerings, fixes and the
		 * profile-level shareable entities decide emptiness. XML.write skips a profile for which
		 * this is true.
		 */
		public boolean isEmpty() {
			return offerings.isEmpty() && fixes.isEmpty() && super.isEmpty();
		}

		/**
		 * A live view of the map values, so registries created later appear in it.
		 */
		Collection getContextInstallRegistries() {
			return contextRegistries.values();
		}

		IdVersionMap getOfferings() {
			return offerings;
		}

		IdVersionMap getFixes() {
			return fixes;
		}

		/** Write the registry in XML form to the output stream */
		public void emitXML(XMLWriter writer) {
			// Passing a null tracker makes IdVersionMap write "feature" children and leave out
			// usage data. The inherited call below writes "selector" children with usages.
			offerings.emitXML(writer, null);
			fixes.emitXML(writer, null);
			super.emitXML(writer);
		}

		/** Update the permanent install registry */
		public void commit(IProgressMonitor monitor) throws IOException {
			// Weights the three phases as 1 for the XML save, 10 per offering id and 2 per fix id.
			// For example, 3 offerings and 2 fixes give the weights [1, 30, 4].
			SplitProgressMonitor pm = new SplitProgressMonitor(monitor, Messages.Director_Saving_Install_Registry, new int[] { 1, 10 * offerings.size(), 2 * fixes.size() });
			//Commit the registry proper
			InstallRegistry.getInstance().saveXML();
			pm.next();
			//Make sure the metadata is in the internal repository
			IProgressMonitor sub = pm.next();
			sub.beginTask(Messages.InstallRegistry_Saving_Offering_Metadata, offerings.size());
			log.start(log.debug("Saving installed metadata")); //$NON-NLS-1$
			for (Iterator i = offerings.getIds().iterator(); i.hasNext();) {
				IIdentity id = (IIdentity) i.next();
				// getLast returns the highest recorded version, because versions are kept in
				// decreasing order, so only that version's metadata is saved here.
				InstallRegistry.getInstance().saveOfferingMetadata(id, (Version) offerings.getLast(id));
				sub.worked(1);
			}
			//now the fixes
			sub = pm.next();
			sub.beginTask(Messages.InstallRegistry_Saving_Fix_Metadata, fixes.size());
			for (Iterator i = fixes.getIds().iterator(); i.hasNext();) {
				IIdentity id = (IIdentity) i.next();
				InstallRegistry.getInstance().saveFixMetadata(id, (Version) fixes.getLast(id));
				sub.worked(1);
			}
			log.stop();

			// Only produces output when the checkInstallContexts debug logger is enabled.
			checkInstallContexts();
		}

		public void discard() throws IOException {
			// Re-reads the whole registry from the file. This replaces every
			// ProfileInstallRegistry, including this one, so callers must fetch a fresh one
			// through getProfileInstallRegistry.
			InstallRegistry.getInstance().load();
		}

		// ==============================================
		//               MARK-INSTALLED
		// ==============================================

		/**
		 * Update the installation data from the install contexts plan and file a
		 * record of what happened
		 **/
		public void markInstalled(SelectorExpander expander) {
			// Steps in order: record the repository info, which also creates the id/version entry,
			// then the root features and predefined selectors, and finally each installation
			// context's selectors and usages.
			IOfferingOrFix offeringOrFix = expander.getOfferingOrFix();
			log.debug("Mark installed expander for {0}", offeringOrFix); //$NON-NLS-1$
			IdVersionMap map = getOfferingOrFixMap(offeringOrFix);
			setRepoInfo(map, offeringOrFix);
			markInstalled(map, offeringOrFix, expander.getFeatures());
			markInstalled(map, offeringOrFix, expander.getPredefinedSelectors());

			Iterator i = expander.getAllInstallationContexts(true).iterator();
			while (i.hasNext()) {
				InstallationContextTree tree = (InstallationContextTree) i.next();
				// Each context tree goes to the registry keyed by its identity id; that registry
				// is created if it is new.
				getContextInstallRegistry(tree).markInstalled(offeringOrFix, tree.getContextState(), tree.getShareableEntityMap());
			}
			log.debug(this);
		}

		private void setRepoInfo(IdVersionMap map, IOfferingOrFix offeringOrFix) {
			// getRepositoryInfo creates an empty entry for this id/version when none exists, so
			// the offering or fix counts as installed from here on, even with no features.
			String repoInfo = map.getRepositoryInfo(offeringOrFix);
			IRepository repo = offeringOrFix.getRepository();
			if (repo == null) {
				log.debug("Failed to get repository for {0}. Keeping existing repoInfo={1}", offeringOrFix, repoInfo); //$NON-NLS-1$
			} else if (repo.equals(InstallRegistry.getInstance().getRepository())) {
				//the repository is the install registry's own, so keep the existing value
				log.debug("Offering is from install registry. Keeping existing repoInfo={0}", repoInfo); //$NON-NLS-1$
			} else {
				// Only a repository other than the registry's own is serialized. An offering
				// loaded back from the internal repository keeps the repository info it already
				// had.
				repoInfo = repo.getRepositoryInfo().serialize();
				log.debug("Save offering repository in install registry repoInfo={0}", repoInfo); //$NON-NLS-1$
			}
			// When the repository is null, this stores back the existing value, which may itself
			// be null.
			map.setRepositoryInfo(offeringOrFix, repoInfo);
		}
		
		private void markInstalled(IdVersionMap map, IOfferingOrFix offeringOrFix, Map predefineds) {
			// Replaces the stored predefined-selector map as a whole; nothing is merged.
			map.setPredefineds(offeringOrFix, predefineds);
		}

		/** Set the selectors from the root context -- the features */
		private void markInstalled(IdVersionMap map, IOfferingOrFix offeringOrFix, IFeature[] features) {
			// Feature ids go into a sorted set, so a feature that is already recorded is not
			// duplicated.
			for (int i = 0; i < features.length; i++) {
				map.addFeature(offeringOrFix, features[i].getIdentity().getId());
			}
		}

		// ==============================================
		//               MARK-UNINSTALLED
		// ==============================================

		public void markUninstalled(SelectorExpander expander) {
			IOfferingOrFix offeringOrFix = expander.getOfferingOrFix();
			log.debug("Mark uninstalled expander for {0}", offeringOrFix); //$NON-NLS-1$
			// For an offering this removes only the listed features, and the version entry goes
			// when its last feature is removed. For a fix the whole entry is removed.
			markUninstalled(offeringOrFix, expander.getFeatures());

			Iterator i = expander.getAllInstallationContexts(true).iterator();
			while (i.hasNext()) {
				InstallationContextTree tree = (InstallationContextTree) i.next();
				// Removes this context's selectors for the tree's entities; an entity whose last
				// selector goes is dropped from the context.
				getContextInstallRegistry(tree).markUninstalled(tree.getShareableEntityMap());
			}

			// After the removals above, this is true only when some features of the offering
			// remain. An uninstalled fix is always absent at this point, so it always takes the
			// removeUsages branch.
			if (isInstalled(offeringOrFix)) {
				//There are other features in the installation, so keep the offering data
				markInstalled(getOfferingOrFixMap(offeringOrFix), offeringOrFix, expander.getPredefinedSelectors());
			} else {
				/* The offering or fix is no longer installed, so remove its
				 * usages. This may also remove some context data. */
				removeUsages(offeringOrFix);
			}
			log.debug(this);
		}

		/** Remove all data (offering, features, context data) for this offering. */
		public void markUninstalled(IOffering offering) {
			// Mark the installation uninstalled
			markUninstalled(offering, getInstalledFeaturesAsArray(offering));

			// Mark the context entities as uninstalled
			removeUsages(offering);
		}

		protected void removeUsages(IOfferingOrFix offeringOrFix) {
			// Clears the profile-level usages first and then each child context's usages. In each
			// registry, an entity the tracker reports as unused is dropped.
			super.removeUsages(offeringOrFix);
			for (Iterator i = getContextInstallRegistries().iterator(); i.hasNext();) {
				ContextInstallRegistry reg = (ContextInstallRegistry) i.next();
				reg.removeUsages(offeringOrFix);
			}
		}

		// ==============================================
		//                     QUERIES
		// ==============================================

		public IOffering getInstalledOffering(IIdentity id) {
			// When nothing is recorded for the id, getLast returns null and the lookup returns
			// null. Note that getLast leaves an empty version map behind for that id.
			return (IOffering) getInstalledOfferingOrFix(id, (Version) offerings.getLast(id));
		}

		public IFix getInstalledFix(IIdentity id) {
			return (IFix) getInstalledOfferingOrFix(id, (Version) fixes.getLast(id));
		}

		/**
		 * Versions are visited from highest to lowest. A recorded version with no metadata in the
		 * cache raises IllegalStateException instead of yielding a null element.
		 */
		public IOffering[] getInstalledOfferings(IIdentity id) {
			Set versions = offerings.getVersions(id);
			IOffering[] result = new IOffering[versions.size()];
			int n = 0;
			for (Iterator i = versions.iterator(); i.hasNext();) {
				Version version = (Version) i.next();
				IOffering offering = (IOffering) getInstalledOfferingOrFix(id, version);
				if (offering == null) {
					throw new IllegalStateException(NLS.bind(Messages.InstallRegistry_No_Metadata_Found_For_Installed_Offering, id, version));
				}
				result[n++] = offering;
			}
			return result;
		}

		/** Get the currently installed versions of all installed offerings. */
		public IOffering[] getInstalledOfferings() {
			// getIds skips ids whose version map is empty, so the array has no null slots unless
			// metadata is missing, and that case throws.
			List ids = offerings.getIds();
			IOffering[] result = new IOffering[ids.size()];
			int n = 0;
			for (Iterator i = ids.iterator(); i.hasNext();) {
				IIdentity id = (IIdentity) i.next();
				IOffering offering = getInstalledOffering(id);
				if (offering == null) {
					throw new IllegalStateException(NLS.bind(Messages.InstallRegistry_No_Metadata_Found_For_Installed_Offering, id, offerings.getLast(id)));
				}
				result[n++] = offering;
			}
			return result;
		}

		/** Get the currently installed versions of all installed fixes. */
		public IFix[] getInstalledFixes() {
			List ids = fixes.getIds();
			IFix[] result = new IFix[ids.size()];
			int n = 0;
			for (Iterator i = ids.iterator(); i.hasNext();) {
				IIdentity id = (IIdentity) i.next();
				IFix fix = getInstalledFix(id);
				if (fix == null) {
					throw new IllegalStateException(NLS.bind(Messages.InstallRegistry_No_Metadata_Found_For_Installed_Fix, id, fixes.getLast(id)));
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

		/** Get the currently installed versions of all installed fixes for the offering and version. */
		public IFix[] getInstalledFixes(IIdentity offeringId, Version offeringVersion) {
			// Resolves every installed fix, so a fix with missing metadata throws even when it
			// belongs to another offering. The rest are kept only when both the offering id and
			// the version are equal.
			List ids = fixes.getIds();
			List result = new ArrayList(ids.size());
			for (Iterator i = ids.iterator(); i.hasNext();) {
				IIdentity id = (IIdentity) i.next();
				IFix fix = getInstalledFix(id);
				if (fix == null) {
					throw new IllegalStateException(NLS.bind(Messages.InstallRegistry_No_Metadata_Found_For_Installed_Fix, id, fixes.getLast(id)));
				}

				if (fix.getOfferingId().equals(offeringId) && fix.getOfferingVersion().equals(offeringVersion)) {
					result.add(fix);
				}
			}
			return (IFix[]) result.toArray(new IFix[result.size()]);
		}

		/** Get the opaque form of the repository description of this offering or fix */
		public String getInstalledRepositoryInfo(IOfferingOrFix offeringOrFix) {
			// Anything that is not an IOffering is looked up in the fix map.
			if (offeringOrFix instanceof IOffering) {
				return offerings.getRepositoryInfo(offeringOrFix);
			}
			return fixes.getRepositoryInfo(offeringOrFix);
		}

		/** Get the feature identities associated with this offering. */
		public Set getInstalledFeatureIds(IOffering offering) {
			// This is an unmodifiable view of the live set, so it changes as features are added or
			// removed. Looking up an offering that is not recorded creates an empty entry for it.
			return offerings.getFeatures(offering);
		}

		/**
		 * Return the set of IFeatures currently installed for this offering.
		 */
		public Set getInstalledFeatures(IOffering offering) {
			return OfferingUtil.toFeatures(offering, getInstalledFeatureIds(offering), true);
		}

		public IFeature[] getInstalledFeaturesAsArray(IOffering offering) {
			return OfferingUtil.toFeaturesAsArray(offering, getInstalledFeatureIds(offering));
		}

		public Map getInstalledPredefinedSelectors(IOfferingOrFix offeringOrFix) {
			// Returns null for content that is neither an offering nor a fix, and the next line
			// then fails.
			IdVersionMap map = getOfferingOrFixMap(offeringOrFix);
			return map.getPredefinedSelectors(offeringOrFix);
		}

		protected void addInstalledShareableEntities(List list) {
			// Adds the highest version of each entity, first for the profile itself and then for
			// each child context. A missing metadata entry throws IllegalStateException.
			super.addInstalledShareableEntities(list);
			for (Iterator i = getContextInstallRegistries().iterator(); i.hasNext();) {
				ContextInstallRegistry reg = (ContextInstallRegistry) i.next();
				reg.addInstalledShareableEntities(list);
			}
		}

		/**
		 * Unlike addInstalledShareableEntities, this collects every recorded version of each
		 * entity, and it uses the private lookup that throws when metadata is missing.
		 */
		public IShareableEntity[] getAllInstalledShareableEntities() {
			List list = new ArrayList(100);
			addAllInstalledShareableEntities(list);
			for (Iterator i = getContextInstallRegistries().iterator(); i.hasNext();) {
				ContextInstallRegistry reg = (ContextInstallRegistry) i.next();
				reg.addAllInstalledShareableEntities(list);
			}
			IShareableEntity[] result = new IShareableEntity[list.size()];
			list.toArray(result);
			return result;
		}

		public boolean isInstalled(IOfferingOrFix offeringOrFix) {
			if (offeringOrFix instanceof IOffering) {
				return offerings.contains(offeringOrFix);
			}
			if (offeringOrFix instanceof IFix) {
				return fixes.contains(offeringOrFix);
			}

			// When assertions are disabled, content of any other type is reported as not
			// installed.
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
		 * Writes the repository info, each feature id and the predefined selectors for the unit's
		 * id/version. It does not touch the context registries.
		 */
		void markOfferingInstalled(IContent unit, String repoInfo, Set featureIds, Map predefineds) {
			offerings.setRepositoryInfo(unit, repoInfo);

			for (Iterator i = featureIds.iterator(); i.hasNext();) {
				String featureId = (String) i.next();
				offerings.addFeature(unit, featureId);
			}
			offerings.setPredefineds(unit, predefineds);
		}

		/**
		 * Same as markOfferingInstalled, but against the fix map.
		 */
		void markFixInstalled(IContent unit, String repoInfo, Set featureIds, Map predefineds) {
			fixes.setRepositoryInfo(unit, repoInfo);

			for (Iterator i = featureIds.iterator(); i.hasNext();) {
				String featureId = (String) i.next();
				fixes.addFeature(unit, featureId);
			}
			fixes.setPredefineds(unit, predefineds);
		}

		private IOfferingOrFix getInstalledOfferingOrFix(IIdentity id, Version version) {
			// Resolves through the shared installed-metadata cache; a null version gives null.
			return InstallRegistry.getInstance().getInstalledOfferingOrFix(id, version);
		}

		private IdVersionMap getOfferingOrFixMap(IOfferingOrFix offeringOrFix) {
			// Returns null for content that is neither an offering nor a fix.
			return (offeringOrFix instanceof IOffering) ? offerings : (offeringOrFix instanceof IFix ? fixes : null);
		}

		/** Make sure that the metadata that has been read from the external file (describing installed
		 *  offerings and fixes) can be found in the in-memory repository containing installed metadata. 
		 *  If the data can't be retrieved, then we have an inconsistent state and an
		 *  InstallRegistryException is thrown.
		 */
		void checkMetadata() throws InstallRegistryException {
			checkMetadata(offerings);
			checkMetadata(fixes);
		}

		/**
		 * Only the highest recorded version of each id is checked. The first one whose metadata
		 * cannot be found aborts the check.
		 */
		private void checkMetadata(IdVersionMap map) throws InstallRegistryException {
			for (Iterator i = map.getIds().iterator(); i.hasNext();) {
				IIdentity id = (IIdentity) i.next();
				Version version = (Version) map.getLast(id);
				if (getInstalledOfferingOrFix(id, version) == null) {
					throw new InstallRegistryException(NLS.bind(Messages.InstallRegistry_No_Metadata_Found_For_Installed_Offering, id, version));
				}
			}
		}

		private void markUninstalled(IOfferingOrFix offeringOrFix, IFeature[] features) {
			if (offeringOrFix instanceof IOffering) {
				for (int i = 0; i < features.length; i++) {
					offerings.removeFeature(offeringOrFix, features[i].getIdentity().getId());
				}
				return;
			}
			// A fix is removed as a whole entry; the features argument is not used for fixes.
			fixes.remove(offeringOrFix);
		}

		/** Log the SEs that are used by the installed offerings in more than one install context */
		private void checkInstallContexts() {
			// The scan below walks every context's usages against every offering, so it runs only
			// when this debug logger is on.
			if (!clog.isDebugLoggable()) {
				return;
			}
			List offeringIds = offerings.getIds();
			Map map = new HashMap();
			// Filled as entity id string to context id to list of offering ids. The profile-level
			// usages are recorded under the profile id.
			scanInstallContexts(offeringIds, map);
			for (Iterator i = getContextInstallRegistries().iterator(); i.hasNext();) {
				ContextInstallRegistry reg = (ContextInstallRegistry) i.next();
				reg.scanInstallContexts(offeringIds, map);
			}
			// Group the SE ids by the identical context -> offerings maps they are used in
			Map whereUsed = new HashMap();
			for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				Map innerMap = (Map) entry.getValue();
				// An entity used in only one context is not reported.
				if (innerMap.size() < 2) {
					continue;
				}
				// HashMap keys compare by map equality, so entities whose context-to-offerings
				// maps are equal are grouped together. For example, two entities each used in
				// contexts A and B by offering X share one group.
				List seList = (List) whereUsed.get(innerMap);
				if (seList == null) {
					seList = new ArrayList();
					whereUsed.put(innerMap, seList);
				}
				seList.add(entry.getKey());
			}
			StringBuffer sb = new StringBuffer(256);
			for (Iterator i = whereUsed.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				Map innerMap = (Map) entry.getKey();
				List seList = (List) entry.getValue();
				sb.append("SEs used in:\n"); //$NON-NLS-1$
				for (Iterator j = innerMap.entrySet().iterator(); j.hasNext();) {
					Map.Entry innerEntry = (Map.Entry) j.next();
					String list = innerEntry.getValue().toString();
					// Strips the brackets from List.toString, so "[x, y]" becomes "x, y".
					list = list.substring(1, list.length() - 1);
					sb.append("  ").append(innerEntry.getKey()).append(" by ").append(list).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// The keys are entity id strings, so they sort by natural String order.
				Collections.sort(seList);
				for (Iterator j = seList.iterator(); j.hasNext();) {
					sb.append("    ").append(j.next()).append('\n'); //$NON-NLS-1$
				}
			}
			if (sb.length() == 0) {
				clog.debug("No SEs found in more than one install context"); //$NON-NLS-1$
			} else {
				// Drops the trailing newline left by the last appended line.
				sb.setLength(sb.length() - 1);
				clog.debug(sb.toString());
			}
		}
	}

	/** Hold the registries for a specific install context, and the interface to check for usages */
	public static class ContextInstallRegistry {
		/**
		 * Used to resolve the Profile through the singleton whenever it is needed.
		 */
		protected final String profileId;
		/**
		 * The install context id. It is used in log output and as the context key in
		 * scanInstallContexts.
		 */
		private final String registryId;
		/**
		 * Maps entity id/version to the selector ids installed for it.
		 */
		private final IdVersionMap shareableEntities;
		/**
		 * Records which offering or fix uses each entity id/version, and with what tolerance.
		 * Usages can outlive the entity entries, and emitXML writes both.
		 */
		private final EntityTracker entitiesInUse;

		private ContextInstallRegistry(String profileId, String registryId) {
			this.profileId = profileId;
			this.registryId = registryId;
			this.shareableEntities = new IdVersionMap("entity"); //$NON-NLS-1$
			this.entitiesInUse = new EntityTracker();

		}

		public String toString() {
			return NLS.bind("Install registry for {0}:\n{1}\n{2}", new Object[] { registryId, shareableEntities, entitiesInUse }); //$NON-NLS-1$
		}

		public Profile getProfile() {
			return InstallRegistry.getInstance().getProfile(profileId);
		}

		// ==============================================
		//                     QUERIES
		// ==============================================

		public boolean isEmpty() {
			// Tracked usages without entity entries do not count, so such a registry reads as
			// empty.
			return shareableEntities.isEmpty();
		}

		public boolean isInstalled(IShareableEntity se, IIdentity selectorId) {
			// Is this version installed at all?
			if (!shareableEntities.contains(se)) {
				return false;
			}
			// OK, but is the correct selector installed?
			Set selectors = shareableEntities.getSelectors(se);
			// The contains check above guarantees an entry exists, so getSelectors here does not
			// create one.
			if (selectors != null && selectors.contains(selectorId.getId())) {
				return true;
			}
			return false;
		}

		/** Return if this specific version of the SharableEntity is installed. */
		public boolean isInstalled(IShareableEntity se) {
			return shareableEntities.contains(se);
		}

		public Set getInstalledSelectors(IShareableEntity se) {
			// Converts the stored selector id strings into selector objects of the entity; the
			// lookup creates an empty entry when the entity is absent.
			return Util.toSelectors(se, shareableEntities.getSelectors(se));
		}

		/** Get the currently installed versions of all shareable entities */
		public IShareableEntity[] getInstalledShareableEntities() {
			List list = new ArrayList(100);
			addInstalledShareableEntities(list);
			IShareableEntity[] result = new IShareableEntity[list.size()];
			list.toArray(result);
			return result;
		}

		/**
		 * Adds only the highest version per id. Missing metadata throws IllegalStateException,
		 * which Purge.checkShareableEntities relies on.
		 */
		protected void addInstalledShareableEntities(List /* IShareableUnitOrShareableFile */list) {
			List ids = shareableEntities.getIds();
			for (Iterator i = ids.iterator(); i.hasNext();) {
				IIdentity id = (IIdentity) i.next();
				IShareableEntity se = getInstalledShareableEntity(id);
				if (se == null) {
					throw new IllegalStateException(NLS.bind(Messages.InstallRegistry_No_Metadata_Found_For_Installed_Shareable_Entity, id, shareableEntities.getLast(id)));
				}
				list.add(se);
			}
		}

		/** Get the currently installed version of one SharableEntity */
		public IShareableEntity getInstalledShareableEntity(IIdentity id) {
			// Returns null when nothing is recorded for the id; a recorded version with no
			// metadata also gives null here, without throwing.
			Version version = (Version) shareableEntities.getLast(id);
			return version == null ? null : InstallRegistry.getInstance().getInstalledShareableEntity(id, version);
		}

		/** Get the currently installed versions of one SharableEntity */
		public IShareableEntity[] getInstalledShareableEntities(IIdentity id) {
			// The results come from highest to lowest version. This uses the private lookup, so
			// missing metadata throws instead of leaving a null.
			Set versions = shareableEntities.getVersions(id);
			IShareableEntity[] result = new IShareableEntity[versions.size()];
			int n = 0;
			for (Iterator i = versions.iterator(); i.hasNext();) {
				Version version = (Version) i.next();
				result[n++] = getInstalledShareableEntity(id, version);
			}
			return result;
		}

		/** Get the SE that was previously installed as the specified version but was installed as part of a different
		 *  offering that is still installed, or null.
		 */
		public IShareableEntity getPrevInstalledVersion(IIdentity id, IIdentity refId) {
			// Versions are visited from highest to lowest, so the highest version still used by a
			// referent other than refId wins. For example, with 2.0 and 1.0 recorded and only 1.0
			// used by another offering, 1.0 is returned.
			Set versions = shareableEntities.getVersions(id);
			//look for an already-installed version of that SE that is still in use
			for (Iterator i = versions.iterator(); i.hasNext();) {
				Version version = (Version) i.next();
				if (entitiesInUse.hasOtherReferent(id, version, refId)) {
					return getInstalledShareableEntity(id, version);
				}
			}
			return null;
		}

		/** Get the InstallableUnits associated with this ShareableEntity by the currently installed configuration. */
		public IInstallableUnit[] getInstalledIUs(IShareableEntity se) {
			// Only shareable units expand to installable units; anything else yields an empty
			// array. The profile must be registered, or getProfile() is null.
			if (se instanceof IShareableUnit) {
				return SelectorExpander.expandIUs((IShareableUnit) se, getInstalledSelectors(se), getProfile().getAllData());
			}
			return new IInstallableUnit[0];
		}

		private IShareableEntity getInstalledShareableEntity(IIdentity id, Version version) {
			// Unlike the public one-argument lookup, this treats missing metadata as an
			// inconsistent state and throws.
			IShareableEntity se = InstallRegistry.getInstance().getInstalledShareableEntity(id, version);
			if (se == null) {
				throw new IllegalStateException(NLS.bind(Messages.InstallRegistry_No_Metadata_Found_For_Installed_Shareable_Entity, id, version));
			}
			return se;
		}

		/** Return true if the newSE doesn't break any existing dependencies.  
		 * Specifically, none of the existing usages of newSE (tracked in an EntityTracker) 
		 * would fail if newSE is added to this registry's SharableEntities.
		 * @param  newSE, must be non-null
		 * @return true iff the newSE is consistent with the existing usages.
		 */
		public boolean satisfiesUsages(IShareableEntity newSE, IIdentity excludeRef) {
			return entitiesInUse.satisfiesUsages(newSE, excludeRef);
		}

		public boolean hasOtherReferent(IShareableEntity se, IIdentity referentId) {
			// Checks only the entity's exact id and version.
			return entitiesInUse.hasOtherReferent(se.getIdentity(), se.getVersion(), referentId);
		}

		// ==============================================
		//        IMPLEMENTATION - FOR SIBLINGS
		// ==============================================

		protected IdVersionMap getShareableEntities() {
			return shareableEntities;
		}

		protected void emitXML(XMLWriter writer) {
			// Passing the tracker makes the map write "selector" children along with the usage
			// records for each version.
			shareableEntities.emitXML(writer, entitiesInUse);
		}

		protected void addAllInstalledShareableEntities(List list) {
			//Add every installed version of every SE in this registry
			for (Iterator i = shareableEntities.getIds().iterator(); i.hasNext();) {
				IIdentity id = (IIdentity) i.next();
				for (Iterator j = shareableEntities.getVersions(id).iterator(); j.hasNext();) {
					Version version = (Version) j.next();
					list.add(getInstalledShareableEntity(id, version));
				}
			}
		}

		void markEntityInstalled(IContent unit, Set selectorIds) {
			// An empty selector set records nothing, not even an empty entry for the unit.
			for (Iterator i = selectorIds.iterator(); i.hasNext();) {
				String selectorId = (String) i.next();
				shareableEntities.addSelector(unit, selectorId);
			}
		}

		void markEntityUsage(IIdentity id, Version version, IIdentity refId, Version refVersion, VersionRange tolerance) {
			// Unlike addEntityUsage, the caller supplies the referent's id, version and tolerance
			// directly.
			entitiesInUse.register(id, version, refId, refVersion, tolerance);
		}

		// ==============================================
		//       API - To support updating
		// ==============================================

		/** To support updating:
                   - add the new SEs with their selectors and usages
                   - add usages for the reused SEs
                   - mark uninstalled the SEs removed during this operation
		 */
		protected void markInstalled(IOfferingOrFix offeringOrFix, InstallationContextTree.ContextState contextState, ShareableEntityMap seMap) {
			// Removal runs last, so an entity listed both in the map and among the removed
			// entities ends up absent. Its usage, however, stays registered.
			for (Iterator i = seMap.getValues().iterator(); i.hasNext();) {
				ShareableEntityAndSelection seAndSel = (ShareableEntityAndSelection) i.next();
				markInstalled(contextState, offeringOrFix, seAndSel);
			}
			/* For the reused entities, just register the usage. We don't need
			 * to add them to the shareableEntities map or selectors */
			for (Iterator i = contextState.getReusedEntities().iterator(); i.hasNext();) {
				// Reused entities get a usage only, so their selectors stay as they were.
				IShareableEntity se = (IShareableEntity) i.next();
				addEntityUsage(contextState, se, offeringOrFix);
			}

			/* Mark uninstalled the SEs that were removed during this operation */
			for (Iterator i = contextState.getRemovedEntities().iterator(); i.hasNext();) {
				IShareableEntity entity = (IShareableEntity) i.next();
				// Drops the whole id/version entry, whatever selectors it still has. Its usages in
				// the tracker are not removed.
				markUninstalled(entity);
			}
		}

		/** To support updating:
                remove the selectors of the given SEs; an SE whose last selector
                is removed is dropped from shareableEntities.
		 */
		protected void markUninstalled(ShareableEntityMap seMap) {
			for (Iterator i = seMap.getValues().iterator(); i.hasNext();) {
				// Only selectors are removed here; usages stay until removeUsages runs for the
				// offering or fix.
				ShareableEntityAndSelection seAndSel = (ShareableEntityAndSelection) i.next();
				markUninstalled(seAndSel);
			}
		}

		protected void removeUsages(IOfferingOrFix offeringOrFix) {
			// The tracker reports back the id/versions it considers unused after removing this
			// content's usages, and each one is dropped from the entity map.
			List unused = entitiesInUse.removeUsages(offeringOrFix);
			for (Iterator i = unused.iterator(); i.hasNext();) {
				EntityTracker.IdVersion idVersion = (EntityTracker.IdVersion) i.next();
				shareableEntities.remove(idVersion.id, idVersion.version);
			}
		}

		// =============================
		//              IMPLEMENTATION
		// =============================

		private void markInstalled(InstallationContextTree.ContextState contextState, IOfferingOrFix offeringOrFix, ShareableEntityAndSelection seAndSel) {
			IShareableEntity se = seAndSel.getSE();
			for (Iterator i = seAndSel.getSelection().iterator(); i.hasNext();) {
				IContentSelector selector = (IContentSelector) i.next();
				// Selector id strings go into a sorted set, so a selector that is already recorded
				// is not duplicated.
				shareableEntities.addSelector(se, selector.getIdentity().getId());
			}
			addEntityUsage(contextState, se, offeringOrFix);
		}

		private void markUninstalled(ShareableEntityAndSelection seAndSel) {
			IShareableEntity se = seAndSel.getSE();
			for (Iterator i = seAndSel.getSelection().iterator(); i.hasNext();) {
				IContentSelector selector = (IContentSelector) i.next();
				// removeSelector drops the entity's version entry once its last selector is gone.
				shareableEntities.removeSelector(se, selector.getIdentity().getId());
			}
		}

		private void markUninstalled(IShareableEntity se) {
			shareableEntities.remove(se);
		}

		private void addEntityUsage(InstallationContextTree.ContextState contextState, IShareableEntity se, IOfferingOrFix offeringOrFix) {
			//For the assembly, use the exact version of the offering;
			//otherwise use the effective tolerance of the SE in its install context
			VersionRange tolerance = (se == offeringOrFix.getAssembly()) ? new VersionRange(se.getVersion().toString()) : contextState.getEffectiveTolerance(se);
			// When the context state gives no tolerance, no usage is recorded, and removeUsages
			// will never report this entity for this content.
			if (tolerance != null) {
				entitiesInUse.register(se, offeringOrFix, tolerance);
				log.debug("In {0} save usage {1} = {2}", registryId, se.getIdentity(), tolerance); //$NON-NLS-1$
			}
		}

		// ==============================================
		//               CHECK-METADATA
		// ==============================================

		/** Scan the usages in this install context and record those by the given offerings.  
		 * 
		 * @param offeringIds A list of installed offerings
		 * @param shareableEntityMap filled with SE id -> install context id -> list of offering ids
		 */
		protected void scanInstallContexts(List offeringIds, Map shareableEntityMap) {
			// Nested loops over id, version and offering. An offering that uses two versions of
			// one entity is appended twice to that context's list.
			for (Iterator i = entitiesInUse.getIds().iterator(); i.hasNext();) {
				IIdentity id = (IIdentity) i.next();
				for (Iterator j = entitiesInUse.getVersions(id).iterator(); j.hasNext();) {
					Version version = (Version) j.next();
					for (Iterator k = offeringIds.iterator(); k.hasNext();) {
						IIdentity offeringId = (IIdentity) k.next();
						if (entitiesInUse.isUsedBy(id, version, offeringId)) {
							Map contextMap = (Map) shareableEntityMap.get(id.getId());
							if (contextMap == null) {
								contextMap = new HashMap();
								shareableEntityMap.put(id.getId(), contextMap);
							}
							List offeringIdList = (List) contextMap.get(registryId);
							if (offeringIdList == null) {
								offeringIdList = new ArrayList();
								contextMap.put(registryId, offeringIdList);
							}

							offeringIdList.add(offeringId);
						}
					}
				}
			}
		}
	}

	// CONSTRUCTORS
	private InstallRegistry() {
		// Starts with an empty profile map and registry; open() later reads the stored state.
		profileRegistries = new HashMap();
		profileRegistry = new SimpleProfileRegistry();
	}

	public String toString() {
		// Reports the file location and the profile count once open has set a location.
		if (location == null) {
			return "uninitialized"; //$NON-NLS-1$
		}
		return new StringBuffer().append(location).append(": ").append(profileRegistries.size()).append(" profiles").toString(); //$NON-NLS-1$//$NON-NLS-2$
	}

	public Profile getProfile(String id) {
		return profileRegistry.getProfile(id);
	}

	public void addProfile(Profile profile) {
		profileRegistry.addProfile(profile);
	}

	public void removeProfile(Profile profile) {
		profileRegistry.removeProfile(profile);
	}

	/** Return a list of all Profiles. */
	public Profile[] getProfiles() {
		return profileRegistry.getProfiles();
	}

	public String getProperty(String key) {
		return profileRegistry.getProperty(key);
	}

	public void setProperty(String key, String value) {
		profileRegistry.setProperty(key, value);
	}

	public void removeProperty(String key) {
		profileRegistry.removeProperty(key);
	}

	/* Generate the XML file from the state
	 */
	private static class XML implements InstallRegistryXML {

		/**
		 * Marks the file with the formatted install-registry format version.
		 */
		public static XMLWriter.ProcessingInstruction getProcessingInstruction() {
			return new XMLWriter.ProcessingInstruction("installRegistry", MetaInfo.formatVersion(MetaInfo.INSTALL_REGISTRY_VERSION)); //$NON-NLS-1$
		}

		/**
		 * Writes the global properties and then each non-empty profile in turn. Each profile gets
		 * its attributes, installLocation, profile data, offering/fix/profile-level entity data,
		 * and then its install context tree.
		 */
		public static void write(XMLWriter writer) {
			InstallRegistry ir = InstallRegistry.getInstance();
			writer.start("installRegistry"); //$NON-NLS-1$

			writer.write(ir.profileRegistry.getProperties());

			for (Iterator i = ir.getProfileInstallRegistries().iterator(); i.hasNext();) {
				ProfileInstallRegistry registry = (ProfileInstallRegistry) i.next();
				if (!registry.isEmpty()) {
					writer.start("profile"); //$NON-NLS-1$
					Profile profile = registry.getProfile();
					// The Profile must be registered for every profile registry that has data; a
					// null profile would fail here.
					writer.attribute("id", profile.getProfileId()); //$NON-NLS-1$
					writer.attribute("kind", profile.getProfileKind()); //$NON-NLS-1$

					writer.writeProperty("installLocation", profile.getInstallLocation()); //$NON-NLS-1$
					
					writer.write(profile.getAllData());

					registry.emitXML(writer);

					InstallContext rootContext = profile.getRootContext();
					// A profile without a root context writes no installContext elements.
					if (rootContext != null) {
						write(writer, rootContext);
					}

					writer.end("profile"); //$NON-NLS-1$
				}
			}
			writer.end("installRegistry"); //$NON-NLS-1$
		}

		/**
		 * Writes the context's attributes, properties, adapters and registry data, then recurses
		 * into its subcontexts depth-first, so nested elements mirror the context tree.
		 */
		private static void write(XMLWriter writer, InstallContext installContext) {
			writer.start("installContext"); //$NON-NLS-1$
			writer.attribute("id", installContext.getId()); //$NON-NLS-1$
			writer.attribute("name", installContext.getName()); //$NON-NLS-1$
			writer.attribute("description", installContext.getDescription()); //$NON-NLS-1$
			writer.attribute("shareable", installContext.isShareable(), true); //$NON-NLS-1$
			writer.attribute("qualifiable", installContext.isQualifiable(), false); //$NON-NLS-1$

			InstallationContextScope scope = installContext.getScope();
			// The scope attribute is left out for NONE_SCOPE.
			if (scope != InstallationContextScope.NONE_SCOPE) {
				writer.attribute("scope", scope.getName()); //$NON-NLS-1$
			}

			writer.write(installContext.getLocalProperties());

			String[] adapterTypes = installContext.getAdaptorTypes();
			for (int i = 0; i < adapterTypes.length; i++) {
				writer.start("adapter"); //$NON-NLS-1$
				writer.attribute("type", adapterTypes[i]); //$NON-NLS-1$
				writer.end();
			}

			// The context's own registry writes its entity and usage data inside this element.
			installContext.getInstallRegistry().emitXML(writer);

			InstallContext[] subcontexts = installContext.getSubcontexts();
			for (int i = 0; i < subcontexts.length; i++) {
				write(writer, subcontexts[i]);
			}
			writer.end("installContext"); //$NON-NLS-1$
		}
	}

	/** Return the location of the install registry's primary storage file. */
	public File getLocation() {
		return this.location;
	}

	private File getLegacyLocation(String subdir) {
		// Requires open to have set the location. For example, /a/installRegistry.xml with
		// "metadata" gives /a/installRegistry/metadata, and /a/reg gives /a/reg.dir/metadata.
		String path = getLocation().getPath();
		if (path.endsWith(".xml")) { //$NON-NLS-1$
			path = path.substring(0, path.length() - ".xml".length()); //$NON-NLS-1$
		} else {
			path = path + ".dir"; //$NON-NLS-1$
		}
		return new File(path, subdir);
	}

	/** Get the install registry for the specified profile. If there is none yet,
	* create an empty registry for the profile id and keep it.
	* 
	* @param profile Profile to get/create an install registry for.
	* @return ProfileInstallRegistry the install registry for profile
	*/
	public ProfileInstallRegistry getProfileInstallRegistry(Profile profile) {
		// Creates and keeps an empty registry on first request, so callers never get null. An
		// empty registry is not written to XML.
		String profileId = profile.getProfileId();
		ProfileInstallRegistry result = (ProfileInstallRegistry) profileRegistries.get(profileId);
		if (result == null) {
			result = new ProfileInstallRegistry(profileId);
			profileRegistries.put(profileId, result);

		}
		return result;
	}

	// ================================
	//              LIFECYCLE
	// ================================

	public boolean isOpen() {
		// Openness depends only on the metadata repository, not on the location or on loaded data.
		return (metadataRepo != null);
	}

	public IRepository getRepository() {
		return metadataRepo;
	}

	/** Open a new or existing install registry file */
	public void open() throws IOException {
		// Uses the location configured on the Agent; open(File) instead puts installRegistry.xml
		// in the given directory.
		openFile(Agent.getInstance().getInstallRegistryLocation());
	}

	public void open(File dir) throws IOException {
		openFile(new File(dir, "installRegistry.xml")); //$NON-NLS-1$
	}

	private void openFile(File file) throws IOException {
		// Re-opening without close() is rejected; close() clears the repository and so allows it
		// again.
		if (isOpen()) {
			throw new InstallRegistryException(Messages.InstallRegistry_Install_Registry_Is_Already_Open);
		}

		location = file;
		if (location.isDirectory()) {
			throw new InstallRegistryException(NLS.bind(Messages.InstallRegistry_Install_Registry_Exists_And_Is_A_Directory, location));
		}

		// Creates the parent directories, then creates and deletes an empty file. This proves the
		// location can be written before anything is loaded, and leaves no file behind, so load()
		// starts empty.
		if (!location.exists()) {
			location.getParentFile().mkdirs();
			new FileOutputStream(location).close();
			location.delete();
		}

		File metadataDir = getLegacyLocation(METADATA_DIR);
		try {
			// A runtime failure is folded into the null check below, so both cases raise the same
			// InstallRegistryException.
			metadataRepo = StandardRepository.create(installedMetadata.getRepositoryGroup(), metadataDir);
		} catch (RuntimeException e) {/* metadataRepo stays null and is reported below */
		}
		if (metadataRepo == null) {
			throw new InstallRegistryException(NLS.bind(Messages.InstallRegistry_Failed_To_Create_Install_Registry_Repo, metadataDir));
		}
		metadataRepo.setOpen(true);

		// load() must come after the repository exists, because it detaches the repository when
		// parsing fails. checkMetadata then resolves the loaded entries through it.
		load();
		checkMetadata();
	}

	public void close() {
		// Detaches the repository from the cache group, so later lookups cannot see it. The
		// profile state and location are kept.
		installedMetadata.getRepositoryGroup().removeRepository(metadataRepo);
		metadataRepo = null;
		// A registry with no installed data leaves no files behind.
		if (isEmpty()) {
			purge();
		}
	}

	/** Delete the primary file, the publication and the metadata directory */
	public void purge() {
		// Deletes the XML file, the publication and, recursively, the whole legacy directory that
		// contains the metadata repository.
		getLocation().delete();
		InstallPublication.getPublicationLocation(this).delete();
		FileUtil.rm_r(getLegacyLocation(""), true); //$NON-NLS-1$
	}

	/** Return a List of the registries for every profile in this registry. */
	public Collection/* ProfileInstallRegistry */getProfileInstallRegistries() {
		// A live view of the profile map values.
		return profileRegistries.values();
	}

	/** Return true iff the installation data for all profiles are empty. */
	public boolean isEmpty() {
		// True also when there are no profiles at all.
		for (Iterator i = getProfileInstallRegistries().iterator(); i.hasNext();) {
			ProfileInstallRegistry registry = (ProfileInstallRegistry) i.next();
			if (!registry.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Purge metadata that is no longer referenced by the installation state.
	 * The metadata cache is only marked dirty.
	 **/
	public void purgeMetadata() throws IOException {
		// Mark and sweep: the Purge object collects what is needed, then deletes the rest from the
		// metadata repository.
		new Purge().purge();
	}

	public void saveMetadata(IOfferingOrFix offeringOrFix, IProgressMonitor monitor) throws IOException {
		// Openness is checked only by an assert; when assertions are disabled, metadataRepo may be
		// null here.
		assert isOpen() : "InstallRegistry is not open"; //$NON-NLS-1$

		plog.start(plog.debug("Save offering or fix {0} {1}", offeringOrFix.getIdentity(), offeringOrFix.getVersion())); //$NON-NLS-1$
		monitor.beginTask(null, 1);
		monitor.subTask(Messages.InstallRegistry_Saving_Offering_Metadata);
		IContent added = metadataRepo.addContent(offeringOrFix);
		// When the content comes back as an offering, its update-offering state is cleared in the
		// internal repository.
		if (added instanceof IOffering) {
			metadataRepo.unsetUpdateOffering((IOffering) added);
		}
		monitor.done();
		plog.stop();
	}

	private void saveOfferingMetadata(IIdentity id, Version version) throws IOException {
		assert isOpen() : "InstallRegistry is not open"; //$NON-NLS-1$

		plog.start(plog.debug("Save offering {0} {1}", id, version)); //$NON-NLS-1$
		// Copies from the default repository group only when the internal repository lacks the
		// id/version, so repeated commits do not add it again.
		if (UpdateOfferingUtils.findOfferingOrUpdate(metadataRepo, id, version, new NullProgressMonitor()) == null) {
			IOffering offering = UpdateOfferingUtils.findOfferingOrUpdate(RepositoryGroup.getDefault(), id, version, new NullProgressMonitor());
			metadataRepo.addContent(offering);
			log.debug("Added to internal repository: {0}", offering); //$NON-NLS-1$
		}
		plog.stop();
	}

	private void saveFixMetadata(IIdentity id, Version version) throws IOException {
		assert isOpen() : "InstallRegistry is not open"; //$NON-NLS-1$

		plog.start(plog.debug("Save offering {0} {1}", id, version)); //$NON-NLS-1$
		// Same copy-if-absent rule as for offerings, using a direct fix lookup.
		if (metadataRepo.findFix(id, version, null) == null) {
			IFix fix = RepositoryGroup.getDefault().findFix(id, version, null);
			metadataRepo.addContent(fix);
			log.debug("Added to internal repository {0}", fix); //$NON-NLS-1$
		}
		plog.stop();
	}

	/* Load the install registry state from the file
	 */
	private void load() throws IOException {
		// State is reset before parsing, so a missing file leaves an empty registry rather than
		// stale data.
		this.profileRegistries = new HashMap();
		this.profileRegistry = new SimpleProfileRegistry();

		File xmlFile = getLocation();
		if (xmlFile.exists()) {
			try {
				InstallRegistryParser parser = new InstallRegistryParser(AgentActivator.getDefault().getContext());
				plog.start(plog.debug("Parsing {0}", xmlFile)); //$NON-NLS-1$
				parser.parse(xmlFile);
				plog.stop();

				// A parse status that is not OK becomes an IOException and goes through the
				// cleanup below.
				if (!parser.getStatus().isOK()) {
					throw new IOException(parser.getStatus().getMessage());
				}
			} catch (IOException e) {
				// On failure the repository is detached and cleared, so the registry reads as
				// closed and open can be tried again.
				installedMetadata.getRepositoryGroup().removeRepository(metadataRepo);
				this.metadataRepo = null;
				throw e;
			}
		}
	}

	private void checkMetadata() {
		// Metadata checks run only at debug level, and failures are logged rather than thrown, so
		// opening and saving never fail on missing metadata.
		if (log.isDebugLoggable()) {
			for (Iterator i = getProfileInstallRegistries().iterator(); i.hasNext();) {
				ProfileInstallRegistry registry = (ProfileInstallRegistry) i.next();
				try {
					registry.checkMetadata();
				} catch (Exception e) {
					log.debug("Check metadata failed: {0}", e.getMessage()); //$NON-NLS-1$
				}
			}
		}
	}

	public Collection findInstalledShareableEntityContainers(IIdentity seId, VersionRange tolerance, IProgressMonitor monitor) {
		assert isOpen() : "InstallRegistry is not open"; //$NON-NLS-1$
		// Searches only the installed-metadata cache, not remote repositories.
		return installedMetadata.findShareableEntityContainers(seId, tolerance, monitor);
	}

	IOfferingOrFix getInstalledOfferingOrFix(IIdentity id, Version version) {
		assert isOpen() : "InstallRegistry is not open"; //$NON-NLS-1$
		// A null version, as getLast returns for an unknown id, yields null without a lookup.
		return version == null ? null : installedMetadata.findOfferingOrFix(id, version, null);
	}

	private IShareableEntity getInstalledShareableEntity(IIdentity id, Version version) {
		assert isOpen() : "InstallRegistry is not open"; //$NON-NLS-1$
		return installedMetadata.findShareableEntity(id, version, null);
	}

	// ================================
	//                SAVE
	// ================================

	/* Save the install registry state to the file
	 */
	public void saveXML() throws IOException {
		checkMetadata();

		final File xmlFile = getLocation();
		plog.start(plog.debug("Saving {0}", xmlFile)); //$NON-NLS-1$
		// An empty registry deletes its file instead of writing one. A delete that silently fails
		// is caught by the exists check.
		if (isEmpty()) {
			xmlFile.delete();
			if (xmlFile.exists()) {
				throw new IOException(NLS.bind(Messages.InstallRegistry_Failed_To_Delete_Install_Registry, xmlFile));
			}
		} else {
			new FileUtil.SafeUpdate(xmlFile) {
				public void write(java.io.FileOutputStream os) throws java.io.IOException {
					XMLWriter writer = new XMLWriter(os, XML.getProcessingInstruction());
					XML.write(writer);
					writer.flush();
					// Flushes the writer and then forces the bytes to disk before closing.
					os.getFD().sync();
					writer.close();
				}
			}.write();
		}
		// The publication is regenerated on every save, including when the file was deleted.
		new InstallPublication(this, profileRegistry).publish();
		plog.stop();
	}

	private class Purge {
		/**
		 * Holds every id/version that must survive; the stored values are null because only key
		 * membership matters.
		 */
		private IdVersionMap needed = new IdVersionMap("needed"); //$NON-NLS-1$

		public void purge() throws IOException {
			// Marks every offering and fix version in each profile, plus one container for each
			// profile-level and context-level entity version, before anything is deleted.
			for (Iterator i = getProfileInstallRegistries().iterator(); i.hasNext();) {
				ProfileInstallRegistry registry = (ProfileInstallRegistry) i.next();
				markNeeded(registry.getOfferings());
				markNeeded(registry.getFixes());
				markNeededContainersOf(registry.getShareableEntities());
				Collection contextRegistries = registry.getContextInstallRegistries();
				for (Iterator j = contextRegistries.iterator(); j.hasNext();) {
					ContextInstallRegistry cr = (ContextInstallRegistry) j.next();
					markNeededContainersOf(cr.getShareableEntities());
				}
			}
			// Sweeps offerings together with their updates, then fixes. Anything not marked is
			// deleted from the internal repository.
			removeUnneeded(UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(metadataRepo, true, new NullProgressMonitor()));
			removeUnneeded(metadataRepo.getAllFixes(null));
			// The cache is only marked dirty, so it refreshes its view of the repository later.
			installedMetadata.markDirty();
			// Ensures each profile's installed entities still resolve after the sweep, and turns a
			// missing one into an InstallRegistryException.
			checkShareableEntities();
		}

		private void markNeeded(IdVersionMap map) {
			// Every recorded version counts, not only the highest.
			for (Iterator j = map.getIds().iterator(); j.hasNext();) {
				IIdentity id = (IIdentity) j.next();
				for (Iterator k = map.getVersions(id).iterator(); k.hasNext();) {
					Version version = (Version) k.next();
					needed.add(id, version, null);
				}
			}
		}

		private void markNeededContainersOf(IdVersionMap map) {
			for (Iterator j = map.getIds().iterator(); j.hasNext();) {
				IIdentity id = (IIdentity) j.next();
				for (Iterator k = map.getVersions(id).iterator(); k.hasNext();) {
					Version version = (Version) k.next();
					// An entity version can sit in several containers. If any of them is already
					// needed, nothing is added; otherwise the last offering or fix container in
					// iteration order is marked. For example, containers [F1, O2] with neither
					// needed mark O2.
					Collection containers = installedMetadata.findShareableEntityContainers(id, version, null);
					IOfferingOrFix container = null;
					for (Iterator it = containers.iterator(); it.hasNext();) {
						Object obj = it.next();
						if (obj instanceof IOfferingOrFix) {
							container = (IOfferingOrFix) obj;
							if (needed.contains(container)) {
								container = null;
								break;
							}
						}
					}
					if (container != null) {
						needed.add(container.getIdentity(), container.getVersion(), null);
					}
				}
			}
		}

		private void removeUnneeded(List units) throws IOException {
			for (Iterator i = units.iterator(); i.hasNext();) {
				IContent unit = (IContent) i.next();
				// Membership compares identity and version only.
				if (!needed.contains(unit)) {
					metadataRepo.deleteContent(unit);
				}
			}
		}

		private void checkShareableEntities() throws InstallRegistryException {
			for (Iterator i = getProfileInstallRegistries().iterator(); i.hasNext();) {
				ProfileInstallRegistry registry = (ProfileInstallRegistry) i.next();
				try {
					registry.getInstalledShareableEntities();
				} catch (IllegalStateException e) {
					throw new InstallRegistryException(e.getMessage());
				}
			}
		}
	}

	/**
	 * Two-level map from id, sorted by id string, to versions in decreasing order, each with a
	 * VersionData.
	 */
	private static class IdVersionMap {
		private static final Comparator STRING_COMPARATOR = new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((String)o1).compareTo((String)o2);
			}
		};
		
		/**
		 * Ids are keyed on their id string alone, so two identities with the same id string share
		 * one entry.
		 */
		private static final Comparator ID_COMPARATOR = new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((IIdentity)o1).getId().compareTo(((IIdentity)o2).getId());
			}
		};
		
		private static final Comparator REVERSE_COMPARATOR = new ReverseComparator();
		private final String elementName;

		private static class VersionData {
			/**
			 * A sorted set of selector ids; offerings and fixes store feature ids here.
			 */
			public Set/*String*/ selectors = new TreeSet(STRING_COMPARATOR);
			/**
			 * Starts as the shared immutable empty map, and setPredefineds replaces it as a whole.
			 */
			public Map/*String, List<IPredefinedSelectorOption>*/ predefineds = Collections.EMPTY_MAP;
			/**
			 * When null, no repoInfo attribute is written.
			 */
			public String repoInfo = null;
			
			public String toString() {
				String result = selectors.toString();
				if (!predefineds.isEmpty()) {
					result += "," + predefineds.toString(); //$NON-NLS-1$
				}
				return result;
			}
		}
		
		private Map/*IIdentity, SortedMap<Version, VersionData>*/ data = new TreeMap(ID_COMPARATOR);

				
		public IdVersionMap(String elementName) {
			this.elementName = elementName;
		}
		
		public String toString() {
			StringBuffer result = new StringBuffer();
			result.append(elementName).append(" map"); //$NON-NLS-1$
			List ids = getIds();
			if (ids.size() != 0) {
				for (Iterator i = ids.iterator(); i.hasNext();) {
					IIdentity id = (IIdentity) i.next();
					result.append("\n  ").append(id).append(':');  //$NON-NLS-1$
					for (Iterator j = getVersions(id).iterator(); j.hasNext();) {
						Version version = (Version) j.next();
						result.append(' ').append(version);
						result.append('=').append(getVersionData(id, version));
					}
				}
			} else {
				result.append("\n  <none>"); //$NON-NLS-1$
			}
			return result.toString();
		}
		 
		
		
		/**
		 * Counts ids, including those left with empty version maps by lookups, so it can exceed
		 * getIds().size().
		 */
		public int size() {
			return data.size();
		}

		/** return true if all lists are empty */
		public boolean isEmpty() {
			// Ids whose version maps are empty are ignored.
			for (Iterator i = data.values().iterator(); i.hasNext();) {
				Map map = (Map) i.next();
				if (!map.isEmpty()) {
					return false;
				}
			}
			return true;
		}

		public void add(IIdentity id, Version version, VersionData v) {
			// v may be null, as Purge passes; contains checks only the key. Accessors that use
			// getVersionData then find the null and replace it with a new VersionData.
			getMap(id).put(version, v);
		}

		/** Return true if the id/version identifies a member in this set. */
		public boolean contains(IContent unit) {
			return contains(unit.getIdentity(), unit.getVersion());
		}

		/** Return true if the id/version identifies a member in this set. */
		private boolean contains(IIdentity id, Version version) {
			Map innerMap = (Map) data.get(id);
			if (innerMap != null) {
				if (innerMap.containsKey(version)) {
					return true;
				}
			}
			return false;
		}

		public void remove(IContent unit) {
			remove(unit.getIdentity(), unit.getVersion());
		}

		public void remove(IIdentity id, Version version) {
			// getMap creates a map for an unknown id, but the emptiness check removes it again, so
			// removing an absent entry leaves no trace.
			Map map = getMap(id);
			map.remove(version);
			if (map.isEmpty()) {
				data.remove(id);
			}
		}

		public void emitXML(XMLWriter writer, EntityTracker entitiesInUse) {
			// A null tracker means offerings or fixes, written with "feature" children; otherwise
			// "selector" children are written together with the usage records.
			String selectorOrFeature = entitiesInUse == null ? "feature" : "selector"; //$NON-NLS-1$ //$NON-NLS-2$
			for (Iterator i = getIds().iterator(); i.hasNext();) {
				IIdentity id = (IIdentity) i.next();
				writer.start(elementName);
				writer.attribute("id", id); //$NON-NLS-1$
				for (Iterator j = getVersions(id).iterator(); j.hasNext();) {
					Version version = (Version) j.next();
					writer.start("version"); //$NON-NLS-1$
					writer.attribute("value", version.toString()); //$NON-NLS-1$
					VersionData v = getVersionData(id, version);
					if (v.repoInfo != null) {
						writer.attribute("repoInfo", v.repoInfo); //$NON-NLS-1$
					}
					for (Iterator k = v.selectors.iterator(); k.hasNext();) {
						String selectorId = (String)k.next();
						writer.start(selectorOrFeature);
						writer.attribute("id", selectorId); //$NON-NLS-1$
						writer.end();
					}
					for (Iterator l = v.predefineds.entrySet().iterator(); l.hasNext();) {  
						Map.Entry entry = (Map.Entry) l.next();
						writer.start("predefined"); //$NON-NLS-1$
						writer.attribute("key", entry.getKey()); //$NON-NLS-1$
						// Serialized through the parser's own routine, so the written value can be
						// read back by it.
						writer.attribute("value", InstallRegistryParser.serializePredefineds(entry.getValue())); //$NON-NLS-1$
						writer.end();
					}
					if (entitiesInUse != null) {
						entitiesInUse.emitXML(writer, id, version);
					}
					writer.end("version"); //$NON-NLS-1$
				}
				writer.end(elementName);
			}

			// Usages whose id/version is no longer in the map are still written, as version
			// elements with only usage data, so they survive a save and reload.
			if (entitiesInUse != null) {
				for (Iterator i = entitiesInUse.getIds().iterator(); i.hasNext();) {
					IIdentity id = (IIdentity) i.next();
					boolean startedElement = false;
					for (Iterator j = entitiesInUse.getVersions(id).iterator(); j.hasNext();) {
						Version version = (Version) j.next();
						if (!contains(id, version)) {
							if (!startedElement) {
								writer.start(elementName);
								writer.attribute("id", id); //$NON-NLS-1$
								startedElement = true;
							}
							writer.start("version"); //$NON-NLS-1$
							writer.attribute("value", version.toString()); //$NON-NLS-1$
							entitiesInUse.emitXML(writer, id, version);
							writer.end();
						}
					}
					if (startedElement) {
						writer.end(elementName);
					}
				}
			}
		}

		/**
		 * Creates and stores an empty, reverse-ordered map for an unknown id. Read-only calls such
		 * as getLast and getVersions therefore leave entries behind, which getIds and isEmpty
		 * skip.
		 */
		private SortedMap getMap(IIdentity id) {
			SortedMap result = (SortedMap) data.get(id);
			if (result == null) {
				result = new TreeMap(REVERSE_COMPARATOR);
				data.put(id, result);
			}
			return result;
		}
		
		private VersionData getVersionData(IContent unit) {
			return getVersionData(unit.getIdentity(), unit.getVersion());
		}
		
		/**
		 * Creates and stores an empty VersionData when none exists, so every accessor built on it
		 * records the id/version, and contains() is true afterwards.
		 */
		private VersionData getVersionData(IIdentity id, Version version) {
			Map map = getMap(id);
			VersionData result = (VersionData) map.get(version);
			if (result == null) {
				result = new VersionData();
				map.put(version, result);
			}
			return result;
		}
		
		public void addSelector(IContent unit, String selectorId) {
			getVersionData(unit).selectors.add(selectorId);
		}

		public void addFeature(IContent offeringOrFix, String featureId) {
			// Features share the selector set, so offerings and fixes store feature ids where
			// entities store selector ids.
			addSelector(offeringOrFix, featureId);
		}
		
		public void setPredefineds(IContent unit, Map predefineds) {
			getVersionData(unit).predefineds = predefineds;
		}
		
		public void setRepositoryInfo(IContent unit, String repoInfo) {
			getVersionData(unit).repoInfo = repoInfo;
		}
		
		public void removeSelector(IContent unit, String selectorId) {
			// Calling this for an absent unit creates an entry and then removes it at once, since
			// its selector set is empty.
			VersionData v = getVersionData(unit);
			v.selectors.remove(selectorId);
			if (v.selectors.isEmpty()) {
				remove(unit);
			}
		}

		public void removeFeature(IOfferingOrFix offeringOrFix, String featureId) {
			removeSelector(offeringOrFix, featureId);
		}

		/** return an unmodifiable Set of Strings.*/
		public Set getSelectors(IShareableEntity entity) {
			// An unmodifiable view of the live set; creates an empty entry when the entity is
			// absent.
			return Collections.unmodifiableSet(getVersionData(entity).selectors);
		}

		/** return an unmodifiable Set of Strings.*/
		public Set getFeatures(IOffering offering) {
			return Collections.unmodifiableSet(getVersionData(offering).selectors);
		}
		
		public String getRepositoryInfo(IOfferingOrFix offeringOrFix) {
			return getVersionData(offeringOrFix).repoInfo;
		}

		/* return the predefined selectors of the offering or fix. */
		public Map getPredefinedSelectors(IContent offeringOrFix) {
			return getVersionData(offeringOrFix).predefineds;
		}
		
		/**
		 * Only ids with at least one version are returned, in id-string order.
		 */
		public List getIds() {
			Set entrySet = data.entrySet(); 
			List result = new ArrayList(entrySet.size());
			for (Iterator i = entrySet.iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				IIdentity id = (IIdentity) entry.getKey();
				Map map = (Map) entry.getValue();
				if (map.size() > 0) {
					result.add(id);
				}
			}
			return result;
		}

		/** The returned set is ordered by decreasing version. */
		public Set getVersions(IIdentity id) {
			return getMap(id).keySet();
		}

		public Version getLast(IIdentity id) {
			SortedMap map = getMap(id);
			// Returns null for an unknown id. Otherwise firstKey is the highest version, because
			// the map is ordered in reverse.
			if (map.size() == 0) {
				return null;
			}
			return (Version) map.firstKey();
		}
	}

	/**
	 * Extends IOException, so callers that declare or catch IOException also handle registry
	 * inconsistencies.
	 */
	private static class InstallRegistryException extends IOException {
		public InstallRegistryException(String message) {
			super(message);
		}
	}
}
