/*
 * Edits an Eclipse configuration on behalf of installable units: config.ini properties,
 * eclipse.ini VM and program arguments, and configured bundles, each held per unit in a registry.
 * On save, the registries are merged into the inherited configuration editor. The constructor
 * loads the registries and compares a stored change stamp with the configuration's current one. On
 * a mismatch, bundles from the agent cache that the registry does not hold are dropped and all
 * registered bundles are re-added. save writes whatever is dirty, may reconcile a p2-managed
 * Eclipse through its launcher, stores the new stamp and, for the agent's own profile, sets
 * relaunch arguments.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.agent.core.CacheManager;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.BundleInfo;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.ConfigurationConstants;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.ConfigurationEditor;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.logging.Logger;
import org.eclipse.update.configurator.IPlatformConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Knows how to physically add/remove entries to both config.ini and eclipse
 * .ini.
 * 
 */
public class ConfigurationContributorEditor extends ConfigurationEditor {
	private static final Logger			log					= Logger.getLogger(ConfigurationContributorEditor.class);
	/**
	 * Per-unit config.ini properties; they reach config.ini only when save applies the merged
	 * changes.
	 */
	private final ConfigIniContributorRegistry	configIniRegistry;
	/**
	 * Per-unit eclipse.ini VM arguments, program arguments and VM location, merged into
	 * eclipse.ini on save.
	 */
	private final EclipseIniContributorRegistry	eclipseIniRegistry;
	/**
	 * Records which unit configured which bundle version; its answers decide what addBundle and
	 * removeBundle pass to the inherited editor.
	 */
	private final BundleRegistry		bundleRegistry;
	/**
	 * Holds the change stamp written after the last save that changed something; the next
	 * constructor compares it with the live stamp to spot edits made elsewhere.
	 */
	private final File					changeStampFile;
	private final boolean				isAgentProfile;
	/**
	 * Stays null until the constructor's last step, so isEmptyLauncherFileExistedBefore returns
	 * false for any call made before then.
	 */
	private InstallContext				installContext		= null;
	/** The bundle of the plan verifier and the config.ini property that turns it on. */
	private static final String			PLAN_VERIFIER_ID	= "com.ibm.cic.planverifier"; //$NON-NLS-1$
	private static final String			PROP_VERIFY_PLAN	= "cic.eclipse.p2.verifyPlan"; //$NON-NLS-1$
	/**
	 * save reconciles only when this is true.
	 */
	private boolean						isP2Managed			= false;
	private boolean						isModifyJob			= false;
	private boolean						planVerifierDisabledDuringReconcile = false;
	/**
	 * Either "true" or "false" as written by setPlanVerifierState, or null when config.ini was
	 * left without the property; reconcile restores this value.
	 */
	private String						planVerifierFinalState = null;
	/** Set when the reconcile after the last save failed. */
	boolean								reconcilerError		= false;

	/**
	 * The order matters: the registries need the constructed editor, and changeStampFile and
	 * isAgentProfile must be set before the external-change check and the stripping that read
	 * them.
	 */
	public ConfigurationContributorEditor(File configLocation, File launcherLocation, File installLocation, InstallContext context) throws CoreException {
		super(configLocation, launcherLocation, installLocation);
		configIniRegistry = new ConfigIniContributorRegistry(context);
		configIniRegistry.initialize(this);
		eclipseIniRegistry = new EclipseIniContributorRegistry(context);
		eclipseIniRegistry.initialize(this);
		bundleRegistry = new BundleRegistry(context);
		boolean bundleRegistryWasLoaded = bundleRegistry.load();
		changeStampFile = new File(context.getAdapterStorage("eclipse"), "changeStamp.txt");
		isAgentProfile = context.getEnclosingProfile().isAgentProfile();
		if (checkForExternalBundleConfigurationModifications(context, bundleRegistryWasLoaded))
			stripExternalBundleContributionsAndRestoreInstalledBundles();
		installContext = context;
	}

	/**
	 * A later value for the same key replaces the earlier one in the unit's map; nothing is
	 * written until save.
	 */
	public void setConfigProperty(IInstallableUnit unit, String key, String value) {
		Map contribution = configIniRegistry.getContribution(unit);
		contribution.put(key, value);
	}

