/*
 * Turns an installed Eclipse RCP application directory into installation metadata built around one
 * shareable unit named after the application, one assembly and one offering. process runs the
 * steps in a fixed order: initialize the repositories, create mainSU, read config.ini, scan
 * plugins, then features, then launcher native files and the .eclipseproduct file, and finally
 * resolve. A feature that matches a repository assembly or shareable unit is not rebuilt. It is
 * collected in includeSEsFromRepository and referenced from the final assembly, and the IUs it
 * already holds are stripped from the generated units. Processed IUs that no unit claims are
 * gathered into mainSU.
 */
package com.ibm.cic.author.eclipse.reader.internal;

import com.ibm.cic.author.eclipse.reader.IEclipseInstallReader;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.author.eclipse.reader.model.EclipseFeatureModel;
import com.ibm.cic.author.eclipse.reader.model.EclipsePluginModel;
import com.ibm.cic.author.eclipse.reader.proxy.content.AbstractInstallableUnit;
import com.ibm.cic.author.eclipse.reader.proxy.content.Assembly;
import com.ibm.cic.author.eclipse.reader.proxy.content.ContentSelector;
import com.ibm.cic.author.eclipse.reader.proxy.content.ContentSet;
import com.ibm.cic.author.eclipse.reader.proxy.content.EclipseInstallableUnit;
import com.ibm.cic.author.eclipse.reader.proxy.content.NativeInstallableUnit;
import com.ibm.cic.author.eclipse.reader.proxy.content.Offering;
import com.ibm.cic.author.eclipse.reader.proxy.content.Reference;
import com.ibm.cic.author.eclipse.reader.proxy.content.ShareableUnit;
import com.ibm.cic.author.eclipse.reader.util.NLSUtil;
import com.ibm.cic.author.eclipse.reader.util.VersionUtil;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.ISelectionExpressionFactory;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.eclipseAdapterData.EclipseSetPropertyData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.model.PluginEntryModel;

@SuppressWarnings({ "restriction", "rawtypes" })
public class RCPApplicationGenerator extends EclipseInstallGenerator {

    // Default name, replaced by info's name whenever that is non-null; it also prefixes the
    // generated ids ending in "_SU", ".eclipseproduct" and ".configuration".
    protected String applicationName = "RCP Application"; //$NON-NLS-1$
    protected String applicationVersion = "1.0.0"; //$NON-NLS-1$

    protected String launcherName = "eclipse"; //$NON-NLS-1$
    // Taken from info and passed on to native processing only when the launcher executables are
    // renamed into mainSU.
    protected Map launcherIcons = null;

    RCPGeneratorInfo info;

    // Created at the start of process; it is null before that, so processEclipseProductFile and
    // resolve depend on process having created it.
    ShareableUnit mainSU;
    // Repository assemblies and shareable units matched by installed features; resolve uses them
    // to strip IUs and adds them to the final assembly as references.
    Set includeSEsFromRepository = new ContentSet();
    // Set when a feature matches the repository unit org.eclipse.rcp.feature; while it is set,
    // processNativeFiles does no launcher handling.
    IShareableUnit rcpSU = null;
    // Set only by processNativeFiles; while false, resolveAssemblies drops references to
    // org.eclipse.platform.launchers without logging them.
    boolean platformLaunchersExists = false;
    // True when features holds exactly one entry and that entry is a launcher feature; resolve
    // then discards the single generated SU.
    boolean featuresFolderContainsOnlyLauncher = false;

    public RCPApplicationGenerator(RepositoryGroup repositoryGroup, RCPGeneratorInfo info) {
        super(repositoryGroup, info);

        String name = info.getAppName();
        // Only null is checked here, so an empty name from info does replace the default, unlike
        // the version and launcher name below.
        if (name != null) {
            applicationName = name;
        }
        // The check runs after the override, so only a name supplied by info can turn off the
        // inherited generateEclipseIniFor33 flag.
        if (applicationName.equals("com.ibm.cic.agent")) { //$NON-NLS-1$
            generateEclipseIniFor33 = false;
        }

        String version = info.getAppVersion();
        if (version != null && version.length() > 0) {
            applicationVersion = version;
        }

        name = info.getLauncherName();
        if (name != null && name.length() > 0) {
            launcherName = name;
        }

        launcherIcons = info.getLauncherIcons();
    }

