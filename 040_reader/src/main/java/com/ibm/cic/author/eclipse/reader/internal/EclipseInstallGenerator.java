/*
 * Turns an Eclipse install directory into install metadata: a unit per plugin, a unit, shareable
 * unit, assembly and offering per feature, native launcher and configuration units from the
 * launcher feature's bin tree, and p2 bootstrap units. All of them go into inherited processed
 * lists, while ArtifactUtil records and copies the files behind them. readInstallation and read
 * create artifactUtil, call process, and then close its session. process keeps a fixed order:
 * config.ini parsing sets isEclipse34P2, plugins record launcher fragments and the startup jar,
 * features record the launchers feature, and native-file processing uses both before resolve runs.
 */
package com.ibm.cic.author.eclipse.reader.internal;

import com.ibm.cic.author.eclipse.reader.IEclipseInstallReader;
import com.ibm.cic.author.eclipse.reader.IMetadataGenerator;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.author.eclipse.reader.model.EclipseFeatureModel;
import com.ibm.cic.author.eclipse.reader.model.EclipsePluginModel;
import com.ibm.cic.author.eclipse.reader.model.InputModel;
import com.ibm.cic.author.eclipse.reader.proxy.content.AntInstallableUnit;
import com.ibm.cic.author.eclipse.reader.proxy.content.Assembly;
import com.ibm.cic.author.eclipse.reader.proxy.content.BaseContent;
import com.ibm.cic.author.eclipse.reader.proxy.content.BundleInfo;
import com.ibm.cic.author.eclipse.reader.proxy.content.ContentVersionedIdentifier;
import com.ibm.cic.author.eclipse.reader.proxy.content.EclipseInstallableUnit;
import com.ibm.cic.author.eclipse.reader.proxy.content.NativeInstallableUnit;
import com.ibm.cic.author.eclipse.reader.proxy.content.Offering;
import com.ibm.cic.author.eclipse.reader.proxy.content.Reference;
import com.ibm.cic.author.eclipse.reader.proxy.content.ReqdShareableEntity;
import com.ibm.cic.author.eclipse.reader.proxy.content.ShareableUnit;
import com.ibm.cic.author.eclipse.reader.util.ArtifactUtil;
import com.ibm.cic.author.eclipse.reader.util.FileUtil;
import com.ibm.cic.author.eclipse.reader.util.NLSUtil;
import com.ibm.cic.author.eclipse.reader.util.VersionUtil;
import com.ibm.cic.common.antAdapterData.ant.AntAntData;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactListParser;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.utils.SplitIdVersionUtil;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.eclipseAdapterData.EclipseAddProgramArgumentsData;
import com.ibm.cic.common.eclipseAdapterData.EclipseSetPropertyData;
import com.ibm.cic.common.eclipseAdapterData.EclipseVMArgumentData;
import com.ibm.cic.common.logging.ExceptionUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.pde.internal.build.BrandingIron;
import org.eclipse.update.core.model.FeatureModel;
import org.eclipse.update.core.model.ImportModel;
import org.eclipse.update.core.model.URLEntryModel;
import org.osgi.framework.Version;
import org.xml.sax.SAXException;

public class EclipseInstallGenerator extends AbstractEclipseGenerator implements IMetadataGenerator, IEclipseInstallReader {

	protected static final String EXECUTABLE_ID = "org.eclipse.executable"; //$NON-NLS-1$
	/**
	 * Prefix of every configuration unit id built here. Per-platform ids append os, arch and ws in
	 * that order, so os linux, arch x86 and ws gtk give org.eclipse.configuration.linux.x86.gtk.
	 */
	protected static final String CONFIG_ID = "org.eclipse.configuration"; //$NON-NLS-1$
	protected static final String RCP_ID = "org.eclipse.rcp"; //$NON-NLS-1$
	protected static final String FEATURE_RCP_ID = "org.eclipse.rcp.feature"; //$NON-NLS-1$
	protected static final String PLATFORM_LAUNCHERS_ID = "org.eclipse.platform.launchers"; //$NON-NLS-1$
	protected static final String PLATFORM_ID = "org.eclipse.platform"; //$NON-NLS-1$
	protected static final String SDK_ID = "org.eclipse.sdk"; //$NON-NLS-1$
	protected static final String EXECUTABLE_33_ID = "org.eclipse.equinox.executable"; //$NON-NLS-1$
	/**
	 * Plugins whose id starts with this value get launcher handling in processPlugin. The exact id
	 * is also treated as a singleton fragment host without being inspected.
	 */
	protected static final String PLATFORM_LAUNCHER_33_ID = "org.eclipse.equinox.launcher"; //$NON-NLS-1$
	/**
	 * Finding this bundle in the osgi.bundles list of config.ini switches the generator into p2
	 * mode through isEclipse34P2.
	 */
	protected static final String SIMPLE_CONFIGURATOR = "org.eclipse.equinox.simpleconfigurator"; //$NON-NLS-1$

	static protected String INSTALL_PHASE = "install"; //$NON-NLS-1$
	static protected String POST_INSTALL_CONFIGURE_PHASE = "post_install_configure"; //$NON-NLS-1$
	static protected String UNINSTALL_PHASE = "uninstall"; //$NON-NLS-1$

	/**
	 * Set by processFeatureDir from the launchers feature, and the last matching folder wins.
	 * processNativeFiles produces nothing unless both this and platformLaunchersFeature are set.
	 */
	protected File platformLaunchersLocation;
	protected FeatureModel platformLaunchersFeature;
	/**
	 * Outside p2 mode, processPlugin stores the launcher plugin file here. processNativeFiles
	 * later copies it to startup.jar in the temp dir and adds it to rootFiles.
	 */
	protected File platformLauncherStartupJar;
	/**
	 * Maps the plain concatenation os + arch + ws, such as "linuxx86gtk", to that platform's
	 * launcher fragment files. processPlugins clears it first, and processNativeFiles appends the
	 * files to each matching bin arch folder.
	 */
	protected Map platform33Launchers = new HashMap();
	protected ArtifactUtil artifactUtil;

	/**
	 * When true, processNativeFiles works on a branded temp copy of the bin folder, so the
	 * install's own bin is not renamed.
	 */
	protected boolean renameLauncherExecutables = true;
	protected String renamedLauncherName = "eclipse"; //$NON-NLS-1$
	/**
	 * Os name to icon value for BrandingIron. It is taken from the info only together with a
	 * non-empty launcher name and stays null otherwise.
	 */
	protected Map renamedLauncherInfo = null;

	protected EclipseInstallGeneratorInfo fInfo;
	protected boolean generateEclipseIniFor33 = true;

	/**
	 * Lets a plugin be marked singleton from its own manifest, and the Boolean "singleton" info
	 * parameter overrides it. Fragments of a singleton host are still marked singleton when this
	 * is false.
	 */
	protected boolean singletonSupport = true;
	/**
	 * Set by deserializeConfigIni, so that step must run before plugins are processed. It selects
	 * timestamped p2 versions, the per-platform launcher configuration units and the bootstrap
	 * step.
	 */
	protected boolean isEclipse34P2 = false;

	/**
	 * Files that belong at the install root. When the list is non-empty, processNativeFiles turns
	 * them into one native unit named after the executable.
	 */
	private List rootFiles = new ArrayList(); // List<File>
	/**
	 * Temp folders from cloneLauncherFolder and cloneLauncherPlugin, deleted only after the native
	 * step has copied its artifacts.
	 */
	private List deleteFilesOnExit = new ArrayList(); // List<File> directories
	private static char sep = '.';

	/**
	 * Default per-feature processor: it creates a unit, wraps it in a shareable unit, places that
	 * in an assembly and points an offering at the assembly, adding each to its processed list.
	 * The references are built from ids and versions, so the assembly must exist before
	 * offering.assembly is set.
	 */
	protected class FeatureProcessor implements IFeatureProcessor {
		public EclipseInstallableUnit process(FeatureModel feature) {
			EclipseInstallableUnit iu = createIU(feature);
			processedIUs.add(iu);

			ShareableUnit su = createSU(feature);
			su.iuModels.addAll(Arrays.asList(ContentVersionedIdentifier.create(feature.getPluginEntryModels())));
			su.addIU(iu);
			processedSUs.add(su);

			Offering offering = createOffering(feature);

			Assembly assembly = createAssembly(feature);
			assembly.includedSUs.add(new Reference(su.getId(), su.getVersion()));
			processedAssemblies.add(assembly);

			offering.assembly = new Reference(assembly.getId(), assembly.getVersion());
			processedOfferings.add(offering);

			return iu;
		}
	}