	public void addVmArgs(IInstallableUnit unit, List rawArgs) {
		Map contribution = eclipseIniRegistry.getContribution(unit);
		eclipseIniRegistry.addVmArgs(contribution, rawArgs);
	}

	public void addProgramArgs(IInstallableUnit unit, List rawArgs) {
		Map contribution = eclipseIniRegistry.getContribution(unit);
		eclipseIniRegistry.addProgramArgs(contribution, rawArgs);
	}

	public void setVmLocation(IInstallableUnit unit, String location) {
		Map contribution = eclipseIniRegistry.getContribution(unit);
		eclipseIniRegistry.setVmLocation(contribution, location);
	}

	public void removeConfigIniContribution(IInstallableUnit unit) {
		configIniRegistry.removeContribution(unit);
	}

	public void removeEclipseIniContribution(IInstallableUnit unit) {
		eclipseIniRegistry.removeContribution(unit);
	}

	/**
	 * The registry returns the bundle that should no longer be configured. A null return means
	 * nothing was displaced, so info is added. Another instance is swapped out for info. info
	 * itself means info is not wanted, so the inherited editor is left as it is.
	 */
	public void addBundle(BundleInfo info, IInstallableUnit unit) {
		BundleInfo unwantedInfo = bundleRegistry.add(info, unit);
		if (unwantedInfo == null) {
			super.add(info);
		} else if (unwantedInfo != info) {
			super.remove(unwantedInfo);
			super.add(info);
		}
	}

	/**
	 * Mirrors addBundle: a null return means no unit still wants the bundle, so it is removed.
	 * Another instance means a different version is still wanted and replaces info. info itself
	 * leaves the inherited editor as it is.
	 */
	public void removeBundle(BundleInfo info, IInstallableUnit unit) {
		BundleInfo wantedInfo = bundleRegistry.remove(info, unit);
		if (wantedInfo == null) {
			super.remove(info);
		} else if (wantedInfo != info) {
			super.remove(info);
			super.add(wantedInfo);
		}
	}

	public boolean isDirty() {
		if (configIniRegistry.isDirty() || eclipseIniRegistry.isDirty() || bundleRegistry.isDirty() || super.isDirty())
			return true;
		return false;
	}

	public void save(IProgressMonitor monitor) throws CoreException {
		// Captured before any writes, so the reconcile, change-stamp and relaunch steps depend on
		// whether anything had changed at the start.
		boolean wasDirty = isDirty();
		bundleRegistry.checkForErroneousBundles();
		if (configIniRegistry.isDirty()) {
			// Merged contributions are applied to this editor before super.save, so they reach
			// disk in the same save.
			configIniRegistry.applyMergedChanges(this);
			configIniRegistry.store();
		}
		if (eclipseIniRegistry.isDirty()) {
			eclipseIniRegistry.applyMergedChanges(this);
			eclipseIniRegistry.store();
		}
		if (bundleRegistry.isDirty()) {
			bundleRegistry.store();
		}
		super.save(monitor);
		// Reconciling can be turned off with the agent user option even for a p2-managed Eclipse.
		if (wasDirty && isP2Managed && !AgentUserOptions.CIC_AGENT_ECLIPSE_DO_NOT_RECONCILE.isSet())
			reconcile(monitor);
		if (wasDirty) {
			// Written after super.save and any reconcile, so the next constructor compares against
			// the state these writes left behind.
			saveChangeStamp();
			// Relaunch arguments are set only for the agent's own profile: in server mode for the
			// web install context, otherwise for the IDE context.
			if (isAgentProfile) {
				if (Agent.getInstance().isServerMode()) {
					if ("com.ibm.cic.agent.web.install.context".equals(installContext.getId()))
						setDefaultRelaunchArguments();
				} else if ("com.ibm.sdp.eclipse.ide".equals(installContext.getId()))
					setDefaultRelaunchArguments();
			}
		}
	}

	public void setIsP2Managed(boolean isP2Managed) {
		this.isP2Managed = isP2Managed;
	}