    // Matches by prefix, so a versioned entry name such as org.eclipse.platform.launchers_3.3.0
    // counts as a launcher feature.
    private boolean isLauncherFeature(File featureFile) {
        if (featureFile.getName().startsWith("org.eclipse.platform.launchers") //$NON-NLS-1$
            || featureFile.getName().startsWith("org.eclipse.equinox.executable")) { //$NON-NLS-1$
            return true;
        } else {
            return false;
        }
    }

    // Progress is split 10 + 83 + 2 + 2 + 3 = 100. Features run under a NullProgressMonitor, so
    // they report no progress and cannot be cancelled.
    @Override
    public void process(File root, IRepository historyRepsoitory, IRepository[] repositories, IProgressMonitor monitor) {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        if (monitor.isCanceled()) {
            return;
        }

        monitor.beginTask("", 100); //$NON-NLS-1$
        try {
            initialize(repositories, new SubProgressMonitor(monitor, 10));

            mainSU = createSU(applicationName + "_SU", applicationVersion); //$NON-NLS-1$

            deserializeConfigIni(root);

            File featureFolder = new File(root, "features"); //$NON-NLS-1$
            if (featureFolder.exists()) {
                // The launcher-only case needs the folder to hold exactly one entry; two launcher
                // features, or one launcher plus another feature, do not qualify.
                if (featureFolder.listFiles().length == 1
                    && isLauncherFeature(featureFolder.listFiles()[0])) {
                    featuresFolderContainsOnlyLauncher = true;
                }
            }

            processPlugins(new File(root, "plugins"), //$NON-NLS-1$
                new SubProgressMonitor(monitor, 83));

            processFeatures(featureFolder, featureProcessor, new NullProgressMonitor());

            processNativeFiles(root, new SubProgressMonitor(monitor, 2));

            processEclipseProductFile(root, new SubProgressMonitor(monitor, 2));

            // Must run last, because it consumes processedSUs, processedIUs, rcpSU and the flags
            // set by the earlier steps.
            resolve(new SubProgressMonitor(monitor, 3));
        } finally {
            monitor.done();
        }
    }

    // Returns null for an unparsable feature and for any feature found in the repositories. In
    // that second case a matching assembly is preferred over a matching SU and is recorded as a
    // reference instead of being generated. rcpSU is still recorded even when an assembly match
    // wins. Only unmatched features have their plugin entries processed and are passed to the
    // inherited feature processing.
    @Override
    protected EclipseInstallableUnit processFeatureDir(File file,
                                                       IEclipseInstallReader.IFeatureProcessor featureOperation) {
        EclipseFeatureModel featureModel = new EclipseFeatureModel(file);
        if (featureModel.getFeature() == null) {
            return null;
        }

        IShareableUnit su = getSUFromRepositories(
                                                  featureModel.getFeature().getFeatureIdentifier(),
                                                  featureModel.getFeature().getFeatureVersion());
        if (su != null) {
            if (su.getIdentity().getId().equals("org.eclipse.rcp.feature")) { //$NON-NLS-1$
                rcpSU = su;
            }
        }

        IAssembly ss = getAssemblyFromRepositories(
                                                   featureModel.getFeature().getFeatureIdentifier(),
                                                   featureModel.getFeature().getFeatureVersion());
        if (ss != null) {
            includeSEsFromRepository.add(ss);
            return null;
        } else if (su != null) {
            includeSEsFromRepository.add(su);
            return null;
        }

        PluginEntryModel[] pluginModels = featureModel.getFeature().getPluginEntryModels();
        for (int i = 0; i < pluginModels.length; i++) {
            String id = pluginModels[i].getPluginIdentifier();
            String version = pluginModels[i].getPluginVersion();
            // For a feature directory at root/features/<feature>, two getParentFile calls give
            // back root, where the plugins folder lives.
            processPlugin(file.getParentFile().getParentFile(), id, version);
        }

        return super.processFeatureDir(file, featureOperation);
    }