	protected IFeatureProcessor featureProcessor;

	/**
	 * Each String[1] cell is a shared slot that getVersion fills once. RCP uses one cell for both
	 * its shareable unit and its assembly, and putAll copies the same cell references into the
	 * offering map, so an assembly and its offering get one identical timestamped version.
	 */
	public EclipseInstallGenerator(RepositoryGroup repositoryGroup) {
		super(repositoryGroup);
		String[] p2RcpVersionRef = new String[1];
		String[] p2PlatformVersionRef = new String[1];
		String[] p2SdkVersionRef = new String[1];
		idToP2SuVersion.put(RCP_ID, p2RcpVersionRef);
		idToP2AssemblyVersion.put(RCP_ID, p2RcpVersionRef);
		// note convergence of values
		idToP2AssemblyVersion.put(PLATFORM_ID, p2PlatformVersionRef); 
		idToP2AssemblyVersion.put(SDK_ID, p2SdkVersionRef); 
		idToP2OfferingVersion.putAll(idToP2AssemblyVersion);
		featureProcessor = new FeatureProcessor();
	}

	public EclipseInstallGenerator(RepositoryGroup repositoryGroup, EclipseInstallGeneratorInfo info) {
		super(info.isAnalyzeOnly(), info.getIMCompatibility(), repositoryGroup);
		String[] p2RcpVersionRef = new String[1];
		String[] p2PlatformVersionRef = new String[1];
		String[] p2SdkVersionRef = new String[1];
		idToP2SuVersion.put(RCP_ID, p2RcpVersionRef);
		idToP2AssemblyVersion.put(RCP_ID, p2RcpVersionRef);
		idToP2AssemblyVersion.put(PLATFORM_ID, p2PlatformVersionRef);
		idToP2AssemblyVersion.put(SDK_ID, p2SdkVersionRef);
		idToP2OfferingVersion.putAll(idToP2AssemblyVersion);
		fInfo = info;
		featureProcessor = new FeatureProcessor();
		if (info.getLauncherName() != null && info.getLauncherName().length() > 0) {
			renamedLauncherInfo = info.getLauncherIcons();
			renamedLauncherName = info.getLauncherName();
		}

		if (info.getParameter("singleton") != null) { //$NON-NLS-1$
			singletonSupport = ((Boolean) info.getParameter("singleton")).booleanValue(); //$NON-NLS-1$
		}
	}