	/**
	 * Records whether the job of this session on the profile is a modify (features added to or
	 * removed from installed offerings).
	 */
	public void setIsModifyJob(boolean isModifyJob) {
		this.isModifyJob = isModifyJob;
	}

	/**
	 * @return true when the plan verifier bundle is configured, in platform.xml/config.ini or in
	 * the bundles.info of a p2-managed Eclipse
	 */
	public boolean isPlanVerifierInstalled() {
		// Bundles known to the inherited editor are checked first; bundles.info is read only when
		// none matches.
		BundleInfo[] infos = getBundles();
		for (int i = 0; i < infos.length; i++)
			if (PLAN_VERIFIER_ID.equals(infos[i].getSymbolicName()))
				return true;
		// No bundles.info file means the Eclipse is not p2-managed in this sense, so the answer is
		// false.
		File bundlesInfo = new File(getConfigurationLocation(), ConfigurationConstants.p2_CONFIGURATOR_FOLDER + File.separatorChar + ConfigurationConstants.p2_BUNDLES_INFO);
		if (!bundlesInfo.isFile())
			return false;
		try {
			BufferedReader reader = new BufferedReader(Encodings.DEFAULT.reader(bundlesInfo));
			try {
				// one bundle a line: symbolicName,version,location,startLevel,autoStart
				for (String line = reader.readLine(); line != null; line = reader.readLine())
					if (line.startsWith(PLAN_VERIFIER_ID + ','))
						return true;
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// A read failure is logged and treated as not installed.
			log.warning(e.getLocalizedMessage(), new Object[] { e });
		}
		return false;
	}

	/**
	 * Writes whether the plan verifier is to run into config.ini; a verifier that is not
	 * installed is turned off where config.ini names it and left unnamed otherwise.
	 */
	public void setPlanVerifierState(boolean installed, boolean enabled) {
		// For example: not installed and no property gives null and no write; not installed with
		// "true" present writes "false"; installed but disabled with "false" present computes
		// "false", equal to current, so nothing is written.
		String current = getProperties().getProperty(PROP_VERIFY_PLAN);
		planVerifierFinalState = installed || current != null ? Boolean.toString(installed && enabled) : null;
		if (planVerifierFinalState != null && !planVerifierFinalState.equals(current))
			setProperty(PROP_VERIFY_PLAN, planVerifierFinalState);
	}

	/**
	 * Whether the plan verifier is turned off while the configuration is reconciled; its state of
	 * {@link #setPlanVerifierState(boolean, boolean)} is written back afterwards.
	 */
	public void setPlanVerifierDisabledDuringReconcile(boolean disabled) {
		this.planVerifierDisabledDuringReconcile = disabled;
	}

	/**
	 * @return true when the configuration holds nothing: no bundles or features in the
	 * configuration and none configured through the agent
	 */
	public boolean isEmpty() {
		// Both the configuration itself and the registry must be empty; bundles registered by
		// units count even when the configuration holds none.
		return configurationIsEmpty() && bundleRegistry.getAllConfiguredBundleInfos().isEmpty();
	}

	/**
	 * Lets the p2-managed Eclipse reconcile itself with the saved configuration (a run of its
	 * launcher with -initialize); a failure sets {@link #reconcilerError}.
	 */
	private void reconcile(IProgressMonitor monitor) throws CoreException {
		// The verifier is turned off only if the caller asked for it and the final state would
		// leave it on; "false" or null need no change.
		boolean disableVerifier = planVerifierDisabledDuringReconcile && Boolean.toString(true).equals(planVerifierFinalState);
		if (disableVerifier) {
			setProperty(PROP_VERIFY_PLAN, Boolean.toString(false));
			// The temporary "false" must be on disk before the launcher runs, hence the extra
			// save.
			super.save(monitor);
		}
		// Any status that is not OK, warnings included, counts as a failure; the flag is
		// recomputed on every reconcile.
		reconcilerError = !runInitialize(IStatus.WARNING, monitor).isOK();
		if (reconcilerError)
			log.warning("reconciling the configuration at \"{0}\" failed", new Object[] { getConfigurationLocation() }); //$NON-NLS-1$
		if (disableVerifier) {
			// Puts back the state chosen by setPlanVerifierState and saves again, so config.ini
			// ends as if the verifier had never been turned off.
			setProperty(PROP_VERIFY_PLAN, planVerifierFinalState);
			super.save(monitor);
		}
	}

	/**
	 * Each missing piece (empty configuration, launcher name, VM, java executable, launcher
	 * plugins) ends the method silently and leaves the relaunch arguments unset.
	 */
	private void setDefaultRelaunchArguments() {
		if (!configurationIsEmpty() && getLauncherName() != null) {
			String vm = getVMLocation();
			if (null == vm)
				return;
			// When the launcher does not host the VM and the configured VM is a library, a java
			// executable is looked for under the install location instead.
			if (!AgentRelaunch.getInstance().isVmInLauncher() && AgentRelaunch.getInstance().isLibraryVM(vm)) {
				vm = AgentRelaunch.getInstance().findJavaExe(getInstallLocation(), vm);
				if (null == vm)
					return;
			}

			String launcherStartupPluginId = "org.eclipse.equinox.launcher";

			String launcherStartupPluginLocation = getLauncherPluginLocation(launcherStartupPluginId);
			if (null == launcherStartupPluginLocation)
				return;

			Properties properties = getProperties();

			String ws = properties.getProperty("osgi.ws");
			String arch = properties.getProperty("osgi.arch");

			// With osgi.ws "win32", OS "win32" and osgi.arch "x86_64" this gives
			// org.eclipse.equinox.launcher.win32.win32.x86_64.
			String launcherLibraryPluginId = launcherStartupPluginId + '.' + ws + '.' + Platform.getOS() + '.'
					+ arch;

			String launcherLibraryPluginLocation = getLauncherPluginLocation(launcherLibraryPluginId);
			if (null == launcherLibraryPluginLocation)
				return;

			String[] vmargs = getRelaunchVMArguments(launcherStartupPluginLocation);

			String[] programargs = getRelaunchProgramArguments(launcherStartupPluginLocation,
					launcherLibraryPluginLocation);

			AgentRelaunch.getInstance().setDefaultRelaunchArguments(getLauncher(), vm, vmargs, programargs, ws, arch);
		}
	}

	private String getLauncherPluginLocation(String pluginId) {
		// The bundle location is a URL; its file part is turned into a canonical path, and a
		// missing or malformed location is logged and gives null.
		String bundleLocation = findBundleLocation(pluginId);
		if (bundleLocation == null) {
			log.error("getLauncherPluginLocation(): cannot find location for launcher plugin \"{0}\"", new Object[] { pluginId });
			return null;
		}
		URL url;
		try {
			url = new URL(bundleLocation);
		} catch (MalformedURLException e) {
			log.error(e);
			return null;
		}
		return FileUtil.getCanonicalPath(url.getFile());
	}

	private String[] getRelaunchVMArguments(String launcherStartupPluginLocation) {
		// Works on a clone so the added -jar entries stay out of the editor's own VM argument
		// list.
		List vmargsList = (List) getVMArgList().clone();
		// Without a VM in the launcher, the VM is started with -jar on the launcher startup jar.
		if (!AgentRelaunch.getInstance().isVmInLauncher()) {
			vmargsList.add("-jar"); //$NON-NLS-1$
			vmargsList.add(launcherStartupPluginLocation);
		}
		String[] vmargs = (String[]) vmargsList.toArray(new String[vmargsList.size()]);
		return vmargs;
	}

	private String[] getRelaunchProgramArguments(String launcherStartupPluginLocation,
			String launcherLibraryPluginLocation) {
		// The result is the configured program arguments followed by -configuration, -launcher
		// (only when the VM is not in the launcher), --launcher.library and -startup, each with
		// its value.
		List programargsList = (List) getProgramArgumentList().clone();
		String configLocation = getConfigurationLocation().getPath();
		programargsList.add("-configuration"); //$NON-NLS-1$
		programargsList.add(configLocation);
		if (!AgentRelaunch.getInstance().isVmInLauncher()) {
			programargsList.add("-launcher"); //$NON-NLS-1$
			programargsList.add(getLauncher());
		}
		programargsList.add("--launcher.library"); //$NON-NLS-1$
		programargsList.add(launcherLibraryPluginLocation);
		programargsList.add("-startup"); //$NON-NLS-1$
		programargsList.add(launcherStartupPluginLocation);
		String[] programargs = (String[]) programargsList.toArray(new String[programargsList.size()]);
		return programargs;
	}

	private boolean checkForExternalBundleConfigurationModifications(InstallContext context, boolean bundleRegistryWasLoaded) throws CoreException {
		boolean isExternallyModifyedConfiguration = false;
		// Without a stamp file, a loaded bundle registry means changes were made without a stamp
		// being recorded, so the configuration counts as modified; with no registry either, it
		// does not.
		if (!changeStampFile.isFile()) {
			if (bundleRegistryWasLoaded)
				isExternallyModifyedConfiguration = true;
			return isExternallyModifyedConfiguration;
		}
		Reader reader = null;
		try {
			reader = Encodings.DEFAULT.reader(changeStampFile);
			char[] cbuf = new char[32];
			// A single read of at most 32 characters holds any decimal long; an empty file counts
			// as unmodified.
			int len = reader.read(cbuf);
			if (len < 1)
				return isExternallyModifyedConfiguration;
			String changeStampText = new String(cbuf, 0, len);
			long expectedChangeStamp = Long.parseLong(changeStampText);
			long actualChangeStamp = getChangeStamp();
			// For example, a stored "12345" against a live stamp of 12346 reports an external
			// change; text that is not a number ends in a CoreException.
			if (expectedChangeStamp != actualChangeStamp)
				isExternallyModifyedConfiguration = true;
			return isExternallyModifyedConfiguration;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.agent.core.eclipseInstallAdaptor", 1, e.toString(), e));
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.agent.core.eclipseInstallAdaptor", 1, e.toString(), e));
				}
			}
		}
	}

	private void saveChangeStamp() throws CoreException {
		// The adapter storage folder may not exist yet on the first save.
		changeStampFile.getParentFile().mkdirs();
		Writer writer = null;
		try {
			writer = Encodings.DEFAULT.writer(changeStampFile);
			String changeStampText = String.valueOf(getChangeStamp());
			writer.write(changeStampText, 0, changeStampText.length());
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.agent.core.eclipseInstallAdaptor", 1, e.toString(), e));
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.agent.core.eclipseInstallAdaptor", 1, e.toString(), e));
				}
			}
		}
	}

	private void stripExternalBundleContributionsAndRestoreInstalledBundles() {
		// The agent's own profile is never stripped.
		if (isAgentProfile)
			return;
		String cacheLocationUrl;
		try {
			File cacheLocation = CacheManager.getDefaultInstance().getCacheLocation();
			cacheLocationUrl = FileURLUtil.toUnescapedFileURL(cacheLocation).toExternalForm();
		} catch (Throwable t) {
			// Without a cache location nothing can be told apart, so the failure is logged and the
			// configuration is left as it is.
			ExceptionUtil.debugLogToReview(t);
			return;
		}

		/* remove all bundles that are not controlled by the Agent */
		BundleInfo[] bundleInfos = super.getBundles();
		for (BundleInfo info : bundleInfos) {
			// Only bundles stored under the agent cache are considered, and of those only versions
			// the registry does not have configured are removed; bundles from elsewhere stay.
			if (info.getLocation().startsWith(cacheLocationUrl))
				if (!bundleRegistry.isConfiguredVersion(info.getSymbolicName(), info.getVersion()))
					super.remove(info);
		}
		List allConfiguredBundleInfos = bundleRegistry.getAllConfiguredBundleInfos();
		for (Iterator iter = allConfiguredBundleInfos.iterator(); iter.hasNext();) {
			BundleInfo bundleInfo = (BundleInfo) iter.next();
			// Re-adds every registered bundle, so bundles removed outside the agent come back.
			super.add(bundleInfo);
		}
	}

	protected boolean isEmptyLauncherFileExistedBefore() {
		// True only with a context set, an existing Eclipse profile and a non-default launcher
		// name.
		if (installContext != null && installContext.getEnclosingProfile().isExistingEclipseProfile()
				&& !isLauncherNameDefault()) {
			return true;
		}
		return false;
	}

	/**
	 * If the install location contains documentation/plugins.txt, restricts the
	 * platform:/base/ site in platform.xml to the plugins listed in that file
	 * and saves platform.xml.
	 * 
	 * @throws CoreException
	 */
	public void fixAgentPlatformXml() throws CoreException {
		try {
			File pluginListLocation = getPluginListLocation();
			// Without a plugin list the site is left untouched.
			if (!pluginListLocation.isFile())
				return;

			URL baseUrl = new URL("platform:/base/"); //$NON-NLS-1$
			if (!fixSite(baseUrl))
				return;
			// Marks platform.xml as not transient before saving so the save actually writes it.
			platformXml.isTransient(false);
			platformXml.save();
		} catch (IOException e) {
			// A malformed URL is also an IOException and ends up here.
			String msg = NLS.bind(com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.Messages.ConfigurationEditor_Error_Writing, platformXml
					.getConfigurationLocation());
			throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, e));
		}
	}

	/**
	 * @param siteUrl
	 * @return false if no site is configured for siteUrl
	 * @throws IOException
	 */
	private boolean fixSite(URL siteUrl) throws IOException {
		IPlatformConfiguration.ISiteEntry site = platformXml.findConfiguredSite(siteUrl);
		if (site == null) {
			log.warning("\"{0}\" site does not exist", new Object[] { siteUrl }); //$NON-NLS-1$
			return false;
		}
		// The site is unconfigured and then configured again as a new entry with the same URL and
		// the filtered plugin list.
		platformXml.unconfigureSite(site);
		String[] fixedPlugins = fixupPlugins(site);
		IPlatformConfiguration.ISitePolicy fixedPolicy = platformXml.createSitePolicy(0,fixedPlugins);
		IPlatformConfiguration.ISiteEntry fixedSite = platformXml.createSiteEntry(siteUrl,fixedPolicy);
		platformXml.configureSite(fixedSite);
		return true;
	}

	private String readFile(File file) throws IOException {
		// Reads the whole file into one string in chunks of 16384 characters.
		char[] buffer = new char[16384];
		StringBuffer result = new StringBuffer();
		Reader reader = Encodings.DEFAULT.reader(file);
		try {
			int length;
			while ((length = reader.read(buffer, 0, buffer.length)) != -1) {
				result.append(buffer, 0, length);
			}
		} finally {
			reader.close();
		}
		return result.toString();
	}

	private HashSet getExpectedPlugins() throws IOException {

		HashSet set = new HashSet(400);
		File pluginListLocation = getPluginListLocation();
		// The split is on commas only, so spaces or line breaks around a name stay part of that
		// entry, and entries must match the site's plugin strings exactly.
		String[] plugins = readFile(pluginListLocation).split(","); //$NON-NLS-1$
		set.addAll(Arrays.asList(plugins));
		
		return set;
	}

	private File getPluginListLocation() {
		return new File(getInstallLocation(), "documentation"
				+ File.separatorChar + "plugins.txt");
	}

	private String[] fixupPlugins(IPlatformConfiguration.ISiteEntry site) throws IOException {
		String[] plugins = site.getPlugins();
		HashSet expectedPlugins = getExpectedPlugins();
		ArrayList newPluginList = new ArrayList(plugins.length);

		for (String plugin : plugins) {

			// if it's not on the list of expected plugins, skip it
			if (!expectedPlugins.contains(plugin)) {
				log.debug("skipping \"{0}\" bundle", new Object[] { plugin }); //$NON-NLS-1$
				continue;
			}

			// we made it through all the filtering, we can add it to the new
			// entries
			newPluginList.add(plugin);
		}
		String[] newPlugins = (String[]) newPluginList.toArray(new String[newPluginList.size()]);
		// The kept plugins are returned sorted, whatever their order on the site.
		Arrays.sort(newPlugins);
		return newPlugins;
	}

}