    // Scans root/plugins for the first entry whose id and version strings are exactly equal to the
    // feature's entry, and processes only that one. Nothing happens when no entry matches; for
    // example, version "1.0.0" does not match a plugin whose version is "1.0.0.v1".
    private void processPlugin(File root, String id, String version) {
        File[] plugins = new File(root, "plugins").listFiles(); //$NON-NLS-1$
        for (int i = 0; i < plugins.length; i++) {
            EclipsePluginModel model = new EclipsePluginModel(plugins[i]);
            if (model != null) {
                if (model.getId().equals(id) && model.getVersion().equals(version)) {
                    super.processPlugin(plugins[i]);
                    return;
                }
            }
        }
    }

    // The name is compared after stripNLS, either as is or with ".feature" appended, so feature
    // org.eclipse.rcp matches SU org.eclipse.rcp.feature. The first SU in iteration order whose
    // version falls within the "equivalent" tolerance built from the requested version is
    // returned; otherwise the result is null.
    protected IShareableUnit getSUFromRepositories(String name, String version) {
        Iterator iter = repositorySUs.iterator();
        while (iter.hasNext()) {
            IShareableUnit su = (IShareableUnit) iter.next();
            if (su.getName().equals(NLSUtil.stripNLS(name))
                || su.getName().equals(NLSUtil.stripNLS(name) + ".feature")) { //$NON-NLS-1$
                VersionRange tolerance = VersionUtil.constructTolerance(version,
                    "equivalent"); //$NON-NLS-1$
                if (tolerance.isIncluded(su.getVersion())) {
                    return su;
                }
            }
        }
        return null;
    }

    // Works like getSUFromRepositories, but without the ".feature" suffix, and the
    // org.eclipse.platform assembly is never returned.
    protected IAssembly getAssemblyFromRepositories(String name, String version) {
        Iterator iter = repositoryAssemblies.iterator();
        while (iter.hasNext()) {
            IAssembly ss = (IAssembly) iter.next();

            // skip the org.eclipse.platform assembly
            if (ss.getName().equals("org.eclipse.platform")) { //$NON-NLS-1$
                continue;
            } else if (ss.getName().equals(NLSUtil.stripNLS(name))) {
                VersionRange tolerance = VersionUtil.constructTolerance(version,
                    "equivalent"); //$NON-NLS-1$
                if (tolerance.isIncluded(ss.getVersion())) {
                    return ss;
                }
            }
        }
        return null;
    }

    // If .eclipseproduct exists, it is packaged as a zip-artifact native IU in mainSU and copied.
    // Its "id" property is then read, and any failure, including a missing file, leaves the
    // product id null. Finally, the config.ini properties, apart from the excluded keys, become
    // set-property actions on a ".configuration" IU, with eclipse.product added from the id.
    private void processEclipseProductFile(File root, IProgressMonitor monitor) {
        File eclipseProductFile = new File(root, ".eclipseproduct"); //$NON-NLS-1$

        if (eclipseProductFile.exists()) {
            NativeInstallableUnit iu = new NativeInstallableUnit(applicationName
                                                                 + ".eclipseproduct", //$NON-NLS-1$
                applicationVersion);
            iu.addZipData();
            IArtifact artifact = artifactUtil.getArtifactToCopy(iu);
            artifactUtil.addFilesToArtifactRecords(root, new File[] {eclipseProductFile}, artifact);
            mainSU.addIU(iu);

            artifactUtil.copyArtifacts(monitor);
        }

        String eclipseProduct = null;
        try {
            Properties eclipseProperties = new Properties();
            InputStream is = new BufferedInputStream(new FileInputStream(eclipseProductFile));
            eclipseProperties.load(is);
            eclipseProduct = eclipseProperties.getProperty("id"); //$NON-NLS-1$
        } catch (Exception e) {
        }

        // This runs even when .eclipseproduct is absent; in that case only config.ini contributes
        // properties.
        Properties configIniProperties = super.loadConfigIni(root);
        if (configIniProperties != null) {
            EclipseInstallableUnit iu = new EclipseInstallableUnit(applicationName
                                                                   + ".configuration", //$NON-NLS-1$
                applicationVersion);
            Enumeration propertyNames = configIniProperties.keys();
            while (propertyNames.hasMoreElements()) {
                String propertyName = (String) propertyNames.nextElement();
                // osgi.bundles and the os, arch, ws and nl keys are not copied into the
                // configuration IU.
                if (!propertyName.equals("osgi.bundles") //$NON-NLS-1$
                    && !propertyName.equals("osgi.os") //$NON-NLS-1$
                    && !propertyName.equals("osgi.arch") //$NON-NLS-1$
                    && !propertyName.equals("osgi.ws") //$NON-NLS-1$
                    && !propertyName.equals("osgi.nl")) { //$NON-NLS-1$
                    String propertyValue = configIniProperties.getProperty(propertyName);
                    // Properties.getProperty returns null for a key whose value is not a String,
                    // so such an entry is written with an empty value instead.
                    if (propertyValue == null) {
                        propertyValue = ""; //$NON-NLS-1$
                    }
                    iu.eclipseData.add(new EclipseSetPropertyData(propertyName, propertyValue));
                }
            }

            if (eclipseProduct != null && eclipseProduct.length() > 0) {
                iu.eclipseData.add(new EclipseSetPropertyData("eclipse.product", eclipseProduct)); //$NON-NLS-1$
            }

            // If config.ini held only excluded keys and there is no product id, no configuration
            // IU is created.
            if (iu.eclipseData.size() > 0) {
                mainSU.addIU(iu);
                processedIUs.add(iu);
            }
        }
    }