	/**
	 * Process the contents of an Eclipse install. <p> The root has the structure:
	 * <ul>
	 * <li>&lt;root&gt;/features/*</li>
	 * <li>&lt;root&gt;/plugins/*</li>
	 * <li>&lt;root&gt;/eclipse[c].exe</li>
	 * <li>&lt;root&gt;/startup.jar</li>
	 * <li>&lt;root&gt;/bin</li></ul>
	 * </p>
	 * The &lt;root&gt;/bin folder has the structure:
	 * <ul>
	 * <li>&lt;root&gt;/bin/&lt;ws&gt;/&lt;os&gt;/&lt;arch&gt;/*&lt;/li>
	 */
	public void process(File root, IRepository historyRepository, IRepository[] repositories, IProgressMonitor monitor) {
		// A null monitor is replaced so the sub-monitors below always have a parent.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		if (monitor.isCanceled())
			return;
		// The 100 ticks are split as 2 for initialize, 83 for plugins, 10 for features, 2 for
		// native files and 3 for resolve.
		monitor.beginTask("", 100); //$NON-NLS-1$
		try {
			initialize(historyRepository, repositories, new SubProgressMonitor(monitor, 2));

			// input.xml is looked up inside the input folder. This is set before
			// deserializeConfigIni and processPlugin run, and both of them read getInputModel.
			if (fInfo != null && fInfo.getParameter("input") != null) { //$NON-NLS-1$
				inputXMLFile = new File((File) fInfo.getParameter("input"), "input.xml"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Must come first: it fills configIniBundles and decides isEclipse34P2, which
			// processPlugin and the version helpers branch on.
			deserializeConfigIni(root);
			// Plugins come before features, and features before native files. Plugins fill
			// platform33Launchers, rootFiles and the startup jar, features set the launchers
			// location, and processNativeFiles needs all of them.
			processPlugins(new File(root, "plugins"), new SubProgressMonitor(monitor, 83)); //$NON-NLS-1$
			processFeatures(new File(root, "features"), featureProcessor, new SubProgressMonitor(monitor, 10)); //$NON-NLS-1$
			processNativeFiles(root, new SubProgressMonitor(monitor, 2));
			resolve(new SubProgressMonitor(monitor, 3));
		} finally {
			monitor.done();
		}
	}

	public EclipseInstallableUnit createIU(FeatureModel feature) {
		return createFeatureIU(
				feature.getFeatureIdentifier(),
				feature.getFeatureVersion(),
				feature.getPrimaryPluginID(), 
				feature.isPrimary());
	}

	/**
	 * Maps an id to the String[1] cell that holds the timestamped p2 version for that id. Cells
	 * may be shared across the three maps.
	 */
	HashMap idToP2SuVersion = new HashMap(); // Map<String, String[]>
	HashMap idToP2AssemblyVersion = new HashMap(); // Map<String, String[]>
	HashMap idToP2OfferingVersion = new HashMap(); // Map<String, String[]>

	/**
	 * Outside p2 mode, or for an id with no cell, this returns the feature version unchanged.
	 * Otherwise the first call builds a version whose qualifier gains a dash and the current time
	 * in milliseconds, and stores it in the cell. Every later call for that id, through any map
	 * sharing the cell, then returns the same string; for example 3.4.0.v2008 at time 1000 becomes
	 * 3.4.0.v2008-1000.
	 */
	private String getVersion(FeatureModel feature, HashMap idToP2Version) {
		String featureVersion = feature.getFeatureVersion();
		if (!isEclipse34P2) {
			return featureVersion;
		}
		String featureId = feature.getFeatureIdentifier();
		String[] p2VersionRef = (String[]) idToP2Version.get(featureId);
		if (p2VersionRef == null) {
			return featureVersion;
		}
		String p2Version = p2VersionRef[0];
		if (p2Version == null) {
			Version version = new Version(featureVersion);
			String qualifier = version.getQualifier() + "-" + Long.toString(new Date().getTime());
			p2Version = new Version(version.getMajor(), version.getMinor(), version.getMicro(), qualifier).toString();
			p2VersionRef[0] = p2Version;
		}
		return p2Version;
	}

	protected String getSuVersion(FeatureModel feature) {
		return getVersion(feature, idToP2SuVersion);
	}

	protected String getAssemblyVersion(FeatureModel feature) {
		return getVersion(feature, idToP2AssemblyVersion);
	}

	protected String getOfferingVersion(FeatureModel feature) {
		return getVersion(feature, idToP2OfferingVersion);
	}

	/**
	 * True when the content is a shareable unit, assembly or offering whose id is a key in the
	 * matching version map, whether or not a timestamp has been generated yet. Shareable unit ids
	 * go through stripFeatureExtension first, since createSU builds them with getFeatureId.
	 */
	public boolean isTimestamped(BaseContent content) {
		String id = content.getId();
		HashMap idToP2Version;
		if (content instanceof ShareableUnit) {
			idToP2Version = idToP2SuVersion;
			id = stripFeatureExtension(id);
		} else if (content instanceof Assembly) {
			idToP2Version = idToP2AssemblyVersion;
		} else if (content instanceof Offering) {
			idToP2Version = idToP2OfferingVersion;
		} else {
			return false;
		}
		return (idToP2Version.containsKey(id));
	}

	/**
	 * Builds the shareable unit with the getFeatureId form of the id and the possibly timestamped
	 * version. It then copies the platform filters and turns every import into either a patch
	 * reference or a requirement.
	 */
	protected ShareableUnit createSU(FeatureModel feature) {

		ShareableUnit su = createSU(getFeatureId(feature.getFeatureIdentifier()), getSuVersion(feature), ContentVersionedIdentifier.create(feature));
		if (su != null) {
			su.setEnv(feature.getOS(), feature.getOSArch(), feature.getWS(), feature.getNL());

			ImportModel[] models = feature.getImportModels();
			for (int i = 0; i < models.length; i++) {
				// A feature import marked as a patch becomes the single patchSU reference. With
				// several such imports, the last one overwrites the earlier ones.
				if (models[i].isFeatureImport() && models[i].isPatch()) {
					// If we encounter an import feature patch then create a
					// corresponding patch reference
					su.patchSU = new Reference(getFeatureId(models[i].getIdentifier()), models[i].getVersion());
				} else {
					// Other imports become requirements, and feature imports use the getFeatureId
					// form of the id. The final argument is true only for plugin imports.
					ReqdShareableEntity rse = new ReqdShareableEntity(models[i].isFeatureImport() ? getFeatureId(models[i].getIdentifier()) : models[i].getIdentifier(), models[i].getVersion(), models[i]
							.getMatchingRuleName(), !models[i].isFeatureImport());
					rse.generator = this;
					su.addRSE(rse);
				}
			}
			return su;
		}
		return su;
	}

	protected Assembly createAssembly(FeatureModel feature) {
		// Unlike the shareable unit, the assembly keeps the raw feature id, and it lists the
		// feature's included features.
		Assembly assembly = createAssembly(feature.getFeatureIdentifier(), getAssemblyVersion(feature), ContentVersionedIdentifier.create(feature.getFeatureIncluded()));
		if (assembly != null) {
			assembly.setEnv(feature.getOS(), feature.getOSArch(), feature.getWS(), feature.getNL());
		}
		return assembly;
	}

	protected Offering createOffering(FeatureModel feature) {
		URLEntryModel description = feature.getDescriptionModel();
		return createOffering(feature.getFeatureIdentifier(), getOfferingVersion(feature), feature.getLabel(), description == null ? "" : description.getAnnotation()); //$NON-NLS-1$
	}

	/**
	 * Returns null when the feature folder cannot be parsed, or when no artifact needs copying for
	 * its unit. In that second case the default processor has already added the unit and its
	 * related objects to the processed lists.
	 */
	protected EclipseInstallableUnit processFeatureDir(File file, IFeatureProcessor featureOperation) {
		trace("Processing Feature: " + file.getName()); //$NON-NLS-1$
		EclipseFeatureModel featureModel = new EclipseFeatureModel(file);
		FeatureModel feature = featureModel.getFeature();
		if (feature == null) {
			return null;
		}

		// Remembers the launchers feature for processNativeFiles. If several folders match, the
		// last one listed wins.
		if (feature.getFeatureIdentifier().equals(PLATFORM_LAUNCHERS_ID) || feature.getFeatureIdentifier().equals(EXECUTABLE_33_ID)) {
			platformLaunchersLocation = file;
			platformLaunchersFeature = feature;
		}

		if (feature.getFeatureIdentifier().equals(PLATFORM_ID)) {
			// Writes a static field on Offering, so the value is shared by every offering, not
			// only those from this feature.
			Offering.minimumEclipseIDEPlatformVersion = feature.getFeatureVersion();
		}

		if (feature.getInstallHandlerModel() != null) {
			if (feature.getInstallHandlerModel().getHandlerName() != null || feature.getInstallHandlerModel().getLibrary() != null || feature.getInstallHandlerModel().getURL() != null) {
				// Install handlers are only reported at INFO level and are not turned into any
				// metadata.
				log(IStatus.INFO, Messages.bind(Messages.EclipseInstallReader_FeatureHasInstallHandler, new Object[] { feature.getFeatureIdentifier(), feature.getFeatureVersion() }));
			}
		}

		EclipseInstallableUnit iu = featureOperation.process(feature);

		IArtifact artifact = artifactUtil.getArtifactToCopy(iu);
		if (artifact == null) {
			return null;
		}
		artifactUtil.addDirToArtifactRecords(file, artifact);
		return iu;
	}

	/**
	 * Works in two passes over the same listing, so every feature id is registered through
	 * addToFeatureNames before any feature is processed. Progress is 3 ticks per entry: one for
	 * each pass and one for copyArtifacts, so 4 entries give 12 ticks split 4, 4 and 4. A null
	 * listing, such as a missing folder, returns with nothing done.
	 */
	public void processFeatures(File featuresDir, IFeatureProcessor featureOperation, IProgressMonitor monitor) {
		File[] files = featuresDir.listFiles();
		if (files == null)
			return;
		monitor.beginTask("", files.length * 3); //$NON-NLS-1$
		// pre-pass to create installable feature names
		int i = 0;
		try {
			for (; !monitor.isCanceled() && i < files.length; i++) {
				try {
					if (files[i].isDirectory()) {
						addToFeatureNames(new EclipseFeatureModel(files[i]).getFeature().getFeatureIdentifier());
					} else {
						// Feature jars are reported as errors and skipped in both passes; only
						// feature folders are read.
						log(IStatus.ERROR, NLS.bind(Messages.EclipseInstallReader_FeatureJarNotProcessed, files[i].getAbsolutePath()));
					}
				} catch (Throwable e) {
					// Failures in the first pass are only debug-logged, so a feature that cannot
					// be read here is still tried, and reported, by the second pass.
					ExceptionUtil.debugLogToReview(e);
				}
				monitor.worked(1);
			}
			for (int j = 0; !monitor.isCanceled() && j < files.length; j++) {
				try {
					if (files[j].isDirectory()) {
						processFeatureDir(files[j], featureOperation);
					}
				} catch (Throwable e) {
					// An error in one feature is logged and processing moves on to the next
					// folder.
					log(IStatus.ERROR, NLS.bind(Messages.EclipseInstallReader_CannotProcessFeature, files[j].getAbsolutePath()), e);
				}
				monitor.worked(1);
			}
		
			artifactUtil.copyArtifacts(new SubProgressMonitor(monitor, files.length));
		} finally {
			monitor.done();
		}
	}

	private EclipseInstallableUnit processPluginData(String id, String version, Reference[] dependencies, boolean exploded, boolean singleton) {
		EclipseInstallableUnit result = createBundleIU(id, version, exploded, singleton);
		result.dependencies = dependencies;
		processedIUs.add(result);
		return result;
	}

	/**
	 * Adds one entry per combination of the comma-separated os, arch and ws values, so os linux,
	 * arch x86,x86_64 and ws gtk give keys linuxx86gtk and linuxx86_64gtk. A fragment missing any
	 * of the three values is ignored.
	 */
	private void addToPlatform33Launchers(EclipsePluginModel pluginModel, File plugin) {
		if (pluginModel.getOS() == null || pluginModel.getArch() == null || pluginModel.getWS() == null) {
			return;
		}

		StringTokenizer osTokenizer = new StringTokenizer(pluginModel.getOS(), ","); //$NON-NLS-1$
		while (osTokenizer.hasMoreTokens()) {
			String os = osTokenizer.nextToken();
			StringTokenizer archTokenizer = new StringTokenizer(pluginModel.getArch(), ","); //$NON-NLS-1$
			while (archTokenizer.hasMoreTokens()) {
				String arch = archTokenizer.nextToken();
				StringTokenizer wsTokenizer = new StringTokenizer(pluginModel.getWS(), ","); //$NON-NLS-1$
				while (wsTokenizer.hasMoreTokens()) {
					String ws = wsTokenizer.nextToken();
					String key = os + arch + ws;
					// In p2 mode the entry is a fresh temp plugins folder holding a copy of the
					// fragment, made once for each combination. It also gets a configuration unit
					// for that platform that passes --launcher.library with the fragment's file
					// name.
					if (isEclipse34P2) {
						platform33Launchers.put(key, new File[] { cloneLauncherPlugin(plugin) });

						EclipseInstallableUnit launcherConfigIU = new EclipseInstallableUnit(CONFIG_ID + sep + os + sep + arch + sep + ws, pluginModel.getVersion());
						launcherConfigIU.setEnv(os, arch, ws, null);

						EclipseAddProgramArgumentsData data = new EclipseAddProgramArgumentsData();
						data.addArgument(new EclipseVMArgumentData("--launcher.library plugins/" + plugin.getName())); //$NON-NLS-1$
						launcherConfigIU.eclipseData.add(data);
						processedIUs.add(launcherConfigIU);
					} else {
						// Otherwise the entry is the fragment's direct children minus META-INF,
						// .properties and .html. processNativeFiles adds these to the matching
						// arch folder's artifact files.
						platform33Launchers.put(key, plugin.listFiles(new FilenameFilter() {
							public boolean accept(File dir, String name) {
								if (name.equals("META-INF") || name.endsWith(".properties") || name.endsWith(".html")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									return false;
								}
								return true;
							}
						}));
					}
				}
			}
		}

	}

	/**
	 * For hosts other than the equinox launcher, sibling entries are matched on the text before
	 * their first underscore. So host org.eclipse.swt matches org.eclipse.swt_3.4.0.jar but not
	 * org.eclipse.swt.win32.win32.x86_3.4.0.jar. Only a single match is read, and zero or several
	 * matches give false.
	 */
	public boolean isFragmentHostSingleton(File fragmentFile, String hostId) {
		// Equinox launcher doesn't have singleton directive but it is by
		// default.
		if (hostId.equals(PLATFORM_LAUNCHER_33_ID)) {
			return true;
		}

		final class FragmentHostFinder implements FilenameFilter {
			String fragmentHostId;

			public FragmentHostFinder(String id) {
				fragmentHostId = id;
			}

			public boolean accept(File dir, String name) {
				// indexOf('_') > 0 rejects names with no underscore and names that begin with one.
				if (name.indexOf('_') > 0 && name.substring(0, name.indexOf('_')).equals(fragmentHostId)) {
					return true;
				}
				return false;
			}
		}

		File[] hostFiles = fragmentFile.getParentFile().listFiles(new FragmentHostFinder(hostId));
		if (hostFiles.length == 1) {
			return (new EclipsePluginModel(hostFiles[0])).isSingleton();
		}

		return false;
	}

	/**
	 * Returns null when the plugin cannot be read, lacks an id or version, or has no artifact to
	 * copy. An already known unit for the same id and version is returned early, which skips the
	 * launcher handling and artifact recording below.
	 */
	public EclipseInstallableUnit processPlugin(File pluginFile) {
		trace("Processing Plugin: " + pluginFile.getName()); //$NON-NLS-1$
		EclipseInstallableUnit iu = null;
		EclipsePluginModel pluginModel = new EclipsePluginModel(pluginFile);

		if (!pluginModel.getStatus().isOK() || pluginModel.getId() == null || pluginModel.getVersion() == null) {
			log(pluginModel.getStatus());
			trace("Could not process plugin at " + pluginFile); //$NON-NLS-1$
			return null;
		}

		trace("Plugin Model found for " + pluginModel.getId() + '_' + pluginModel.getVersion()); //$NON-NLS-1$

		iu = getIU(pluginModel.getId(), pluginModel.getVersion(), 2);
		if (iu != null) {
			return iu;
		}

		// A plugin is exploded unless it is a plain .jar file. It is a singleton when singleton
		// support is on and its manifest says so, or when it is a fragment whose host
		// isFragmentHostSingleton accepts, whatever singletonSupport says.
		iu = processPluginData(
				pluginModel.getId(),
				pluginModel.getVersion(),
				pluginModel.getDependencies(),
				pluginFile.isFile() && pluginFile.getName().endsWith(".jar") ? false : true, // explode plugin if it is a directory or explodedJar
				(singletonSupport && pluginModel.isSingleton()) || (pluginModel.isFragment() && isFragmentHostSingleton(pluginFile, pluginModel.getFragmentHost())));

		if (iu == null) {
			log(pluginModel.getStatus());
			trace("Could not process plugin at " + pluginFile); //$NON-NLS-1$
			return null;
		}

		// If the plugin is a fragment then fragments need to install
		// under their host rather than as an independent plugin IU.
		if (pluginModel.isFragment()) {
			iu.hostPluginId = pluginModel.getFragmentHost();
		}

		iu.setOS(pluginModel.getOS());
		iu.setArch(pluginModel.getArch());
		iu.setWS(pluginModel.getWS());

		// In 3.3 the launcher is a plugin rather than exe file. Add the
		// 'launcher.library' vm argument if the plugin is of the form
		// org.eclipse.equinox.launcher.
		if (generateEclipseIniFor33 && pluginModel.getId().startsWith(PLATFORM_LAUNCHER_33_ID) && !NLSUtil.containsNLS(pluginModel.getId()) && pluginModel.getId().indexOf("source") < 0) { //$NON-NLS-1$
			// Reached for the launcher plugin itself and for its platform fragments, but not for
			// NLS or source variants. The exact launcher id takes the inner branch, and any longer
			// id is treated as a platform fragment.
			EclipseAddProgramArgumentsData data = new EclipseAddProgramArgumentsData();
			if (pluginModel.getId().equals(PLATFORM_LAUNCHER_33_ID)) {
				// In p2 mode the launcher gets one configuration unit carrying -startup and
				// -install arguments plus three fixed properties. The launcher plugin is also
				// cloned into a temp plugins folder and added to rootFiles.
				if (isEclipse34P2) {
					EclipseInstallableUnit configIU = new EclipseInstallableUnit(CONFIG_ID, pluginModel.getVersion());
					data.addArgument(new EclipseVMArgumentData("-startup plugins/" + pluginFile.getName())); //$NON-NLS-1$
					data.addArgument(new EclipseVMArgumentData("-install ${context:installLocation}")); //$NON-NLS-1$
					configIU.eclipseData.add(data);
					EclipseSetPropertyData spData = new EclipseSetPropertyData("org.eclipse.update.reconcile", "false"); //$NON-NLS-1$ //$NON-NLS-2$
					configIU.eclipseData.add(spData);
					EclipseSetPropertyData spData1 = new EclipseSetPropertyData("eclipse.p2.profile", "bootProfile"); //$NON-NLS-1$ //$NON-NLS-2$
					configIU.eclipseData.add(spData1);
					EclipseSetPropertyData spData2 = new EclipseSetPropertyData("osgi.bundles.defaultStartLevel", "4"); //$NON-NLS-1$ //$NON-NLS-2$
					configIU.eclipseData.add(spData2);

					InputModel model = getInputModel();
					if (model != null) {
						List properties = model.getPropertyList();
						// Properties from input.xml are appended, and the unit's version gains a
						// trailing dash, so 1.0.100 becomes 1.0.100-. With no such properties the
						// version is left as is.
						if (properties.size() > 0) {
							configIU.setVersion(pluginModel.getVersion() + "-"); //$NON-NLS-1$
							for (int i = 0; i < properties.size(); i++) {
								InputModel.Property prop = (InputModel.Property) properties.get(i);
								EclipseSetPropertyData property = new EclipseSetPropertyData(prop.key, prop.value);
								configIU.eclipseData.add(property);
							}
						}
					}

					processedIUs.add(configIU);
					rootFiles.add(cloneLauncherPlugin(pluginFile));
				} else {
					// Outside p2 mode the launcher file is only remembered here;
					// processNativeFiles later copies it to the root as startup.jar.
					platformLauncherStartupJar = pluginFile;
				}
			} else {
				// Fragments with os, arch and ws set go into platform33Launchers. Outside p2 mode
				// their own unit also gets the --launcher.library argument, while in p2 mode that
				// argument lives on the per-platform configuration unit instead.
				addToPlatform33Launchers(pluginModel, pluginFile);
				if (!isEclipse34P2) {
					data.addArgument(new EclipseVMArgumentData("--launcher.library ${context:installLocation}")); //$NON-NLS-1$
					iu.eclipseData.add(data);
				}
			}
		}

		IArtifact artifact = artifactUtil.getArtifactToCopy(iu);
		if (artifact == null) {
			return null;
		}

		// Uses the same jar test as the exploded flag: a .jar file is recorded as one artifact
		// with its size, and anything else as a folder of files.
		boolean isJar = pluginFile.isFile() && pluginFile.getName().endsWith(".jar"); //$NON-NLS-1$

		if (isJar) {
			long installSize = FileUtil.getFileSize(pluginFile);
			artifactUtil.addArtifactRecord(artifact, pluginFile, installSize, null);
		} else {
			artifactUtil.addDirToArtifactRecords(pluginFile, artifact);
		}

		return iu;
	}

	/**
	 * Builds the plugin list first, processes each entry, then copies all recorded artifacts in
	 * one call. Folders are always taken, but a file is taken only if its path contains .jar and
	 * no folder exists at the path before that .jar. So foo_1.0.jar is skipped with a duplicate
	 * message when foo_1.0 also exists, and files with no .jar in the path are ignored silently.
	 */
	public void processPlugins(File pluginsDir, IProgressMonitor monitor) {
		if (pluginsDir == null) {
			return;
		}
		// Cleared so that launcher fragments from an earlier run on this generator are not reused.
		platform33Launchers.clear();
		File[] files = pluginsDir.listFiles();
		if (files == null)
			return;
		monitor.beginTask("", files.length + 1); //$NON-NLS-1$
		try {
			List plugins = new ArrayList(files.length);
			for (int i = 0; !monitor.isCanceled() && i < files.length; i++) {
				if (files[i].isDirectory()) {
					plugins.add(files[i]);
				} else {
					int index = files[i].getAbsolutePath().indexOf(".jar"); //$NON-NLS-1$
					if (index > 0) {
						if ((new File(files[i].getAbsolutePath().substring(0, index))).exists()) {
							log(NLS.bind(Messages.EclipseInstallReader_DuplicatePlugins, files[i].getName()));
						} else {
							plugins.add(files[i]);
						}
					}
				}
			}
			monitor.worked(1);

			for (Iterator iter = plugins.iterator(); !monitor.isCanceled() && iter.hasNext();) {
				File plugin = (File) iter.next();
				processPlugin(plugin);
				monitor.worked(1);
			}
			artifactUtil.copyArtifacts(new SubProgressMonitor(monitor, 70));
		} finally {
			monitor.done();
		}
	}

	/**
	 * Process the root directory contents of an Eclipse install
	 * 
	 * The root has the structure:
	 * <ul>
	 * <li>&lt;root&gt;/startup.jar</li>
	 * <li>&lt;root&gt;/eclipse.exe</li>
	 * <li>&lt;root&gt;/bin/&lt;ws&gt;/&lt;os&gt;/&lt;arch&gt;/*&lt;/li></ul>
	 */
	protected void processNativeFiles(File root, IProgressMonitor monitor) {
		// Native units attach to the RCP feature's shareable unit. The temp folders are deleted
		// only after that step has copied its artifacts.
		trace("Processing native files..."); //$NON-NLS-1$
		processNativeFiles(getSU(FEATURE_RCP_ID), root, monitor);
		for (Iterator iterator = deleteFilesOnExit.iterator(); iterator.hasNext();) {
			File src = (File) iterator.next();
			FileUtil.deleteFile(src);
		}
	}

	protected void processNativeFiles(ShareableUnit su, File root, IProgressMonitor monitor) {
		// The default id is the executable name unless a launcher name other than eclipse is set;
		// in that case the custom name becomes the prefix of the unit ids.
		String executableName = EXECUTABLE_ID;
		if (renamedLauncherName != null && !renamedLauncherName.equals("eclipse")) { //$NON-NLS-1$
			executableName = renamedLauncherName;
		}
		// If there is an RCP unit but no launchers feature, or the reverse, an error is logged and
		// nothing is produced. With neither, the method returns silently.
		if (su != null && (platformLaunchersLocation == null || platformLaunchersFeature == null)) {
			log(IStatus.ERROR, NLS.bind(Messages.EclipseInstallReader_NoPlatformLaunchersFound, PLATFORM_LAUNCHERS_ID, su.getId()));
			return;
		}
		if (platformLaunchersLocation != null && platformLaunchersFeature != null && su == null) {
			log(IStatus.ERROR, NLS.bind(Messages.EclipseInstallReader_RCPSUNotFound, FEATURE_RCP_ID));
			return;
		}
		if (platformLaunchersLocation == null || platformLaunchersFeature == null) {
			return;

		}
		String version = platformLaunchersFeature.getFeatureVersion();
		File bin = null;
		TempUtil.UniqueTempDir utp = null;
		try {
			// Branding renames files, so it runs on a temp copy of bin. If the copy fails, the
			// error is logged and no native, startup or bootstrap units are made.
			if (renameLauncherExecutables) {
				utp = cloneLauncherFolder(new File(platformLaunchersLocation, "bin"));//$NON-NLS-1$
				bin = utp.getUniqueTempDir();
				renameAndBrandLaunchers(bin);
			} else {
				bin = new File(platformLaunchersLocation, "bin");//$NON-NLS-1$
			}
		} catch (IOException e) {
			log(Messages.EclipseInstallReader_CopyPlatformLaunchersFailed, e);
			return;
		}
		Map env = new HashMap();
		if (platformLauncherStartupJar != null) {
			try {
				// The file is copied under the fixed name startup.jar in the Java temp folder,
				// replacing any earlier copy there, and added to the root files. If the copy
				// fails, this is logged and processing goes on without it.
				File startupJar = new File(TempUtil.getJavaTempDir(), "startup.jar"); //$NON-NLS-1$
				if (startupJar.exists()) {
					startupJar.delete();
				}
				FileUtil.copy(platformLauncherStartupJar, startupJar);
				rootFiles.add(startupJar);
				startupJar.deleteOnExit();
			} catch (Exception e) {
				LogUtil.log(Messages.EclipseInstallReader_CopyStartupJarFailed, e);
			}
		}

		// One tick goes to the root step, plus two per bin entry: one worked in the loop and one
		// kept for the final copy. So 3 entries give 7 ticks, and copyArtifacts gets (7 - 1) / 2 =
		// 3.
		int ticks = 1;
		if (bin != null) {
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.indexOf("CVS") < 0) {//$NON-NLS-1$
						return true;
					}
					return false;
				}
			};
			File[] binFiles = bin.listFiles(filter);
			ticks += 2 * binFiles.length;
			monitor.beginTask("", ticks); //$NON-NLS-1$
			for (int i = 0; !monitor.isCanceled() && i < binFiles.length; i++) {
				if (binFiles[i].isFile()) {
					rootFiles.add(binFiles[i]);
				} else {
					File ws = binFiles[i]; // structure here is ws/os/arch
					File[] wsFiles = ws.listFiles(filter);
					for (int j = 0; j < wsFiles.length; j++) {
						if (wsFiles[j].isDirectory()) {
							File os = wsFiles[j];
							File[] osFiles = os.listFiles(filter);
							for (int k = 0; k < osFiles.length; k++) {
								File arch = osFiles[k];
								// The same map is reused for every arch, so it is cleared before
								// being filled.
								env.clear();
								env.put("os", os.getName()); //$NON-NLS-1$
								env.put("arch", arch.getName());//$NON-NLS-1$
								env.put("ws", ws.getName());//$NON-NLS-1$

								// Create and add a NativeInstallableUnit for
								// this particular launcher.
								NativeInstallableUnit nativeIU = new NativeInstallableUnit(executableName + sep + ws.getName() + sep + os.getName() + sep + arch.getName(), version, env, getExecutableFilenames(arch, null));
								su.addIU(nativeIU);
								processedIUs.add(nativeIU);

								File[] archFiles = arch.listFiles(filter);
								File[] addFiles = null;
								String key = os.getName() + arch.getName() + ws.getName();
								// Launcher fragment files for the same platform are appended after
								// the arch folder's own files.
								if (platform33Launchers.containsKey(key)) {
									File[] launcherFiles = (File[]) platform33Launchers.get(key);
									addFiles = new File[archFiles.length + launcherFiles.length];
									for (int l = 0; l < archFiles.length; l++)
										addFiles[l] = archFiles[l];
									for (int l = 0; l < launcherFiles.length; l++)
										addFiles[l + archFiles.length] = launcherFiles[l];
								} else {
									addFiles = archFiles;
								}

								// fetch the corresponding the Configuration IU
								EclipseInstallableUnit configIU = getIU(CONFIG_ID + sep + os.getName() + sep + arch.getName() + sep + ws.getName(), 0);
								// When addToPlatform33Launchers made a configuration unit for this
								// platform in p2 mode, it joins the shareable unit here.
								if (configIU != null) {
									su.addIU(configIU);
								}
								// add an artifact import record for this
								// launcher
								artifactUtil.addFilesToArtifactRecords(root, addFiles, artifactUtil.getArtifactToCopy(nativeIU));
							}

							// Built inside the os loop, so one ws configuration unit with the
							// osgi.ws property is made for each os folder under this ws folder.
							EclipseInstallableUnit wsIU = new EclipseInstallableUnit(CONFIG_ID + sep + ws.getName(), version);
							wsIU.setWS(ws.getName());
							wsIU.eclipseData.add(new EclipseSetPropertyData("osgi.ws", ws.getName())); //$NON-NLS-1$
							su.addIU(wsIU);
							processedIUs.add(wsIU);
						}
					}
				}
				monitor.worked(1);
			}

			// Cleared so the root native unit carries no platform filter.
			env.clear();

			// Root files come from bin, the startup jar and, in p2 mode, the cloned launcher
			// plugin. All of them share one native unit named after the executable.
			if (rootFiles.size() > 0) {
				// Create and add a NativeInstallableUnit for any files in the
				// root folder.
				NativeInstallableUnit nativeIU = new NativeInstallableUnit(executableName, version, env, null);
				su.addIU(nativeIU);
				processedIUs.add(nativeIU);

				// add an artifact import record for this platform configuration
				artifactUtil.addFilesToArtifactRecords(root, (File[]) rootFiles.toArray(new File[rootFiles.size()]), artifactUtil.getArtifactToCopy(nativeIU));

				if (generateEclipseIniFor33) {
					// The name comes from the launcher name, so the default gives
					// org.eclipse.configuration.eclipse.ini, with osgi.launcherIni set to that
					// name.
					EclipseInstallableUnit iniIU = new EclipseInstallableUnit(CONFIG_ID + sep + renamedLauncherName + sep + "ini", version); //$NON-NLS-1$
					iniIU.eclipseData.add(new EclipseSetPropertyData("osgi.launcherIni", renamedLauncherName)); //$NON-NLS-1$
					su.addIU(iniIU);
					processedIUs.add(iniIU);
				}
			}
			// fetch the corresponding the Configuration IU
			EclipseInstallableUnit configIU = getIU(CONFIG_ID, 0);
			// The plain configuration unit is the one processPlugin builds for the launcher in p2
			// mode.
			if (configIU != null) {
				su.addIU(configIU);
			}

			monitor.worked(1);

			if (renameLauncherExecutables) {
				utp.cleanEmptyDirsLogIOE();
			}
		}

