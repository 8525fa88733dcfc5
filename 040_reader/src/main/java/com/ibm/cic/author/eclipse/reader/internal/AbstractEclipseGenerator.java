/*
 * Collects the offerings, assemblies, shareable units (SUs) and installable units (IUs) built
 * while reading Eclipse content, links them to one another, and writes them to a metadata
 * repository. A caller first runs one of the initialize methods, which clear all state and can
 * preload SUs and assemblies from existing and history repositories. Subclasses then create units
 * through the create methods and add them to the processed sets. resolve merges patch and NLS SUs
 * into their host SUs, turns Reference entries into unit objects and adds a main offering.
 * writeMetadata and validateMetadata then read those sets through the Install that getInstall
 * builds once and caches.
 */
package com.ibm.cic.author.eclipse.reader.internal;

import com.ibm.cic.author.eclipse.reader.IEclipseReader;
import com.ibm.cic.author.eclipse.reader.IMVersionCompatibility;
import com.ibm.cic.author.eclipse.reader.IMetadataGenerator;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.author.eclipse.reader.model.InputModel;
import com.ibm.cic.author.eclipse.reader.proxy.content.AbstractInstallableUnit;
import com.ibm.cic.author.eclipse.reader.proxy.content.Assembly;
import com.ibm.cic.author.eclipse.reader.proxy.content.BaseContent;
import com.ibm.cic.author.eclipse.reader.proxy.content.BundleInfo;
import com.ibm.cic.author.eclipse.reader.proxy.content.ContentSelector;
import com.ibm.cic.author.eclipse.reader.proxy.content.ContentSet;
import com.ibm.cic.author.eclipse.reader.proxy.content.ContentVersionedIdentifier;
import com.ibm.cic.author.eclipse.reader.proxy.content.EclipseInstallableUnit;
import com.ibm.cic.author.eclipse.reader.proxy.content.IncludedFeatureVersionedIdentifier;
import com.ibm.cic.author.eclipse.reader.proxy.content.NativeInstallableUnit;
import com.ibm.cic.author.eclipse.reader.proxy.content.Offering;
import com.ibm.cic.author.eclipse.reader.proxy.content.Reference;
import com.ibm.cic.author.eclipse.reader.proxy.content.ShareableUnit;
import com.ibm.cic.author.eclipse.reader.util.NLSUtil;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.ISelectionExpressionFactory;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.validation.ValidationService;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.eclipseAdapterData.EclipseAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.common.eclipseAdapterData.EclipseBundleData;
import com.ibm.cic.common.eclipseAdapterData.EclipseFeatureData;
import com.ibm.cic.common.eclipseAdapterData.EclipseSetPropertyData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Abstract base for Eclipse metadata generators: it keeps the processed sets and name maps that
 * subclasses fill, and inherits log from LogUtil for all reporting.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractEclipseGenerator extends LogUtil implements IMetadataGenerator, IEclipseReader,
        IMVersionCompatibility {

    /**
     * createBundleIU gives the bundle with this id the ACTIVE state and start level -1, whatever
     * config.ini says.
     */
    protected static final String PI_OSGI = "org.eclipse.osgi"; //$NON-NLS-1$
    protected final static String EXTENSION_OFFERING = ".offering"; //$NON-NLS-1$
    protected final static String EXTENSION_ASSEMBLY = ".assembly"; //$NON-NLS-1$
    protected final static String EXTENSION_SU = ".su"; //$NON-NLS-1$

    /* all the stuff called on this generator */
    public ContentSet processedOfferings = new ContentSet();
    /**
     * Assemblies produced by this run; resolve replaces the Reference entries in each assembly's
     * includedSUs and includedAssemblies with the unit objects found here.
     */
    public ContentSet processedAssemblies = new ContentSet();
    /**
     * Holds EclipseInstallableUnit and NativeInstallableUnit objects; both getIU methods look only
     * at the EclipseInstallableUnit entries.
     */
    public ContentSet processedIUs = new ContentSet();
    /**
     * SUs produced by this run; processPatches and processNLSSUs merge patch and NLS SUs into
     * their host SU and then remove them from this set.
     */
    public ContentSet processedSUs = new ContentSet();

    // everything currently in the repository
    public ContentSet repositorySUs = new ContentSet();
    /**
     * Filled only by initialize(IRepository[], IProgressMonitor); every initialize variant clears
     * it first.
     */
    public ContentSet repositoryAssemblies = new ContentSet();

    // everything in the history repository
    public ContentSet historyIUs = new ContentSet();
    /**
     * Filled only by the three-argument initialize; historyIUs is the flattened list of the IUs in
     * these SUs.
     */
    public ContentSet historySUs = new ContentSet();
    public ContentSet historyAssemblies = new ContentSet();

    /**
     * When true, writeMetadata writes nothing and validateMetadata returns OK at once; the
     * two-argument constructor also turns off artifact copying and overwriting.
     */
    public boolean analyzeOnly = false;
    /**
     * Null means no limit: isCompatible then returns true for any threshold, so every
     * version-dependent field is written.
     */
    public Version imCompatibleVersion = null;
    public boolean copyArtifacts = true;
    public boolean overwriteExistingArtifacts = true;

    /**
     * Cache built on first use by getInstall from the processed sets; it is not rebuilt when the
     * sets change afterwards, only reset by initialize.
     */
    private Install install;

    /**
     * Maps a bundle id to the BundleInfo read from config.ini; createBundleIU takes the start
     * level and start flag from here.
     */
    protected Map configIniBundles = new HashMap();
    /**
     * When true, createIU passes ids through getId, so a feature IU (kind 3) gets its SU-style
     * name instead of its raw id.
     */
    protected boolean featureNameExtension = true;
    /**
     * initialize resets this to its defaults; it decides whether a unit that cannot be found is
     * logged, so content for other platforms does not produce errors.
     */
    protected SupportedPlatforms supportedPlatforms = new SupportedPlatforms();

    /**
     * Read lazily by getInputModel; its chmod, symlink and cleanup entries become native IUs in
     * processInputXMLFiles.
     */
    protected File inputXMLFile;
    private InputModel inputModel = null;
    /**
     * Guarded by lockMonitor; TRUE while a caller holds the generator between lock and unlock.
     */
    private Boolean inUse = new Boolean(false);
    private final Object lockMonitor = new Object();

    /**
     * Maps a raw feature id to its SU id. addToFeatureNames stores id->id to mark a feature whose
     * name is not yet assigned, getFeatureId replaces those with ".feature" names, and
     * stripFeatureExtension looks up the reverse direction.
     */
    protected Map featureNamesMap = new HashMap();
    /**
     * Maps a plugin id to a String[] of the feature names that contain it; mapPluginToFeature
     * keeps each array free of duplicates.
     */
    protected Map pluginToFeaturesMap = new HashMap();
    /**
     * Maps the id of each NLS SU merged by processNLSSUs to the id of the host SU it was merged
     * into.
     */
    public Map mergedSUsMap = new HashMap();
    protected RepositoryGroup repositoryGroup; //the repository group used to resolve the generated metadata
    
    /**
     * Goes through the plugin singleton, so the plugin must be active when this runs.
     */
    protected static void trace(String line) {
    	EclipseReaderPlugin.getDefault().getTrace().println(line);
    }

    /**
     * Create a cumulative generator (analysis and generation)
     */
    public AbstractEclipseGenerator(RepositoryGroup repositoryGroup) {
        // initialize runs before the fields are set so that the static defaults and cleared sets
        // are in place; this constructor always builds a full generator that copies and overwrites
        // artifacts with no version limit.
        initialize();
        this.analyzeOnly = false;
        this.copyArtifacts = true;
        this.overwriteExistingArtifacts = true;
        this.imCompatibleVersion = null;
        this.repositoryGroup = repositoryGroup;
    }

    /**
     * Analyze mode turns off artifact copying and overwriting together. A non-null version string
     * is parsed by the OSGi Version class, which throws IllegalArgumentException on a malformed
     * value; null leaves the compatibility check open.
     */
    public AbstractEclipseGenerator(boolean analyzeOnly, String inCompatibleVersion, RepositoryGroup repositoryGroup) {
        initialize();
        if (analyzeOnly) {
            this.analyzeOnly = true;
            this.copyArtifacts = false;
            this.overwriteExistingArtifacts = false;
        } else {
            this.analyzeOnly = false;
            this.copyArtifacts = true;
            this.overwriteExistingArtifacts = true;
        }
        if (inCompatibleVersion == null) {
            this.imCompatibleVersion = null;
        } else {
            this.imCompatibleVersion = new Version(inCompatibleVersion);
        }
    	this.repositoryGroup = repositoryGroup;
    }

    /**
     * Resets every processed, repository and history set, the three name maps, the cached Install
     * and InputModel, and also static state shared through BaseContent and Offering. A new
     * generation must start here, since getInstall and getInputModel otherwise return results
     * cached from earlier input.
     */
    public void initialize() {
        processedIUs.clear();
        processedSUs.clear();
        processedAssemblies.clear();
        processedOfferings.clear();

        repositorySUs.clear();
        repositoryAssemblies.clear();

        historyIUs.clear();
        historySUs.clear();
        historyAssemblies.clear();
        featureNamesMap.clear();
        pluginToFeaturesMap.clear();
        mergedSUsMap.clear();

        BaseContent.clearCreated();
        Offering.setMinimumEclipseIDEPlatformVersionDefault();
        supportedPlatforms.setDefault();
        inputModel = null;
        install = null;
    }

    /**
     * Same as the two-argument form without progress reporting.
     */
    public void initialize(IRepository[] repositories) {
        initialize(repositories, new NullProgressMonitor());
    }

    /**
     * Clears all state, then adds the SUs and assemblies of each repository in array order. With a
     * null array the method returns right after clearing, without starting or ending the monitor.
     */
    public void initialize(IRepository[] repositories, IProgressMonitor monitor) {
        initialize();
        if (repositories == null) {
            return;
        }
        // Two units of work per repository: one for its SUs and one for its assemblies.
        monitor.beginTask("", 2 * repositories.length); //$NON-NLS-1$
        // Cancelling stops the loading between repositories; the mapping pass below still runs
        // over whatever was loaded so far.
        for (int i = 0; !monitor.isCanceled() && i < repositories.length; i++) {
            repositorySUs.addAll(repositories[i].getAllSus(new SubProgressMonitor(monitor, 1)));
            monitor.worked(1);
            repositoryAssemblies.addAll(repositories[i].getAllAssemblies(new SubProgressMonitor(monitor, 1)));
            monitor.worked(1);
        }

        IShareableUnit su;
        Iterator iter = repositorySUs.iterator();
        // Records, for each bundle IU of a loaded SU, which feature contains it, so
        // getFeaturesIncludingPlugin also answers for content already in the repositories. Only
        // IUs with adapter id "eclipse" whose last adapter data is EclipseBundleData count.
        while (iter.hasNext()) {
            su = (IShareableUnit) iter.next();
            Iterator itr = su.getInstallableUnits().iterator();
            while (itr.hasNext()) {
                IInstallableUnit iu = (IInstallableUnit) itr.next();
                if (iu.getAdapterId().equals("eclipse")) {
                    EclipseAdapterData data = (EclipseAdapterData) iu.getAdapterData();
                    Object obj = data.getLastData();
                    if (obj instanceof EclipseBundleData) {
                        String iuID = ((EclipseBundleData) obj).getId();
                        // The SU name is reduced to its feature name, for example "x.feature"
                        // becomes "x" unless featureNamesMap lists another key for that name.
                        mapPluginToFeature(iuID, stripFeatureExtension(su.getName()));
                    }
                }
            }
        }
        monitor.done();
    }

    /**
     * Three units of work: one for the normal repositories and one each for the SUs and assemblies
     * of the history repository, which is skipped when it is null or the monitor was cancelled.
     */
    public void initialize(IRepository historyRepository, IRepository[] repositories, IProgressMonitor monitor) {
        monitor.beginTask("", 3); //$NON-NLS-1$
        // This call clears the history sets as well, so the history content must be loaded after
        // it, as done here.
        initialize(repositories, new SubProgressMonitor(monitor, 1));
        monitor.worked(1);

        if (!monitor.isCanceled() && historyRepository != null) {
            historySUs.addAll(historyRepository.getAllSus(new SubProgressMonitor(monitor, 1)));
            monitor.worked(1);
            historyAssemblies.addAll(historyRepository.getAllAssemblies(new SubProgressMonitor(monitor, 1)));
            monitor.worked(1);

            IShareableUnit su;
            Iterator iter = historySUs.iterator();
            while (iter.hasNext()) {
                su = (IShareableUnit) iter.next();
                // Flattens the IUs of every history SU into one set.
                historyIUs.addAll(su.getInstallableUnits());
            }
        }
        monitor.done();
    }

    /**
     * Builds "<id>_<version>", with ".jar" appended for jars; for example ("a", "1.0", true) gives
     * "a_1.0.jar". A null id becomes the text "null".
     */
    protected String constructDefaultFileName(String id, String version, boolean isJar) {
        if (isJar) {
            return new StringBuilder(String.valueOf(id)).append('_').append(version).append(".jar").toString();
        } else {
        	return new StringBuilder(String.valueOf(id)).append('_').append(version).toString();
        }
    }

    /**
     * Returns the last path segment up to its first underscore, for example "plugins/a_1.0.jar"
     * gives "a". A segment with no underscore makes substring(0, -1) throw
     * StringIndexOutOfBoundsException, and an id that contains an underscore is cut at that
     * underscore.
     */
    protected String parseLocationForId(String location) {
        String segment = new Path(location).lastSegment();
        return new Path(location).lastSegment().substring(0, segment.indexOf('_'));
    }

    /**
     * Everything after the first underscore of the last segment, so "a_b_1.0" yields "b_1.0".
     */
    protected String parseLocationForVersion(String location) {
        String segment = new Path(location).lastSegment();
        if (segment.endsWith(".jar")) {
            // The result drops the leading underscore. For example, "a_1.0.jar" yields "1.0".
            return segment.substring(segment.indexOf('_') + 1, segment.indexOf(".jar"));
        } else {
            // A directory such as "a_1.0.0" yields "1.0.0".
            return segment.substring(segment.indexOf('_') + 1);
        }
    }

    /**
     * Built once from the processed sets: SUs first, then assemblies, then offerings. Later calls
     * return the same object until initialize clears it, so resolve must finish before the first
     * call.
     */
    protected Install getInstall() {
        if (install != null) {
            return install;
        }

        install = new Install();

        Iterator iter = processedSUs.iterator();
        while (iter.hasNext()) {
            install.add(((ShareableUnit) iter.next()).toShareableUnit());
        }

        iter = processedAssemblies.iterator();
        while (iter.hasNext()) {
            install.add(((Assembly) iter.next()).toAssembly());
        }

        iter = processedOfferings.iterator();
        while (iter.hasNext()) {
            install.add(((Offering) iter.next()).toOffering());
        }

        return install;
    }

    /**
     * Storing the id as its own value marks the feature as not yet assigned a name; the next
     * getFeatureId call for it assigns names to all keys.
     */
    protected void addToFeatureNames(String id) {
        featureNamesMap.put(id, id);
    }

    /**
     * When the id is still marked unassigned, every key in the map gets a name of the form
     * "<key>.feature", with one more "-" before ".feature" for each clash with an existing key.
     * For keys "a" and "a.feature", "a" gets "a-.feature" and "a.feature" gets
     * "a.feature.feature". The names come only from the keys, so recomputing them gives the same
     * result.
     */
    public String getFeatureId(String id) {
        if (featureNamesMap.get(id) != null && featureNamesMap.get(id).equals(id)) {
            Iterator iter = featureNamesMap.keySet().iterator();

            while (iter.hasNext()) {
                // If this feature is unassigned, provide a name for it
                String name = (String) iter.next();

                String disambiguator = "-"; //$NON-NLS-1$
                String suName = new StringBuilder(String.valueOf(name)).append(".feature").toString();
                while (featureNamesMap.containsKey(suName)) {
                    suName = new StringBuilder(String.valueOf(name)).append(disambiguator).append(".feature").toString();
                    disambiguator = new StringBuilder(String.valueOf(disambiguator)).append("-").toString();
                }
                // Only the value of an existing key changes, which is not a structural change, so
                // the keySet iteration stays valid.
                featureNamesMap.put(name, suName);
            }
        }

        // An id that was never added still gets a name, "<id>.feature", but it is not stored in
        // the map.
        String featureId = (String) featureNamesMap.get(id);
        if (featureId == null) {
            return new StringBuilder(String.valueOf(id)).append(".feature").toString();
        }
        return featureId;
    }

    /**
     * The first feature for a plugin creates a one-element array; a later new feature is appended
     * and the array replaced, while a feature already listed leaves the entry unchanged.
     */
    public void mapPluginToFeature(String pluginID, String featureID) {
        String[] features = (String[]) pluginToFeaturesMap.get(pluginID);
        if (features == null) {
            pluginToFeaturesMap.put(pluginID, new String[] { featureID });
        } else {
            // Sized for exactly one extra entry, which matches the list only when the feature is
            // added.
            String[] newFeatures = new String[features.length + 1];
            List featuresList = new ArrayList();
            featuresList.addAll(Arrays.asList(features));

            if (!featuresList.contains(featureID)) {
                featuresList.add(featureID);
                featuresList.toArray(newFeatures);
                pluginToFeaturesMap.put(pluginID, newFeatures);
            }
        }
    }

    /**
     * Returns null for a plugin that no feature is mapped to.
     */
    public String[] getFeaturesIncludingPlugin(String pluginID) {
        return (String[]) pluginToFeaturesMap.get(pluginID);
    }

    /**
     * Only features are renamed, through getFeatureId; other kinds, such as the kind 2 that
     * createBundleIU uses, keep their id.
     */
    protected String getId(String id, int kind) {
        // kind 3 is a feature
        if (3 == kind) {
            return getFeatureId(id);
        }
        return id;
    }

    /**
     * Each included feature becomes a Reference that resolve later replaces with the Assembly it
     * finds; optional ones are also listed in optionalAssemblies so that resolve does not warn
     * when they cannot be found.
     */
    protected Assembly createAssembly(String id, String version, IncludedFeatureVersionedIdentifier[] ids) {
        Assembly result = createAssembly(id, version);
        for (int i = 0; i < ids.length; i++) {
            Reference ref = new Reference(ids[i].getId(), ids[i].getVersion());
            result.includedAssemblies.add(ref);
            if (ids[i].isOptional()) {
                result.optionalAssemblies.add(ref);
            }
        }
        return result;
    }

    /**
     * Compares with the highest-versioned processed assembly of the same id. If that one is newer,
     * the new assembly takes a unique id; for example, with "f" 2.0 present, a new "f" 1.0 becomes
     * "f.CicDuplicateCic". If it is older, it is renamed and the new assembly takes the id. An
     * equal version returns the existing object. The result is not added to processedAssemblies
     * here.
     */
    protected Assembly createAssembly(String id, String version) {
        Assembly result = getAssembly(id);
        if (result != null) {
            int versionCompare = new Version(result.getVersion()).compareTo(new Version(version));
            if (versionCompare > 0) {
                // the existing assembly (equal id with higher version) keeps its id
                // the new assembly gets a unique id
                result = createAssembly(this.getUniqueAssemblyId(id), version);
            } else if (versionCompare < 0) {
                // the existing assembly (equal id with lower version) gets renamed
                // the new assembly overwrites it
                result.setId(getUniqueAssemblyId(id));
                result = new Assembly(id, version);
            } else {
                // the same id and version reuses the existing assembly
            }
        } else {
            result = new Assembly(id, version);
        }
        result.generator = this;
        // the platform and SDK features get an additional IDE configuration SU
        if ("org.eclipse.platform".equals(id) || "org.eclipse.sdk".equals(id)) {//$NON-NLS-1$//$NON-NLS-2$
            // Runs on every call for these two ids, including when an existing assembly is reused,
            // adding an SU such as "org.eclipse.sdk.ide" that sets the eclipse.product property.
            processedSUs.add(this.createConfigurationSU(id + ".ide", version));
        }
        return result;
    }

    /**
     * Uses the same id and version rules as createAssembly, looking at processedOfferings. Name
     * and description are set on the result even when an existing offering of the same version is
     * returned. The result is not added to processedOfferings here.
     */
    protected Offering createOffering(String id, String version, String name, String description) {

        Offering result = getOffering(id);
        if (result != null) {
            int versionCompare = new Version(result.getVersion()).compareTo(new Version(version));
            if (versionCompare > 0) {
                // the existing (equal id with higher version) keeps its id
                // the new one gets a unique id
            	result = createOffering(this.getUniqueOferingId(id), version, name, description);
            } else if (versionCompare < 0) {
                // the existing (equal id with lower version) should be renamed
                // the new overwrites it
                result.setId(getUniqueOferingId(id));
                result = new  Offering(id, version);
            } else {
                // the same id and version is reusing existing offering.
            }
        } else {
            result = new Offering(id, version);
        }

        result.name = name;
        result.description = description;
        result.generator = this;
        return result;
    }

    /**
     * Builds a kind 2 IU with one EclipseArtifact of the same id and version and one
     * EclipseBundleData entry. A bundle not listed in config.ini defaults to start level 5 and
     * RESOLVED. A listed bundle takes its start level and becomes ACTIVE when marked to start. The
     * org.eclipse.osgi bundle always ends ACTIVE at level -1.
     */
    protected EclipseInstallableUnit createBundleIU(String id, String version, boolean exploded, boolean singleton) {
        EclipseInstallableUnit result = createIU(id, version, 2);
        Version tVersion = new Version(version);
        IArtifact artifact = new EclipseArtifact(new SimpleIdentity(id), tVersion, new SimpleIdentity(id), tVersion, 2, exploded);
        result.artifacts.add(artifact);

        // defaults, unless the config.ini lists the bundle
        String startLevel = "5"; //$NON-NLS-1$
        String state = "RESOLVED"; //$NON-NLS-1$
        BundleInfo inTheIni = (BundleInfo) configIniBundles.get(id);
        if (inTheIni != null) {
            int readLevel = inTheIni.getStartLevel();
            startLevel = Integer.toString(readLevel);
            state = inTheIni.isStart() ? "ACTIVE" : "RESOLVED"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (PI_OSGI.equals(id)) {
            state = "ACTIVE"; //$NON-NLS-1$
            startLevel = "-1"; //$NON-NLS-1$
        }

        if (isCompatible("1.1.0.1", false)) { //$NON-NLS-1$
            result.eclipseData.add(new EclipseBundleData(id, new Version(version),
                Integer.valueOf(startLevel).intValue(), state.equals("RESOLVED") ? 4 : 32, exploded, singleton)); //$NON-NLS-1$
        } else {
            result.eclipseData.add(new EclipseBundleData(id, new Version(version),
                Integer.valueOf(startLevel).intValue(), state.equals("RESOLVED") ? 4 : 32, exploded)); //$NON-NLS-1$
        }
        return result;
    }

    protected EclipseInstallableUnit createFeatureIU(String id, String version, String pluginId, boolean isPrimaryPlugin) {
        EclipseInstallableUnit result = createIU(id, version, 3);
        Version tVersion = new Version(version);
        IArtifact artifact = new EclipseArtifact(new SimpleIdentity(id), tVersion, new SimpleIdentity(id), tVersion, 3, true);
        result.artifacts.add(artifact);

        if (isCompatible("1.1.0.1", false)) { //$NON-NLS-1$
            result.eclipseData.add(new EclipseFeatureData(id, new Version(version), pluginId, null, isPrimaryPlugin, null, null, null));
        } else {
            result.eclipseData.add(new EclipseFeatureData(id, new Version(version), null, null, false, null, null, null));
        }
        return result;
    }

    /**
     * Only sets id, version, kind and generator; callers add the result to processedIUs. For kind
     * 3 with featureNameExtension on, an id "f" becomes "f.feature" or the name assigned in
     * featureNamesMap.
     */
    protected EclipseInstallableUnit createIU(String id, String version, int kind) {
        EclipseInstallableUnit result;

        if (featureNameExtension) {
            result = new EclipseInstallableUnit(getId(id, kind), version);
        } else {
            result = new EclipseInstallableUnit(id, version);
        }
        result.kind = kind;
        result.generator = this;
        return result;
    }

    /**
     * Each plugin is looked up by exact id and version among the kind 2 IUs already in
     * processedIUs, so the bundle IUs must be created before their SU. One not found is skipped,
     * with an error logged only when its os, ws and arch are supported.
     */
    protected ShareableUnit createSU(String id, String version, ContentVersionedIdentifier[] plugins) {
        ShareableUnit result = createSU(id, version);

        AbstractInstallableUnit unit = null;
        for (int i = 0; i < plugins.length; i++) {
            unit = getIU(plugins[i].getId(), plugins[i].getVersion(), 2);
            if (unit == null) {
                if (supportedPlatforms.isSupported(plugins[i].getOS(), plugins[i].getWS(), plugins[i].getArch())) {
                    log(
                        IStatus.ERROR,
                        NLS.bind(Messages.EclipseReader_ReferencedIUNotFound, new Object[] {plugins[i].getId(), plugins[i].getVersion(), id, version}));
                }
            } else {
                result.addIU(unit);
            }
        }

        return result;
    }

    /**
     * Applies the same version rules as createAssembly, but always returns a new ShareableUnit,
     * also for an equal version; on a newer existing SU the recursion gives the new one a unique
     * id, and an older existing SU is renamed first. The result is not added to processedSUs here.
     */
    protected ShareableUnit createSU(String id, String version) {
        ShareableUnit result = getSU(id);
        if (result != null) {
            int versionCompare = new Version(result.getVersion()).compareTo(new Version(version));
            if (versionCompare > 0) {
                //the new SU created will have a unique id and not overwrite the existing SU with higher version.
                return createSU(this.getUniqueSuId(id), version);
            } else if (versionCompare < 0) {
                //the existing SU with lower version will get renamed to a unique Id and the new SU will take over the Id. 
                result.setId(this.getUniqueSuId(id));
            } else {
                // versionCompare == 0. the existing SU with same version, the new SU will overwrite it.
            }
        }

        ShareableUnit su = new ShareableUnit(id, version);
        su.generator = this;
        return su;
    }

    /**
     * A standalone SU with one IU whose only data sets the eclipse.product property to the SU id;
     * no generator is set on it.
     */
    protected ShareableUnit createConfigurationSU(String id, String version) {
        ShareableUnit result = new ShareableUnit(id, version);
        EclipseInstallableUnit iu = new EclipseInstallableUnit(id, version);
        iu.eclipseData.add(new EclipseSetPropertyData("eclipse.product", id));
        result.mainIUs.add(iu);
        return result;
    }

    /**
     * With a target of 1.1.1, isCompatible("1.1.1", true) is true and isCompatible("1.1.1", false)
     * is false; a target of 1.2.0 passes both.
     */
    protected boolean isCompatible(String version, boolean isInclusive) {
        if (this.imCompatibleVersion == null) {
            // If nothing is set, then everything will pass
            return true;
        }

        // if inclusive, compare is ok if versions are equal too.
        if (isInclusive) {
            if (imCompatibleVersion.compareTo(new Version(version)) >= 0) {
                return true;
            }
            return false;
        }

        if (imCompatibleVersion.compareTo(new Version(version)) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Looks for the install context SU of a fixed id and version among the processed SUs, also
     * under a duplicate-suffixed id. If none is found, a new one marked as install context is
     * returned but not stored, so each such call builds another instance.
     */
    public ShareableUnit getInstallContextSU() {
        String installContextSUId = "com.ibm.sdp.eclipse.ide";
        String installContextSUVersion = "1.0.1";
        ShareableUnit installContextSU = getSU(new Reference(installContextSUId, installContextSUVersion));
        if (installContextSU == null) {
            installContextSU = new ShareableUnit(installContextSUId, installContextSUVersion);
            installContextSU.installContext = true;
        }
        return installContextSU;
    }

    /**
     * Returns the id unchanged when no offering uses it; otherwise it appends ".CicDuplicateCic"
     * and then the next counter value to the growing string. Trace: "x" taken ->
     * "x.CicDuplicateCic", taken -> "x.CicDuplicateCic1", taken -> "x.CicDuplicateCic12". getRawId
     * and the marker checks elsewhere rely on this suffix.
     */
    protected String getUniqueOferingId(String id)
    {
        int i = 0;
        String uniqueId = id;
        while(this.getOffering(uniqueId) != null)
        {
            if(i == 0)
            {
                uniqueId = new StringBuilder(String.valueOf(uniqueId)).append(".CicDuplicateCic").toString();
            }
            else
            {
                uniqueId = new StringBuilder(String.valueOf(uniqueId)).append(new Integer( i).toString()).toString();
            }
            i++;
        }
        return uniqueId;
    }

    /**
     * Same suffix scheme as getUniqueOferingId, checked against processedAssemblies through
     * getAssembly(String).
     */
    protected String getUniqueAssemblyId(String id)
    {
        int i = 0;
        String uniqueId = id;
        while(this.getAssembly(uniqueId) != null)
        {
            if(i == 0)
            {
                uniqueId = new StringBuilder(String.valueOf(uniqueId)).append(".CicDuplicateCic").toString();
            }
            else
            {
                uniqueId = new StringBuilder(String.valueOf(uniqueId)).append(new Integer(i).toString()).toString();
            }
            i++;
        }
        return uniqueId;
    }

    /**
     * Same suffix scheme as getUniqueOferingId, checked against processedSUs through
     * getSU(String).
     */
    protected String getUniqueSuId(String id)
    {
        int i = 0;
        String uniqueId = id;
        while(this.getSU(uniqueId) != null)
        {
            if(i == 0)
            {
                uniqueId = new StringBuilder(String.valueOf(uniqueId)).append(".CicDuplicateCic").toString();
            }
            else
            {
                uniqueId = new StringBuilder(String.valueOf(uniqueId)).append(new Integer(i).toString()).toString();
            }
            i++;
        }
        return uniqueId;
    }

    /**
     * Returns the first assembly, in iteration order, whose id equals the reference id or starts
     * with it plus the duplicate marker and whose version string equals the reference version
     * exactly; null when there is none.
     */
    public Assembly getAssembly(Reference ref) {
        Iterator iter = this.processedAssemblies.iterator();
        while (iter.hasNext()) {
            Assembly unit = (Assembly) iter.next();
            if (unit.getId().equals(ref.id) && unit.getVersion().equals(ref.version)) {
                return unit;
            }
            if(unit.getId().startsWith(new StringBuilder(String.valueOf(ref.id)).append(".CicDuplicateCic").toString()) && unit.getVersion().equals(ref.version))
            {
                return unit;
            }
        }
        return null;
    }

    /**
     * Returns the highest-versioned processed assembly with exactly this id; of equal versions the
     * first one found is kept, and null is returned when there is none.
     */
    public Assembly getAssembly(String id) {
        Assembly assembly = null;
        Iterator iter = processedAssemblies.iterator();
        while (iter.hasNext()) {
            Assembly unit = (Assembly) iter.next();
            if (unit.getId().equals(id)) {
                if (assembly != null) {
                    // this assembly of greater version is returned.
                    if (new Version(unit.getVersion()).compareTo(new Version(assembly.getVersion())) > 0) {
                        assembly = unit;
                    }
                    //this assembly of less version is ignored, but will still be available with a renamed ID for inclusion in the main offering.
                } else {
                    assembly = unit;
                }
            }
        }
        return assembly;
    }

    /**
     * Same selection as getAssembly(String), over processedOfferings.
     */
    public Offering getOffering(String id) {
        Offering offering = null;
        Iterator iter = processedOfferings.iterator();
        while (iter.hasNext()) {
            Offering unit = (Offering) iter.next();
            if (unit.getId().equals(id)) {
                if (offering != null) {
                    // this offering of greater version is returned.
                    if (new Version(unit.getVersion()).compareTo(new Version(offering.getVersion())) > 0) {
                        offering = unit;
                    }
                    //this offering of less version is ignored, but will still be available with a renamed ID for inclusion in the main offering.
                } else {
                    offering = unit;
                }
            }
        }
        return offering;
    }

    /**
     * Returns the highest-versioned Eclipse IU with this id and kind, or null; native IUs in
     * processedIUs are skipped.
     */
    protected EclipseInstallableUnit getIU(String id, int kind) {
        EclipseInstallableUnit iu = null;

        Iterator iter;
        Object object;
        EclipseInstallableUnit unit;

        iter = processedIUs.iterator();
        while (iter.hasNext()) {
            object = iter.next();
            if (object instanceof EclipseInstallableUnit) {
                unit = (EclipseInstallableUnit) object;
                if (unit.getId().equals(id) && unit.kind == kind) {
                    if (iu != null) {
                        // this is now the highest versioned iu.
                        if (new Version(unit.getVersion()).compareTo(new Version(iu.getVersion())) > 0) {
                            iu = unit;
                        }
                    } else {
                        iu = unit;
                    }
                }
            }
        }
        return iu;
    }

    /**
     * Returns the first Eclipse IU that matches. Version "0.0.0" matches any IU with the id
     * regardless of kind; any other version must match the version string exactly and the kind as
     * well.
     */
    protected EclipseInstallableUnit getIU(String id, String version, int kind) {
        Iterator iter = processedIUs.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof EclipseInstallableUnit) {
                EclipseInstallableUnit unit = (EclipseInstallableUnit) obj;
                if (id.equals(unit.getId())
                    && (version.equals("0.0.0") || (version.equals(unit.getVersion()) && kind == unit.kind))) { //$NON-NLS-1$
                    return unit;
                }
            }
        }
        return null;
    }

    /**
     * Same matching as getAssembly(Reference), over processedSUs.
     */
    public ShareableUnit getSU(Reference ref) {
        Iterator iter = processedSUs.iterator();
        while (iter.hasNext()) {
            ShareableUnit unit = (ShareableUnit) iter.next();
            if (unit.getId().equals(ref.id) && unit.getVersion().equals(ref.version)) {
                return unit;
            }
            if(unit.getId().startsWith(new StringBuilder(String.valueOf(ref.id)).append(".CicDuplicateCic").toString()) && unit.getVersion().equals(ref.version))
            {
                return unit;
            }
        }
        return null;
    }

    /**
     * Same selection as getAssembly(String), over processedSUs.
     */
    public ShareableUnit getSU(String id) {
        ShareableUnit su = null;
        Iterator iter = processedSUs.iterator();
        while (iter.hasNext()) {
            ShareableUnit unit = (ShareableUnit) iter.next();
            if (unit.getId().equals(id)) {
                if (su != null) {
                    // this is now the highest versioned su.
                    if (new Version(unit.getVersion()).compareTo(new Version(su.getVersion())) > 0) {
                        su = unit;
                    }
                } else {
                    su = unit;
                }
            }
        }
        return su;
    }

    /**
     * Cuts at the duplicate marker, for example "a.CicDuplicateCic1" gives "a". The index must be
     * above 0, so an id that begins with the marker is returned whole.
     */
    public static String getRawId(String id)
    {
        int index = id.indexOf(".CicDuplicateCic");
        if(index > 0)
        {
            return id.substring(0, index);
        }
        return id;
    }

    /**
     * Runs its steps in a fixed order: merge patch SUs, index the SUs and their IUs, check the
     * IUs, merge NLS SUs, add input.xml native IUs, replace assembly and offering references with
     * objects, add the main offering, and build the Install. Assembly and offering entries are
     * cast to Reference here, so they must still hold the references the create methods stored.
     */
    protected void resolve(IProgressMonitor monitor) {
        trace("Resolving processed data...");
        // The total is taken before processPatches and processNLSSUs remove merged units, so the
        // work reported can stay below it.
        monitor.beginTask("", processedSUs.size() + processedAssemblies.size() + processedOfferings.size()); //$NON-NLS-1$
        try {
            processPatches();
            Iterator inner, iter;
            Object element;
            Map sus = new HashMap();
            Map ius = new HashMap();
            Map rawIus = new HashMap();
            List multipleSUMessageLogged = new ArrayList();
            ShareableUnit su, existingSU;

            // sus keeps the last SU seen for each raw id; a second SU with the same raw id is
            // reported once, at INFO level.
            for (iter = processedSUs.iterator(); !monitor.isCanceled() && iter.hasNext();) {
                su = (ShareableUnit) iter.next();
                String suId = getRawId(su.getId());
                existingSU = (ShareableUnit) sus.get(suId);

                if (existingSU != null) {
                    if (!multipleSUMessageLogged.contains(suId)) {
                        log(IStatus.INFO, NLS.bind(Messages.EclipseReader_MultipleSUs, suId));
                        multipleSUMessageLogged.add(suId);
                    }
                }

                sus.put(suId, su);

                // ius records every main IU id, suffix included, with its version; rawIus records
                // the first SU found for each raw IU id. Both AbstractInstallableUnit and
                // IInstallableUnit entries are read.
                for (inner = su.mainIUs.iterator(); inner.hasNext();) {
                    element = inner.next();
                    String iuId = null;
                    String rawIuId = null;
                    String iuVersion = null;
                    if (element instanceof AbstractInstallableUnit) {
                        iuId = ((AbstractInstallableUnit) element).getId();
                        rawIuId = getRawId(iuId); //in case it carries a duplicate suffix
                        iuVersion = ((AbstractInstallableUnit) element).getVersion();
                    } else if (element instanceof IInstallableUnit) {
                        iuId = ((IInstallableUnit) element).getIdentity().getId();
                        rawIuId = getRawId(iuId); //in case it carries a duplicate suffix
                        iuVersion = ((IInstallableUnit) element).getVersion().toString();
                    }
                    if (iuId != null && rawIuId != null) {
                        ShareableUnit container = (ShareableUnit) rawIus.get(rawIuId);
                        ius.put(iuId, iuVersion);
                        if (container == null) {
                            rawIus.put(rawIuId, su);
                        }
                    }
                }
                monitor.worked(1);
            }

            AbstractInstallableUnit iu;
            EclipseInstallableUnit hostIU;

            // This pass does not check for cancellation. An IU whose hostPluginId names a kind 2
            // IU takes on that host's environment.
            for (iter = processedIUs.iterator(); iter.hasNext();) {
                iu = (AbstractInstallableUnit) iter.next();
                if (iu instanceof EclipseInstallableUnit) {
                    hostIU = getIU(((EclipseInstallableUnit) iu).hostPluginId, 2);
                    if (hostIU != null) {
                        iu.addEnv(hostIU.getEnv()); //make sure children bundles have environments of parents bundles
                    }
                }
                // The lookup uses the exact id, so an IU is found only when an SU lists it under
                // the same, possibly suffixed, id; a warning is given only for supported
                // platforms.
                if (ius.get(iu.getId()) == null) {
                    if (supportedPlatforms.isSupported(iu.getOS(), iu.getWS(), iu.getArch())) {
                        log(
                            IStatus.WARNING,
                            NLS.bind(Messages.EclipseReader_SUAssociatedWithIUNotFound, getRawId(iu.getId()), iu.getVersion()));
                    }
                }
            }

            //merge the NLS features with their parents.
            processNLSSUs();

            // Adds the native IUs from input.xml to the main IUs of the remaining SUs; it returns
            // at once when no valid input model exists.
            processInputXMLFiles();
            
            Assembly assembly, innerAssembly;            
            // Each included reference is resolved by exact id and version (or its
            // duplicate-suffixed form), then by highest version with that id. A reference that
            // resolves to nothing is logged and dropped from the new set.
            for (iter = processedAssemblies.iterator(); !monitor.isCanceled() && iter.hasNext();) {
                assembly = (Assembly) iter.next();
                ShareableUnit su2;
                Set includedSUs = new HashSet();

                for (inner = assembly.includedSUs.iterator(); inner.hasNext();) {
                    Reference ref = (Reference) inner.next();
                    su2 = this.getSU(ref);
                    if (su2 == null) {
                        su2 = this.getSU(ref.id);
                    }
                    if (su2 == null) {
                        log(NLS.bind(Messages.EclipseReader_SUNotFound, new Object[] { ref.id, ref.version }));
                        continue;
                    }
                    includedSUs.add(su2);
                }
                assembly.includedSUs = includedSUs;

                Set includedAssemblies = new HashSet();
                for (inner = assembly.includedAssemblies.iterator(); inner.hasNext();) {
                    Reference ref = (Reference) inner.next();
                    innerAssembly = this.getAssembly(ref);
                    if (innerAssembly == null) {
                        innerAssembly = this.getAssembly(ref.id);
                    }
                    if (innerAssembly == null) {
                        // An optional included assembly that cannot be found is dropped without a
                        // warning; a required one logs a warning.
                        if (!assembly.optionalAssemblies.contains(ref)) {
                            log(IStatus.WARNING, NLS.bind(Messages.EclipseReader_AssemblyNotFound, new Object[] { assembly.getId(), assembly.getVersion(),
                                    stripFeatureExtension(ref.id), ref.version }));
                        }
                        continue;
                    }
                    includedAssemblies.add(innerAssembly);
                }
                assembly.includedAssemblies = includedAssemblies;
                monitor.worked(1);
            }

            Offering offering;

            // An offering's assembly is looked up only by exact reference, with no fallback by id;
            // when nothing matches, the error is logged and the field keeps its Reference.
            for (iter = processedOfferings.iterator(); !monitor.isCanceled() && iter.hasNext();) {
                offering = (Offering) iter.next();
                if (offering.assembly instanceof Reference) {

                    Reference ref = (Reference) offering.assembly;
                    assembly = this.getAssembly(ref);
                    if (assembly == null) {
                        //the assembly for the offering is null. Therefore the offering cannot be generated. 
                        //So we should issue a message prompting the user to include the assembly.          		
                        log(NLS.bind(Messages.EclipseReader_AsmNotFound, new Object[] { ref.id, ref.version, offering.getId(), offering.getVersion() }));
                    } else {
                        offering.assembly = assembly;
                    }
                }
                monitor.worked(1);
            }

            if (!monitor.isCanceled()) {
                // Runs after all references are resolved, so the main assembly includes resolved
                // Assembly objects.
                this.createMainOffering();
            }

            //force the install model to be built from the processed sets
            this.getInstall().getShareableUnits();
        } finally {
            monitor.done();
        }
    }

    /**
     * Searches the assigned names first, so with "a" mapped to "a-.feature", the id "a-.feature"
     * gives "a". Otherwise a trailing ".feature" is cut, so "b.feature" gives "b", and any other
     * id comes back unchanged. Null gives null.
     */
    public String stripFeatureExtension(String id) {
        if (id == null) {
            return null;
        }
        Iterator iter = featureNamesMap.keySet().iterator();
        String name, featureName;
        while (iter.hasNext()) {
            name = (String) iter.next();
            featureName = (String) featureNamesMap.get(name);
            if (featureName.equals(id)) {
                return name;
            }
        }

        if (id.endsWith(".feature")) {
            return id.substring(0, id.length() - ".feature".length());
        }

        return id;
    }
    
    /**
     * Replaced arrays are collected in replaceMap and written with putAll after the loop, so the
     * map is not changed while its entries are iterated. For example, plugin p -> ["f", "g"] with
     * f replaced by g becomes p -> ["g"], since g is not added twice.
     */
    private void replaceFeatureInPluginToFeaturesMap(String oldFeatureId, String newFeatureId) {
    	Map replaceMap = new HashMap();
    	
    	Iterator iterator = pluginToFeaturesMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String[] ids = (String[]) entry.getValue();
            
            List featuresList = new ArrayList();
            
            featuresList.addAll(Arrays.asList(ids));
            
            if (featuresList.contains(oldFeatureId)) {
            	featuresList.remove(oldFeatureId);
	            if (!featuresList.contains(newFeatureId)) {
	            	featuresList.add(newFeatureId);
	            }
	            
	            String[] newFeatures = new String[featuresList.size()];
	        	featuresList.toArray(newFeatures);
	            
	            replaceMap.put(entry.getKey(), newFeatures);
            }
        }

        pluginToFeaturesMap.putAll(replaceMap);
    }

    /**
     * For each SU that names a patched SU, the host is the highest-versioned processed SU with
     * that id whose version string starts with the given version (for example "3.2" matches
     * "3.2.1.v1"). Its bundle and feature IUs are moved into the host, and the patch SU is then
     * removed from processedSUs. A patch whose host cannot be found is logged and left in place.
     */
    protected void processPatches() {
        List patchSUs = new ArrayList();
        for (Iterator iter = processedSUs.iterator(); iter.hasNext();) {
            ShareableUnit su = (ShareableUnit) iter.next();
            if (su.patchSU == null) {
                continue;
            }

            ShareableUnit mainSU = getSU(su.patchSU.id);
            if (mainSU == null || !mainSU.getVersion().startsWith(su.patchSU.version)) {
                LogUtil.log(IStatus.ERROR, NLS.bind(Messages.EclipseReader_CouldNotResolveAndMergePatchSU, su.getId(), su.patchSU.id));
                continue;
            }

            //found main SU, now fix up the FEATURE->FEATURE and PLUGIN->PLUGIN requirements
            boolean replaced = false;
            for (Iterator iter1 = su.mainIUs.iterator(); iter1.hasNext();) {
            	Object object = iter1.next();
            	if (!(object instanceof EclipseInstallableUnit)) {
            		continue;
            	}
            	
            	EclipseInstallableUnit iu = (EclipseInstallableUnit) object;
                // A patch bundle replaces the host's IU of the same id: the host IU loses its
                // Eclipse data, gets "-" appended to its qualifier once (1.0.0.v1 becomes
                // 1.0.0.v1-), and the patch IU, which must compare higher or an error is logged,
                // is added to the host. Only the first matching host IU is used.
                if (iu.kind == 2) {
                    boolean found = false;
                    for (Iterator iter2 = mainSU.mainIUs.iterator(); iter2.hasNext();) {
                    	object = iter2.next();
                    	if (!(object instanceof EclipseInstallableUnit)) {
                    		continue;
                    	}
                    	
                    	EclipseInstallableUnit mainIU = (EclipseInstallableUnit) object;
                        if (mainIU.getId().equals(iu.getId())) {
                            ContentVersionedIdentifier iuModel = su.getAssociatedIUModel(iu);

                            //unset the parameters and object data associated to the iu, and 
                            // merge with the patched iu. 
                            mainIU.unsetEclipseData();
                            Version mainIUVersion = new Version(mainIU.getVersion());
                            if (!mainIUVersion.getQualifier().endsWith("-")) { //$NON-NLS-1$
                            	mainIU.setVersion(
                                        new Version(mainIUVersion.getMajor(), mainIUVersion.getMinor(), mainIUVersion.getMicro(), new StringBuilder(String.valueOf(mainIUVersion.getQualifier())).append("-").toString()).toString());
                            }

                            if (new Version(iu.getVersion()).compareTo(new Version(mainIU.getVersion())) <= 0) {
                                LogUtil.log(IStatus.ERROR, NLS.bind(
                                    Messages.EclipseReader_PatchPluginVersionError,
                                    new String[] { iu.getId(), iu.getVersion(), mainIU.getVersion() }));
                            }

                            if (iuModel != null) {
                                iu.addEnv(iuModel.getEnv()); //this includes the content model specific env into the new IU
                            }

                            iu.isPatch = true;
                            mainSU.setHyphenateVersion(true); //ensures that the const version of hyphenated fixed is used
                            mainSU.mainIUs.add(iu);
                            replaced = true;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        LogUtil.log(IStatus.ERROR, NLS.bind(
                        		Messages.EclipseReader_CouldNotResolveIUInPatchSU, iu.getId(), su.patchSU.id));
                    }
                    continue;
                }

                // A patch feature takes the patch SU's environment; from target 1.1.1 on,
                // inclusive, its feature data also names the host's feature id and version as the
                // patched feature. It is then added to the host SU.
                if (iu.kind == 3) {
                    //fix up FEATURE->FEATURE requirements
                    //the Installable Unit Content is a Feature reference and must get the patch SU's environment. 
                    //Also point the feature's patchedFeature and patchedFeatureVersion
                    //properties to the main SU
                    mainSU.setHyphenateVersion(true);
                    iu.setEnv(su.getEnv());
                    if (this.isCompatible("1.1.1", true)) { //$NON-NLS-1$
                        for (Iterator iterator = iu.eclipseData.iterator(); iterator.hasNext();) {
                            Object data = iterator.next();
                            if (data instanceof EclipseFeatureData) {
                                EclipseFeatureData featureData = (EclipseFeatureData) data;
                                featureData.setPatchedFeatureId(stripFeatureExtension(mainSU.getId()));
                                featureData.setPatchedFeatureVersion(new Version(mainSU.getVersion()));
                            }
                        }
                    }
                    mainSU.mainIUs.add(iu);
                    replaced = true;
                }
            }

            // Patch SUs are collected and removed after the loop so processedSUs is not changed
            // while it is iterated; plugin-to-feature entries are moved to the host feature, and
            // an assembly or offering with the patch's id is taken out.
            if (replaced) {
                patchSUs.add(su);
                String id = stripFeatureExtension(su.getId());
                replaceFeatureInPluginToFeaturesMap(id, stripFeatureExtension(mainSU.getId()));
                processedAssemblies.remove(getAssembly(id));
                processedOfferings.remove(getOffering(id));
            }
        }
        processedSUs.removeAll(patchSUs);
    }

    /**
     * To merge the NLS Feature with it's parent feature
     */
    protected void processNLSSUs() {

        // An SU whose id contains an NLS marker is merged into the host SU found from the id with
        // that marker and the ".feature" suffix removed. The host receives the NLS SU's IU models
        // and a ContentSelector that carries its main IUs, required selection expressions and NL
        // environment, selected by "main". Hosts that cannot be found are logged and the NLS SU is
        // kept.
        List nlSus = new ArrayList();
        Iterator iter = processedSUs.iterator();

        while (iter.hasNext()) {
            ShareableUnit su = (ShareableUnit) iter.next();
            if (NLSUtil.containsNLS(su.getId())) {
                String id = stripFeatureExtension(NLSUtil.stripNLS(su.getId()));
                // getFeatureId may assign names to all unassigned features in featureNamesMap as a
                // side effect.
                ShareableUnit mainSu = getSU(this.getFeatureId(id));
                if (mainSu == null) {
                    LogUtil.log(IStatus.ERROR, Messages.bind(Messages.EclipseReader_CouldNotAssociateNLSFeatureWithHostFeature, new String[] { su.getId(),
                            su.getVersion() }));
                    continue;
                }

                String nlsType = NLSUtil.getNLSType(su.getId());

                ContentSelector selector = new ContentSelector(nlsType, su.getEnv());
                selector.setNL(NLSUtil.getNLSEnv(nlsType));

                //additional attributes
                selector.selectedIus = su.mainIUs;
                selector.requiredSEs = su.rses;
                selector.selectionExpression = ISelectionExpressionFactory.INSTANCE.createSelectedBy("main"); //$NON-NLS-1$

                //now merge the nls SU to the parent/master SU
                mainSu.iuModels.addAll(su.iuModels);

                mainSu.addIUSelector(selector);
                // Merged NLS SUs are removed after the loop, which keeps the iteration over
                // processedSUs valid.
                nlSus.add(su);
                mergedSUsMap.put(su.getId(), mainSu.getId());
                id = stripFeatureExtension(su.getId());
                replaceFeatureInPluginToFeaturesMap(id, stripFeatureExtension(mainSu.getId()));
                processedAssemblies.remove(getAssembly(id));
                processedOfferings.remove(getOffering(id));
            }
        }
        processedSUs.removeAll(nlSus);
    }

    /**
     * The model is read once and cached; when the file does not exist it stays null, and when its
     * status is not OK the status is logged and the model left null, so the next call reads the
     * file again.
     */
    public InputModel getInputModel() {
        if (inputModel != null) {
            return inputModel;
        }

        if (inputXMLFile != null && inputXMLFile.exists()) {
            inputModel = new InputModel(inputXMLFile);
            if (!inputModel.getStatus().isOK()) {
                log(inputModel.getStatus());
                inputModel = null;
            }
        }

        return inputModel;
    }

    private void processInputXMLFiles() {

        // From here on the inputModel field is used directly, since the call above has loaded it.
        if (this.getInputModel() == null) { //this condition arises if input.xml does not exist or errors are contained in it.
            return;
        }

        Iterator iterator;
        Object object;
        // For each Eclipse IU listed in the plugins map, chmod and symlink entries go into one
        // fixup native IU, created on the first such entry; a cleanup entry set to true creates a
        // cleanup native IU. The new IUs are collected and added after the inner loop so that
        // mainIUs is not changed while it is iterated.
        for (iterator = processedSUs.iterator(); iterator.hasNext();) {
            ShareableUnit su = (ShareableUnit) iterator.next();
            List nativeIUs = new ArrayList();

            for (Iterator iterator2 = su.mainIUs.iterator(); iterator2.hasNext();) {
                object = iterator2.next();
                if (!(object instanceof EclipseInstallableUnit)) {
                    continue;
                }

                EclipseInstallableUnit iu = (EclipseInstallableUnit) object;
                if (inputModel.getPluginsMap().containsKey(iu.getId())) {
                    List operationsList = (List) inputModel.getPluginsMap().get(iu.getId());
                    NativeInstallableUnit fixupIU = null;
                    NativeInstallableUnit cleanupIU = null;

                    for (Iterator iterator3 = operationsList.iterator(); iterator3.hasNext();) {
                        Object op = iterator3.next();
                        // Paths are made relative to the bundle's folder, for example prefix
                        // "a_1.0.0/" and path "bin/run" give "a_1.0.0/bin/run".
                        String prefix = this.getPrefix(iu);
                        if (op instanceof InputModel.Chmod) {

                            if (fixupIU == null) {
                                fixupIU = this.createFixupIU(iu);
                            }
                            InputModel.Chmod chmod = (InputModel.Chmod) op;
                            fixupIU.addChmodOp(new StringBuilder(String.valueOf(prefix)).append(chmod.path).toString(), chmod.perm, chmod.recursive);

                        } else if (op instanceof InputModel.SymLink) {
                            if (fixupIU == null) {
                                fixupIU = this.createFixupIU(iu);
                            }
                            InputModel.SymLink symLink = (InputModel.SymLink) op;
                            fixupIU.addSymLinkOp(new StringBuilder(String.valueOf(prefix)).append(symLink.link).toString(), new StringBuilder(String.valueOf(prefix)).append(symLink.target).toString());
                        } else if (op instanceof InputModel.CleanupConfigOnUninstall) {
                            InputModel.CleanupConfigOnUninstall cleanup = (InputModel.CleanupConfigOnUninstall) op;
                            // Each true cleanup entry creates a new cleanup IU; only the last one
                            // created is added to the SU.
                            if (cleanup.cleanup) {
                                cleanupIU = this.createCleanupIU(iu);
                            }
                        }
                    }
                    if (fixupIU != null) {
                        nativeIUs.add(fixupIU);
                    }
                    if (cleanupIU != null) {
                        nativeIUs.add(cleanupIU);
                    }
                }
            }
            su.mainIUs.addAll(nativeIUs);
        }
    }

    /**
     * The id is "<id>.fixup.native", with ".patch" before ".fixup" for a patch IU, and the IU is
     * ordered after the bundle IU of the same id and patch suffix. It is added to processedIUs,
     * and its selection expression is ANDed with "os is not win32", or set to that when it had
     * none.
     */
    private NativeInstallableUnit createFixupIU(EclipseInstallableUnit iu) {
        NativeInstallableUnit nativeIU = null;
        nativeIU = new NativeInstallableUnit(new StringBuilder(String.valueOf(iu.getId())).append(iu.isPatch ? ".patch" : "").append(".fixup.native").toString(), iu.getVersion(), iu.getEnv());
        nativeIU.addOrderDependency(new StringBuilder(String.valueOf(iu.getId())).append(iu.isPatch ? ".patch" : "").toString());
        processedIUs.add(nativeIU);
        ISelectionExpressionFactory factory = ISelectionExpressionFactory.INSTANCE;
        ISelectionExpression expr = nativeIU.toInstallableUnit().getExpression();
        // the fixup operations do not apply on Windows
        ISelectionExpression notWin32Expr = factory.createSelectedByExpressionNOT(factory.createSelectedBy(
            "os", //$NON-NLS-1$
            "win32")); //$NON-NLS-1$

        if (expr != null) {
            expr = factory.createSelectedByExpressionAND(new ISelectionExpression[] { nativeIU.toInstallableUnit().getExpression(), notWin32Expr });
        } else {
            expr = notWin32Expr;
        }
        nativeIU.toInstallableUnit().setExpression(expr);
        return nativeIU;
    }

    /**
     * Deletes "configuration/<id>" under the install location during the uninstall phase; the
     * version is always 1.0.0 and the IU is added to processedIUs.
     */
    private NativeInstallableUnit createCleanupIU(EclipseInstallableUnit iu) {
        NativeInstallableUnit nativeIU = new NativeInstallableUnit(
            new StringBuilder(String.valueOf(iu.getId())).append(".cleanup.native").toString(), "1.0.0", iu.getEnv());
        nativeIU.addDeleteFileOp(new StringBuilder("${context:installLocation}/configuration/").append(iu.getId()).toString(), NativeInstallableUnit.UNINSTALL_PHASE);
        processedIUs.add(nativeIU);
        return nativeIU;
    }

    private void createMainOffering() {
        // The current time in milliseconds makes the id distinct between runs, for example
        // "Main1700000000000".
        String id = new StringBuilder("Main").append(Long.toString(System.currentTimeMillis())).toString();
        String version = "1.0.0";

        Assembly assembly = this.createAssembly(id, version);
        Assembly iterAsm;
        for (Iterator iter = processedAssemblies.iterator(); iter.hasNext();) {
            iterAsm = (Assembly) iter.next();
            // indexOf returns 0 only when the id begins with the marker, so such an id is still
            // included; an id with the marker later in it is left out.
            if(iterAsm.getId().indexOf(".CicDuplicateCic") <= 0) //Include only these IDs that have no .CicDuplicateCic in them, since the one with a .CicDuplicateCic is a duplicate of another ID.
            {
                assembly.includedAssemblies.add(iterAsm);
            }
        }

        // The offering gets the same id as its assembly and uses that id as its name.
        Offering offering = this.createOffering(id, version, id, ""); //$NON-NLS-1$
        offering.assembly = assembly;
        processedOfferings.add(offering);
    }

    /**
     * In analyze mode no repository is opened or created; otherwise the location is added to the
     * repository group, or a new repository is created there, before writing.
     */
    public void writeMetadata(File baseMetadataLocation, boolean generateOfferings, IProgressMonitor monitor) throws IOException {
        IRepository metadataRep = null;

        if (!analyzeOnly) {
            metadataRep = RepositoryUtils.addOrCreateRepository(repositoryGroup, baseMetadataLocation);

            writeMetadata(metadataRep, generateOfferings, monitor);
        }
    }

    /**
     * The Install is built before the analyzeOnly check, so it exists even when nothing is
     * written. Progress counts one unit per offering, assembly and SU plus one for the digest. Ids
     * containing the duplicate marker anywhere are skipped, but still count as work.
     */
    protected void writeMetadata(IRepository metadataRep, boolean generateOfferings, IProgressMonitor monitor) throws IOException {

        // Ensure output model resolves to merged units
        IOffering[] offerings = getInstall().getOfferings();
        IAssembly[] assemblies = getInstall().getAssemblies();
        IShareableUnit[] sus = getInstall().getShareableUnits();

        if (analyzeOnly) {
            return;
        }

        monitor.beginTask("Writing out metadata", offerings.length + assemblies.length + sus.length + 1); //$NON-NLS-1$
        int i = 0;
        try {
            // With generateOfferings false this loop does not run, and the units reserved for
            // offerings are never reported.
            for (; !monitor.isCanceled() && generateOfferings && i < offerings.length; i++) {
                if (offerings[i].getIdentity().getId().indexOf(".CicDuplicateCic") < 0) // Only add the ID's that are not duplicates (i.e. that have no .CicDuplicateCic in them)
                {
                    trace(new StringBuilder("Writing Metadata : Offering=").append(offerings[i].getName()).toString());
                    metadataRep.addContent(offerings[i]);
                    metadataRep.saveContent(offerings[i]);
                }
                monitor.worked(1);
            }
            for (int j = 0; !monitor.isCanceled() && j < assemblies.length; j++) {
                if (assemblies[j].getIdentity().getId().indexOf(".CicDuplicateCic") < 0) // Only add the ID's that are not duplicates (i.e. that have no .CicDuplicateCic in them)
                {
                    trace(new StringBuilder("Writing Metadata : Assembly=").append(assemblies[j].getName()).toString());
                    metadataRep.addContent(assemblies[j]);
                    metadataRep.saveContent(assemblies[j]);
                }
                monitor.worked(1);
            }
            
            for (int j = 0; !monitor.isCanceled() && j < sus.length;
                j++) {
                if (sus[j].getIdentity().getId().indexOf(".CicDuplicateCic") < 0) // Only add the ID's that are not duplicates (i.e. that have no .CicDuplicateCic in them)
                {
                    trace(new StringBuilder("Writing Metadata : Shareable Unit=").append(sus[j].getName()).toString());
                    metadataRep.addContent(sus[j]);
                    metadataRep.saveContent(sus[j]);
                }
                monitor.worked(1);
            }

            // Runs after all content has been added and saved, so the digest covers everything
            // written in this call.
            metadataRep.updateRepositoryDigest(1, new SubProgressMonitor(monitor, 1));
        } finally {
            monitor.done();
        }
    }

    /**
     * Validates SUs, assemblies and, when checkOfferings is true, offerings against the repository
     * group, logging a flattened status for each check that is not OK. Only the status of the last
     * check run is returned, so earlier problems appear only in the log.
     */
    public IStatus validateMetadata(boolean checkOfferings, IProgressMonitor monitor) {
        if (analyzeOnly) {
            return Status.OK_STATUS;
        }

        if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
        }
        monitor.beginTask("", 3); //$NON-NLS-1$
        ValidationService validationService = new ValidationService(repositoryGroup);
        //validate SUs
        IStatus status = validationService.validate(getInstall().getShareableUnits(), new SubProgressMonitor(monitor, 1));
        if(!status.isOK()){
        	log(MultiStatusUtil.newFlattenedStatus("com.ibm.cic.author.eclipse.reader", status, Messages.EclipseReader_ValidationSUs)); //$NON-NLS-1$
        }
        monitor.worked(1);

        //validate Assemblies
        status = validationService.validate(getInstall().getAssemblies(), new SubProgressMonitor(monitor, 1));
        if(!status.isOK()){
        	log(MultiStatusUtil.newFlattenedStatus("com.ibm.cic.author.eclipse.reader", status, Messages.EclipseReader_ValidationAssemblies)); //$NON-NLS-1$
        }
        monitor.worked(1);
        
        //validate Offerings
        if (checkOfferings) {
            // The whole monitor is passed here instead of a sub-monitor for the third unit.
            status = validationService.validate(getInstall().getOfferings(), monitor);
            if(!status.isOK()){
            	log(MultiStatusUtil.newFlattenedStatus("com.ibm.cic.author.eclipse.reader", status, Messages.EclipseReader_ValidationOfferings)); //$NON-NLS-1$
            }
        }
        monitor.done();
        return status;
    }

    /**
     * An interrupt is printed and the wait goes on, so interrupting does not end it. The lock is
     * not reentrant: a second call from the holder waits until some thread calls unlock.
     */
    public void lock() {
        // Waits in 25 ms steps until no other caller holds the generator. The check and the
        // assignment happen under one monitor, so only one caller can proceed at a time.
        synchronized (lockMonitor) {
            while (Boolean.TRUE.equals(inUse)) {
                try {
                    lockMonitor.wait(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            inUse = Boolean.TRUE;
        }
    }

    /**
     * Clears the flag and wakes every waiting caller; it does not check who holds the lock.
     */
    public void unlock() {
        synchronized (lockMonitor) {
            inUse = Boolean.FALSE;
            lockMonitor.notifyAll();
        }
    }

    /**
     * Always returns false, whatever content is passed.
     */
    public boolean isTimestamped(BaseContent content) {
        //timestamping does not apply to eclipse content.
        return false;
    }

    
    private String getPrefix(EclipseInstallableUnit iu) {
    	// For native bundles we should have only one artifact,
    	// so if we have one use that as the identifier.  Otherwise
    	// fall back to the IU version.
        Version versionForId = new Version(iu.getVersion());
        if (iu.artifacts.size() == 1) {
        	Object o = iu.artifacts.get(0);
        	if (o instanceof EclipseArtifact) {
        		EclipseArtifact ea = (EclipseArtifact)o;
        		IArtifactKey key = ea.getKey();
        		if (key != null && key.getVersion() != null) {
        			versionForId = key.getVersion();
        		}
        	}
        }
    	
        return new StringBuilder(String.valueOf(iu.getId())).append("_").append (versionForId).append("/").toString();
    }
}