    @Override
    protected void processNativeFiles(File root, IProgressMonitor monitor) {
        trace("Processing native files..."); //$NON-NLS-1$
        if (monitor.isCanceled()) {
            return;
        }

        monitor.beginTask("", 1); //$NON-NLS-1$

        File features = new File(root, "features"); //$NON-NLS-1$
        File[] files = features.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return isLauncherFeature(pathname);
            }
        });

        if (files != null && files.length > 0) {
            // With rcpSU set, nothing is processed here and platformLaunchersExists stays false.
            if (rcpSU == null) {
                platformLaunchersExists = true;
                // When several launcher features exist, only the first entry listFiles returns is
                // used.
                platformLaunchersLocation = files[0].getAbsoluteFile();
                platformLaunchersFeature = new EclipseFeatureModel(files[0]).getFeature();
                ShareableUnit su = getSU("org.eclipse.rcp.feature"); //$NON-NLS-1$
                if (su != null) {
                    processNativeFiles(su, root, monitor);
                } else {
                    renameLauncherExecutables = true;
                    renamedLauncherName = launcherName;
                    renamedLauncherInfo = launcherIcons;

                    processNativeFiles(mainSU, root, monitor);
                }
            }
        } else {
            LogUtil.log(IStatus.WARNING, Messages.RCPApplicationReader_LaunchersNotFound);
        }
        monitor.done();
    }

    // Entries may be generated units (AbstractInstallableUnit) or repository units
    // (IInstallableUnit); entries of any other type are skipped. A match needs the id and the
    // version string to be exactly equal. A repository version is compared through toString, so it
    // must be formatted identically to the generated IU's version.
    protected boolean belongsTo(Set ius, AbstractInstallableUnit iu) {
        Iterator iter = ius.iterator();
        while (iter.hasNext()) {
            Object iue = iter.next();

            String iuId = null;
            String iuVersion = null;
            if (iue instanceof AbstractInstallableUnit) {
                iuId = ((AbstractInstallableUnit) iue).getId();
                iuVersion = ((AbstractInstallableUnit) iue).getVersion();
            } else if (iue instanceof IInstallableUnit) {
                iuId = ((IInstallableUnit) iue).getIdentity().getId();
                iuVersion = ((IInstallableUnit) iue).getVersion().toString();
            }

            if (iuId != null && iuVersion != null) {
                if (iu.getId().equals(iuId) && iu.getVersion().equals(iuVersion)) {
                    return true;
                }
            }
        }
        return false;
    }

    // For a generated SU only its mainIUs are searched; a repository SU's installable units are
    // first copied into a ContentSet so belongsTo can iterate them. Elements that are neither kind
    // never match.
    protected boolean isContained(Set sus, AbstractInstallableUnit iu) {
        Iterator iter = sus.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            if (element instanceof ShareableUnit) {
                ShareableUnit su = (ShareableUnit) element;
                if (belongsTo(su.mainIUs, iu)) {
                    return true;
                }
            } else if (element instanceof IShareableUnit) {
                IShareableUnit su = (IShareableUnit) element;
                Set ius = new ContentSet();
                ius.addAll(su.getInstallableUnits());
                if (belongsTo(ius, iu)) {
                    return true;
                }
            }
        }
        return false;
    }

    // An IU is orphaned when no processed SU and no repository SU contains it by id and version.
    protected boolean isOrphaned(AbstractInstallableUnit iu) {
        if (isContained(processedSUs, iu)) {
            return false;
        } else if (isContained(repositorySUs, iu)) {
            return false;
        }
        return true;
    }

    // Replaces each processed assembly's Reference sets with the resolved objects. An SU reference
    // that cannot be found is logged and dropped. A missing assembly reference is dropped as well,
    // but it is logged only when neither a repository assembly nor a repository SU matches it.
    // Progress advances by one per assembly.
    protected void resolveAssemblies(IProgressMonitor monitor) {
        Iterator iter = processedAssemblies.iterator();
        while (iter.hasNext()) {
            Assembly assembly = (Assembly) iter.next();

            Set includedSUs = new HashSet();
            Iterator iterator = assembly.includedSUs.iterator();
            while (iterator.hasNext()) {
                Reference ref = (Reference) iterator.next();
                ShareableUnit su = getSU(ref);
                if (su == null) {
                    log(NLS.bind(Messages.EclipseReader_SUNotFound, ref.id, ref.version));
                    continue;
                }
                includedSUs.add(su);
            }
            assembly.includedSUs = includedSUs;

            Set includedAssemblies = new HashSet();
            Iterator iterator1 = assembly.includedAssemblies.iterator();
            while (iterator1.hasNext()) {
                Reference ref = (Reference) iterator1.next();

                // Without launchers in the installation, a reference to the launchers assembly is
                // dropped silently rather than reported.
                if (ref.id.equals("org.eclipse.platform.launchers") && !platformLaunchersExists) { //$NON-NLS-1$
                    continue;
                }

                Assembly includedAssembly = getAssembly(ref);
                if (includedAssembly == null) {
                    // a reference found in the repositories is not reported as missing
                    if (getAssemblyFromRepositories(ref.id, ref.version) == null
                        && getSUFromRepositories(ref.id, ref.version) == null) {
                        log(NLS.bind(Messages.EclipseReader_AssemblyNotFound, new Object[] {
                                                                                                assembly.getId(),
                                                                                                assembly.getVersion(),
                                                                                                ref.id,
                                                                                                ref.version}));
                    }
                    continue;
                }
                includedAssemblies.add(includedAssembly);
            }
            assembly.includedAssemblies = includedAssemblies;
            monitor.worked(1);
        }
    }

    // An NLS IU goes under the SU's selector for its NLS type; the selector is created once per
    // type, with that type's NL environment, and reused afterwards. The IU is then added to
    // iuModels rather than through addIU, and the selector is set to be selected by "main". An IU
    // with no NLS type is added directly with addIU.
    protected void addIUTo(ShareableUnit su, AbstractInstallableUnit iu) {
        String nlsType = NLSUtil.getNLSType(iu.getId());
        if (nlsType != null && nlsType.length() > 0) {
            ContentSelector selector = null;
            Iterator iter = su.iuSelectors.iterator();
            while (iter.hasNext()) {
                ContentSelector iuSelector = (ContentSelector) iter.next();
                if (iuSelector.id.equals(nlsType)) {
                    selector = iuSelector;
                    break;
                }
            }
            if (selector == null) {
                selector = new ContentSelector(nlsType);
                selector.setNL(NLSUtil.getNLSEnv(nlsType));
                su.addIUSelector(selector);
            }
            selector.selectedIus.add(iu);
            selector.selectionExpression = ISelectionExpressionFactory.INSTANCE.createSelectedBy("main"); //$NON-NLS-1$

            su.iuModels.add(iu);
        } else {
            su.addIU(iu);
        }
    }

    // Clears any offerings and assemblies built earlier, then prunes the SUs, gathers leftover IUs
    // into mainSU, and builds the single application assembly and offering. Progress is 4 units,
    // and a cancellation part way through returns before the assembly is built.
    @Override
    protected void resolve(IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            return;
        }
        monitor.beginTask("", 4); //$NON-NLS-1$

        processedOfferings.clear();
        processedAssemblies.clear();

        // For example, when features holds only org.eclipse.equinox.executable_x, the one SU
        // generated from it is discarded, and the IU with id
        // org.eclipse.equinox.executable.feature is removed. If several IUs carry that id, only
        // the last one found is removed.
        if (processedSUs.size() == 1 && featuresFolderContainsOnlyLauncher) {
            processedSUs.clear();
            AbstractInstallableUnit launcherIU = null;
            Iterator iter;
            for (iter = processedIUs.iterator(); iter.hasNext();) {
                Object iu = iter.next();
                if (iu instanceof AbstractInstallableUnit) {
                    if (((AbstractInstallableUnit) iu).getId().equals("org.eclipse.equinox.executable.feature")) { //$NON-NLS-1$
                        launcherIU = (AbstractInstallableUnit) iu;
                    }
                }
            }
            if (launcherIU != null) {
                processedIUs.remove(launcherIU);
            }
        }

        monitor.worked(1);

        // remove IUs contained in repository entities from the processed SUs
        for (Iterator iter = processedSUs.iterator(); !monitor.isCanceled() && iter.hasNext();) {
            Object su = iter.next();
            if (su instanceof ShareableUnit) {
                Set removeIUs = new ContentSet();
                for (Iterator iterator = ((ShareableUnit) su).mainIUs.iterator(); iterator.hasNext();) {
                    Object iu = iterator.next();
                    if (iu instanceof AbstractInstallableUnit) {
                        if (isContained(includeSEsFromRepository, (AbstractInstallableUnit) iu)) {
                            removeIUs.add(iu);
                        }
                    }
                }
                ((ShareableUnit) su).mainIUs.removeAll(removeIUs);
            }
        }

        monitor.worked(1);

        for (Iterator iter = processedIUs.iterator(); !monitor.isCanceled() && iter.hasNext();) {
            Object iu = iter.next();
            // IInstallableUnit entries always go into mainSU; a generated IU goes in only if it is
            // orphaned, and an NLS IU goes in through a selector.
            if (iu instanceof IInstallableUnit) {
                mainSU.addIU((IInstallableUnit) iu);
            } else {
                if (iu instanceof AbstractInstallableUnit) {
                    if (isOrphaned((AbstractInstallableUnit) iu)) {
                        addIUTo(mainSU, (AbstractInstallableUnit) iu);
                    }
                }
            }
        }
        monitor.worked(1);

        if (monitor.isCanceled()) {
            return;
        }

        // mainSU joins the assembly only if it ended up with at least one main IU.
        if (mainSU.mainIUs.size() != 0) {
            processedSUs.add(mainSU);
        }
        // Runs after mainSU is added and before the assembly is built, so any SUs it adds to
        // processedSUs are included in the assembly.
        super.processNLSSUs();

        Assembly assembly = createAssembly(applicationName, applicationVersion);
        assembly.includedSUs.addAll(processedSUs);
        assembly.includedAssemblies.addAll(processedAssemblies);
        // Repository assemblies and SUs matched by features are referenced here rather than
        // copied.
        assembly.addShareableEntities(assembly.toAssembly(), includeSEsFromRepository);
        processedAssemblies.add(assembly);

        Offering offering = createOffering(applicationName, applicationVersion, applicationName,
            ""); //$NON-NLS-1$
        // The offering is a standalone offering, with an empty fourth argument to createOffering,
        // and points at the application assembly.
        offering.isExtensionOffering = false;
        offering.assembly = assembly;
        processedOfferings.add(offering);

        monitor.done();
    }

    @Override
    public IStatus validateMetadata(boolean checkOfferings, IProgressMonitor monitor) {
        // Sets the model validation filter option to "-1" for the inherited validation and then
        // restores the previous value.
        String prevFilter = UserOptions.set(UserOptions.CIC_MODEL_VALIDATION_FILTER, "-1"); //$NON-NLS-1$
        IStatus status = super.validateMetadata(checkOfferings, monitor);
        UserOptions.set(UserOptions.CIC_MODEL_VALIDATION_FILTER, prevFilter);
        return status;
    }

    public String getApplicationName() {
        return applicationName;
    }

    // Changing the name or version affects generated ids only if done before process. The
    // constructor's check for com.ibm.cic.agent is not repeated.
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }
}