		// Does nothing outside p2 mode; its artifacts are copied by the copyArtifacts call that
		// follows.
		processP2BootstrapInstall(su, root);

		// Based off the a worst case estimate that half of the worked progress
		// was the copyArtifacts operation
		artifactUtil.copyArtifacts(new SubProgressMonitor(monitor, (ticks - 1) / 2));
		monitor.done();
	}

	private void processP2BootstrapInstall(ShareableUnit su, File root) {
		if (!isEclipse34P2) {
			return;
		}
		//Expecting 1 of these bootstrap.<ws>.<os>.<arch> folders in each supported OS
		File[] bootstrapDirs = root.listFiles(new FilenameFilter() {
			// Selects root entries whose name starts with bootstrap.; each is expected to be a
			// folder named bootstrap.<ws>.<os>.<arch>.
			public boolean accept(File dir, String name) {
				if (name.startsWith("bootstrap.")) { //$NON-NLS-1$
					return true;
				}
				return false;
			}
		});

		for (int i = 0; i < bootstrapDirs.length; i++) {
			File bootstrapDir = bootstrapDirs[i];
			// A folder holding fixupRollbackProfile.jar gets an explicit install phase on its zip
			// step, plus the uninstall-phase steps below.
			boolean rollbackWorkaround = false;

			File[] bootstrapFiles = bootstrapDir.listFiles();
			for (int j = 0; j < bootstrapFiles.length; j++) {
				if (bootstrapFiles[j].getName().equals("fixupRollbackProfile.jar")) { //$NON-NLS-1$
					rollbackWorkaround = true;
				}
			}

			// The name must split on dots into exactly four parts. bootstrap.win32.win32.x86 gives
			// ws win32, os win32, arch x86, the unit id
			// org.eclipse.equinox.p2.bootstrap.win32.win32.x86 and the repository folder
			// repository.win32.win32.x86.
			StringTokenizer tokenizer = new StringTokenizer(bootstrapDir.getName(), ".");
			int j = 0;
			String[] tokens = new String[4];
			while (tokenizer.hasMoreElements()) {
				String token = (String) tokenizer.nextElement();
				tokens[j++] = token;
			}
			Map env = new HashMap(3);
			env.put("ws", tokens[1]); //$NON-NLS-1$
			env.put("os", tokens[2]); //$NON-NLS-1$
			env.put("arch", tokens[3]); //$NON-NLS-1$

			AntInstallableUnit bootstrapIU = new AntInstallableUnit("org.eclipse.equinox.p2." + bootstrapDir.getName(), su.getVersion(), env);
			// cic.p2.tmp names the working folder under the install location. The zip data targets
			// it, the Ant script fixupP2.xml is run from it with three context properties, and it
			// is deleted in the install phase.
			String tmp = "cic.p2.tmp";//$NON-NLS-1$;
			if (rollbackWorkaround) {
				bootstrapIU.addZipData(tmp, INSTALL_PHASE);
			} else {
				bootstrapIU.addZipData(tmp);
			}
			String buildFile = "${context:installLocation}/" + tmp + "/fixupP2.xml";//$NON-NLS-1$ //$NON-NLS-2$;
			AntAntData antData = bootstrapIU.addAntScript(buildFile, tmp);
			bootstrapIU.addAntProperty(antData, "cic.installLocation", "${context:installLocation}"); //$NON-NLS-1$ //$NON-NLS-2$
			bootstrapIU.addAntProperty(antData, "cic.cache", "${context:cacheLocation}"); //$NON-NLS-1$ //$NON-NLS-2$
			bootstrapIU.addAntProperty(antData, "file.cic.cache.plugins", "${fileUrl:${profile:cacheLocation}}plugins"); //$NON-NLS-1$ //$NON-NLS-2$
			artifactUtil.addDirToArtifactRecords(bootstrapDir, artifactUtil.getArtifactToCopy(bootstrapIU));
			bootstrapIU.addDeleteData(tmp, false, INSTALL_PHASE);

			if (rollbackWorkaround) {
				// For uninstall, zip data is added again, a class from fixupRollbackProfile.jar is
				// invoked with the install location, and the folder is deleted once more.
				bootstrapIU.addZipData(tmp, UNINSTALL_PHASE);
				String classname = "rollback.profile.fixup.UnzipProfiles";//$NON-NLS-1$;
				String classpath = "${context:installLocation}/" + tmp + "/fixupRollbackProfile.jar";//$NON-NLS-1$ //$NON-NLS-2$;
				String[] args = new String[] { "${context:installLocation}" }; //$NON-NLS-1$
				bootstrapIU.addInvokeOp(classname, classpath, 1, "gunzip profiles", args, UNINSTALL_PHASE);
				bootstrapIU.addDeleteData(tmp, false, UNINSTALL_PHASE);
			}
			su.addIU(bootstrapIU);
			processedIUs.add(bootstrapIU);

			String repositoryId = "repository." + tokens[1] + "." + tokens[2] + "." + tokens[3]; //$NON-NLS-1$ //$NON-NLS-2$
			File bootstrapRepository = new File(bootstrapDir.getParentFile(), repositoryId);
			// An optional sibling repository.<ws>.<os>.<arch> folder becomes its own native unit,
			// whose zip data path points into configuration/org.eclipse.update.
			if (bootstrapRepository.exists()) {
				NativeInstallableUnit bootstrapRepositoryIU = new NativeInstallableUnit("org.eclipse.equinox.p2.bootstrap." + repositoryId, su.getVersion(), env);
				bootstrapRepositoryIU.addZipData("configuration/org.eclipse.update/com.ibm.cic.bootstrap.repository/p2");
				artifactUtil.addDirToArtifactRecords(bootstrapRepository, artifactUtil.getArtifactToCopy(bootstrapRepositoryIU));
				su.addIU(bootstrapRepositoryIU);
				processedIUs.add(bootstrapRepositoryIU);
			}
		}

		File[] fixupFiles = root.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.startsWith("org.eclipse.equinox.p2.fixup.bundles.info_") && name.endsWith(".xml")) { //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				}
				return false;
			}
		});

		// Only the first listed bundles.info fixup file is used, and File.listFiles returns
		// entries in no set order. Its version is the text between the prefix and .xml, so a name
		// ending in _1.0.0.xml gives 1.0.0.
		if (fixupFiles.length < 1 || !fixupFiles[0].exists())
			return;

		File fixupFile = fixupFiles[0];
		int start = "org.eclipse.equinox.p2.fixup.bundles.info_".length(); //$NON-NLS-1$
		int end = fixupFile.getName().length() - ".xml".length(); //$NON-NLS-1$
		String version = fixupFile.getName().substring(start, end);

		AntInstallableUnit fixupIU = new AntInstallableUnit("org.eclipse.equinox.p2.fixup.bundles.info", version);
		// Both the zip data and the Ant script of this unit are tied to the
		// post_uninstall_configure phase.
		fixupIU.addZipData("${context:installLocation}/configuration/org.eclipse.update", "post_uninstall_configure"); //$NON-NLS-1$ //$NON-NLS-2$
		artifactUtil.addFilesToArtifactRecords(root, fixupFiles, artifactUtil.getArtifactToCopy(fixupIU));

		AntAntData antData = fixupIU.addAntScript("${context:installLocation}/configuration/org.eclipse.update/" + fixupFile.getName(), ".", "post_uninstall_configure"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fixupIU.addAntProperty(antData, "cic.installLocation", "${context:installLocation}");
		su.addIU(fixupIU);
		processedIUs.add(fixupIU);
	}

	/**
	 * 
	 * @param executablesFolder
	 *            holds the executable files
	 * @param relativeFolder
	 *            the relative folder from the executables folder to this
	 *            package
	 * @return the list of filenames contained in the specified folder including
	 *         files in any sub-folders
	 */
	private List getExecutableFilenames(File executablesFolder, String relativeFolder) {
		// Returns paths relative to the starting folder with / separators, recursing into
		// subfolders. An arch folder holding eclipse and lib/a.so gives eclipse and lib/a.so, and
		// a null relativeFolder marks the top level.
		List filenames = new ArrayList();
		for (int i = 0; i < executablesFolder.listFiles().length; i++) {
			File file = executablesFolder.listFiles()[i];
			if (file.isDirectory()) {
				filenames.addAll(getExecutableFilenames(file, getRelativeFilename(relativeFolder, file.getName())));
			} else {
				filenames.add(getRelativeFilename(relativeFolder, file.getName()));
			}
		}
		return filenames;
	}

	/**
	 * 
	 * @param relativeFolder
	 *            the relative folder to this filename
	 * @param filename
	 *            the filename to add to the relativeFolder path
	 * @return a format of: [relativeFolder/]filename (The return will not start
	 *         with "/")
	 */
	private String getRelativeFilename(String relativeFolder, String filename) {
		if (relativeFolder == null) {
			return filename;
		}
		return relativeFolder + "/" + filename;
	}

	private TempUtil.UniqueTempDir cloneLauncherFolder(File src) throws IOException {
		// Copies the children of src into a new time-based temp folder and lists that folder for
		// deletion. The caller gets the handle back so it can clean up.
		TempUtil.UniqueTempDir utp = TempUtil.getUniqueTempDir(null, "cicEclipseReader", TempUtil.MASK_USE_TIME);//$NON-NLS-1$
		File file = utp.getUniqueTempDir();
		FileUtil.copyToFolder(src.listFiles(), file);
		deleteFilesOnExit.add(file);
		return utp;
	}

	private File cloneLauncherPlugin(File pluginFile) {
		// Copies a plugin file or folder into plugins under a new temp folder and returns that
		// plugins folder. A copy failure is ignored, so the returned folder may be empty or
		// missing.
		File tempFile = TempUtil.getUniqueTempDir(null, "cicEclipseReader", TempUtil.MASK_USE_TIME).getUniqueTempDir();//$NON-NLS-1$
		File pluginsFolder = new File(tempFile, "plugins");//$NON-NLS-1$

		try {
			if (pluginFile.isFile()) {
				FileUtil.copy(pluginFile, new File(pluginsFolder, pluginFile.getName()));
			} else {
				FileUtil.copyToFolder(new File[] { pluginFile }, pluginsFolder);
			}
		} catch (IOException e) {
		}
		deleteFilesOnExit.add(tempFile);
		return pluginsFolder;
	}

	/**
	 * Renames the launchers in specified launcher folder using the specified
	 * renamed launcher name and can be configured to include an icon.
	 * 
	 * @param launcherFolder
	 *            The root folder for the launcher structure.
	 */
	private void renameAndBrandLaunchers(File launcherFolder) {
		// Returns early only when both the name and the icon map are null; an icon map alone
		// brands with the name eclipse.
		if (renamedLauncherName == null) {
			if (renamedLauncherInfo == null) {
				return;
			} else {
				renamedLauncherName = "eclipse"; //$NON-NLS-1$
			}
		}

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				File file = new File(dir, name);
				// At each of the ws, os and arch levels, only folders count, and any name
				// containing CVS is skipped.
				if (file.isDirectory() && name.indexOf("CVS") < 0) { //$NON-NLS-1$
					return true;
				}
				return false;
			}
		};

		File[] ws = launcherFolder.listFiles(filter);
		for (int i = 0; i < ws.length; i++) {
			File[] os = ws[i].listFiles(filter);
			for (int j = 0; j < os.length; j++) {
				File[] arch = os[j].listFiles(filter);
				for (int k = 0; k < arch.length; k++) {
					BrandingIron brander = new BrandingIron();
					brander.setName(renamedLauncherName);
					brander.setOS(os[j].getName());
					brander.setRoot(arch[k].getAbsolutePath());
					if (renamedLauncherInfo != null && renamedLauncherInfo.get(os[j].getName()) != null) {
						brander.setIcons((String) renamedLauncherInfo.get(os[j].getName()));
					}

					try {
						// zos and os400 folders are renamed by brandGeneric instead of
						// BrandingIron. Any failure is logged for that arch, and the walk
						// continues.
						if (os[j].getName().equalsIgnoreCase("zos") || os[j].getName().equalsIgnoreCase("os400")) {
							brandGeneric(arch[k].getAbsolutePath());
						} else {
							brander.brand();
						}
					} catch (Exception e) {
						LogUtil.log("Error encountered while renaming launcher for os=" + os[j] + " arch=" + arch[k] + " ws=" + ws[i] + " to " + renamedLauncherName, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					} finally {
						brander = null;
					}

					// Special rename of the Windows eclipsec.exe file
					if (os[j].getName().equals("win32")) { //$NON-NLS-1$
						File consoleApp = new File(arch[k], "eclipsec.exe"); //$NON-NLS-1$
						if (consoleApp.exists()) {
							consoleApp.renameTo(new File(consoleApp.getParentFile(), renamedLauncherName + "c.exe")); //$NON-NLS-1$
						}
					}
				}
			}
		}
	}

	private static String[] getArrayFromList(String prop, String separator) {
		// Splits on the separator, trims each token and drops empty ones: " a , ,b" with "," gives
		// a and b. Null or blank input gives an empty array.
		if (prop == null || prop.trim().equals("")) { //$NON-NLS-1$
			return new String[0];
		}

		Vector list = new Vector();
		StringTokenizer tokens = new StringTokenizer(prop, separator);
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken().trim();
			if (!token.equals("")) { //$NON-NLS-1$
				list.addElement(token);
			}
		}

		return list.isEmpty() ? new String[0] : (String[]) list.toArray(new String[list.size()]);
	}

	protected Properties loadConfigIni(File root) {
		// The Properties object exists before the file is opened, so a missing
		// configuration/config.ini yields an empty set rather than null. A read error is printed
		// and yields whatever was loaded so far.
		Properties configIniProperties = null;
		try {
			InputStream is = null;
			try {
				configIniProperties = new Properties();
				is = new BufferedInputStream(new FileInputStream(new File(root, "configuration/config.ini"))); //$NON-NLS-1$
				configIniProperties.load(is);
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (FileNotFoundException e) {
			// no config.ini file.
		} catch (IOException e) {
			e.printStackTrace();
		}
		return configIniProperties;
	}

	protected void deserializeConfigIni(File root) {
		// Cleared first so entries from an earlier run do not remain.
		configIniBundles.clear();
		Properties configIniProperties = loadConfigIni(root);

		if (configIniProperties != null) {
			String bundleList = configIniProperties.getProperty("osgi.bundles"); //$NON-NLS-1$
			if (bundleList != null) {
				String[] bundles = getArrayFromList(bundleList, ","); //$NON-NLS-1$
				for (int i = 0; i < bundles.length; i++) {
					bundles[i] = bundles[i].trim();
					BundleInfo toAdd = new BundleInfo();
					// Entries take the forms id@level:start, id@start, id@level or a plain id.
					// reference:file:org.eclipse.osgi_3.4.0.jar@4:start gives start level 4 with
					// start true, and org.eclipse.equinox.common@2 gives level 2 with start unset.
					int index = bundles[i].indexOf('@');
					if (index >= 0) {
						int startIndex = bundles[i].indexOf(':', index);
						if (startIndex > 0 && bundles[i].substring(startIndex + 1).equalsIgnoreCase("start")) { //$NON-NLS-1$
							toAdd.setStart(true);
							toAdd.setStartLevel(Integer.parseInt(bundles[i].substring(index + 1, startIndex)));
						} else {
							startIndex = bundles[i].length();
							if (bundles[i].substring(index + 1).equalsIgnoreCase("start")) //$NON-NLS-1$
								toAdd.setStart(true);
							else
								toAdd.setStartLevel(Integer.parseInt(bundles[i].substring(index + 1)));
						}
					} else {
						// no metadata entry - assume all are empty.
						index = bundles[i].length();
					}

					// Only the id part is kept as the key, so a later entry for the same id
					// replaces an earlier one.
					String bundleId = getBundleId(bundles[i].substring(0, index));
					if (bundleId.equals(SIMPLE_CONFIGURATOR)) {
						isEclipse34P2 = true;
					}
					configIniBundles.put(bundleId, toAdd);
				}
			}
		}

		// Bundle settings from input.xml override config.ini for the same id. When a plugin lists
		// several BundleInfo objects, the last one wins.
		if (getInputModel() != null) {
			// add the policies from the input.xml
			Map pluginsMap = getInputModel().getPluginsMap();
			Iterator iterator = pluginsMap.keySet().iterator();
			while (iterator.hasNext()) {
				String bundleId = (String) iterator.next();
				List list = (List) pluginsMap.get(bundleId);
				if (list != null) {
					Iterator iterator1 = list.iterator();
					while (iterator1.hasNext()) {
						Object object = iterator1.next();
						if (object instanceof BundleInfo) {
							configIniBundles.put(bundleId, object);
						}
					}
				}
			}
		}
	}

	private String getBundleId(String bundleURL) {
		// Strips the reference: and file: prefixes, keeps the last path segment and drops .jar,
		// then returns the id part from splitIdUnderscoreVersion.
		// reference:file:plugins/org.eclipse.osgi_3.4.0.jar reaches that split as
		// org.eclipse.osgi_3.4.0.
		String bundle = bundleURL;
		if (bundle.startsWith("reference:") && bundle.length() > "reference:".length()) { //$NON-NLS-1$ //$NON-NLS-2$
			bundle = bundle.substring("reference:".length()); //$NON-NLS-1$
		}
		if (bundle.startsWith("file:") && bundle.length() > "file:".length()) { //$NON-NLS-1$ //$NON-NLS-2$
			bundle = bundle.substring("file:".length()); //$NON-NLS-1$
		}
		bundle = new Path(bundle).lastSegment();
		if (bundle.endsWith(".jar")) { //$NON-NLS-1$
			bundle = bundle.substring(0, bundle.lastIndexOf(".jar")); //$NON-NLS-1$
		}

		Object[] IdAndVersion = SplitIdVersionUtil.splitIdUnderscoreVersion(bundle);
		return (String) IdAndVersion[0];
	}

	public Install readInstallation(String eclipseInstallLocation, File baseArtifactLocation, IRepository historyRepository, IRepository[] repositories, File addDigestLocation, IProgressMonitor monitor)
			throws Exception {
		// A null location throws IllegalArgumentException, and an artifact list whose parse status
		// is ERROR throws CoreException. artifactUtil is created before process because every
		// processing step uses it, and its session is closed even when processing fails.
		if (eclipseInstallLocation == null) {
			throw new IllegalArgumentException(Messages.PopulateByteServerApplication_NullLocationSpecified);
		}

		LinkedHashSet addDigestsArtifacts = new LinkedHashSet();
		if (addDigestLocation != null) {
			IStatus status = ArtifactListParser.parseArtifacts(addDigestsArtifacts, addDigestLocation);
			if (status.matches(IStatus.ERROR)) {
				throw new CoreException(status);
			}
		}

		artifactUtil = new ArtifactUtil(repositoryGroup, baseArtifactLocation, addDigestsArtifacts, copyArtifacts, overwriteExistingArtifacts);

		try {
			process(new File(eclipseInstallLocation), historyRepository, repositories, monitor);
			return getInstall();
		} finally {
			artifactUtil.session.close();
		}
	}

	private void validateParameters() {
		// Accepts only an input location together with either analyze-only mode or an output
		// parameter; anything else throws.
		if (fInfo.getInputLocation() != null && (fInfo.isAnalyzeOnly() || fInfo.getParameter("output") != null)) { //$NON-NLS-1$
			return;
		}

		throw new IllegalArgumentException(Messages.PopulateByteServerApplication_NullLocationSpecified);
	}

	/**
	 * Reads the input parameters and does the work of the reader.
	 */
	public void read(IProgressMonitor monitor) throws CoreException, IOException {
		// Reads the digests, artifact, output, history, service and input parameters from the info
		// object. Artifacts default to the output folder, and the repositories default to an empty
		// array when no service group is given.
		validateParameters();

		LinkedHashSet addDigestsArtifacts = new LinkedHashSet();
		File addDigestLocation = (File) fInfo.getParameter("digests"); //$NON-NLS-1$

		try {
			if (addDigestLocation != null) {
				IStatus status = ArtifactListParser.parseArtifacts(addDigestsArtifacts, addDigestLocation);
				if (status.matches(IStatus.ERROR)) {
					throw new CoreException(status);
				}
			}
		} catch (ParserConfigurationException e) {
			// Parser setup errors and XML errors from the artifact list are wrapped in an ERROR
			// status for this bundle.
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", 0, e.getLocalizedMessage(), e)); //$NON-NLS-1$

		} catch (SAXException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", 0, e.getLocalizedMessage(), e)); //$NON-NLS-1$
		}

		File baseArtifactLocation = (File) fInfo.getParameter("artifact"); //$NON-NLS-1$
		if (baseArtifactLocation == null) {
			baseArtifactLocation = (File) fInfo.getParameter("output"); //$NON-NLS-1$
		}

		IRepository historyRepository = (IRepository) fInfo.getParameter("history"); //$NON-NLS-1$
		IRepository[] repositories = null;
		artifactUtil = new ArtifactUtil(repositoryGroup, baseArtifactLocation, addDigestsArtifacts, copyArtifacts, overwriteExistingArtifacts);

		RepositoryGroup serviceGroup = (RepositoryGroup) fInfo.getParameter("service"); //$NON-NLS-1$
		if (serviceGroup != null) {
			Collection repos = serviceGroup.getRepositories();
			repositories = new IRepository[repos.size()];
			repositories = (IRepository[]) repos.toArray(repositories);
		} else {
			repositories = new IRepository[0];
		}

		File eclipseInstallLocation = (File) fInfo.getParameter("input"); //$NON-NLS-1$
		try {
			process(eclipseInstallLocation, historyRepository, repositories, monitor);
		} finally {
			// Cleanup closes the session, disposes of the repository and clears artifactUtil, so
			// any processing call after read needs a new ArtifactUtil.
			if (artifactUtil.session != null) {
				artifactUtil.session.close();
				artifactUtil.session = null;
			}
			if (artifactUtil.artifactRepository != null) {
				artifactUtil.artifactRepository.dispose();
				artifactUtil.artifactRepository = null;
			}
			artifactUtil = null;
		}
	}

	protected void resolve(IProgressMonitor monitor) {
		// After the base resolve, p2 mode adds a requirement from the RCP shareable unit's main
		// selector to the p2 user UI feature's shareable unit, at greaterOrEqual its version. If
		// either unit or the selector is missing, nothing is added.
		super.resolve(monitor);
		if (isEclipse34P2) {
			ShareableUnit su = getSU(FEATURE_RCP_ID);
			if (su == null || su.toShareableUnit() == null) {
				return;
			}

			IContentSelector selector = su.toShareableUnit().getSelector(new SimpleIdentity("main"), false); //$NON-NLS-1$
			ShareableUnit dependency = getSU("org.eclipse.equinox.p2.user.ui.feature"); //$NON-NLS-1$
			if (selector != null && dependency != null) {
				IRequiredShareableEntity rse = CicFactory.getInstance().createRequiredShareableEntity(new SimpleIdentity(dependency.getId()), VersionUtil.constructTolerance(dependency
						.toShareableUnit().getVersion(), "greaterOrEqual")); //$NON-NLS-1$
				rse.addSelectorId(selector.getIdentity());
				selector.getRequiredShareableEntities().add(rse);
			}
		}
	}

	public IStatus validateMetaData(IProgressMonitor monitor) {
		Boolean offering = (Boolean) fInfo.getParameter("offerings"); //$NON-NLS-1$
		// The offerings parameter is optional and defaults to false; writeMetaData applies the
		// same default.
		if (offering == null) {
			offering = new Boolean(false);
		}
		return validateMetadata(offering, monitor);
	}

	public void writeMetaData(IProgressMonitor monitor) throws IOException {
		Boolean offering = (Boolean) fInfo.getParameter("offerings"); //$NON-NLS-1$
		if (offering == null) {
			offering = new Boolean(false);
		}
		File baseMetadataLocation = (File) fInfo.getParameter("output"); //$NON-NLS-1$
		writeMetadata(baseMetadataLocation, offering.booleanValue(), monitor);
	}

	private void brandGeneric(String root) {
		// File.renameTo returns false on failure. So when no launcher file can be renamed, an
		// eclipse file in the same folder is tried instead.
		if (!new File(root, "launcher").renameTo(new File(root, renamedLauncherName))) { //$NON-NLS-1$
			new File(root, "eclipse").renameTo(new File(root, renamedLauncherName)); //$NON-NLS-1$
		}
	}
}
