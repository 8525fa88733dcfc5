package com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.CacheManager;
import com.ibm.cic.common.core.preferences.PPSettings;
import com.ibm.cic.common.core.utils.EclipseUtil;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.SortedProperties;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.eclipse.internals.update.configurator.FeatureEntry;
import com.ibm.cic.eclipse.internals.update.configurator.PlatformConfiguration;
import com.ibm.cic.eclipse.internals.update.configurator.SiteEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.configurator.IPlatformConfiguration;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class ConfigurationEditor {

	private static final Logger log = Logger.getLogger(ConfigurationEditor.class);
	
	private static final String FILE_SCHEME = "file:"; //$NON-NLS-1$

	/**
	 * Name of the platform configuration file.
	 */
	private static String CONFIG_LOCATION = "org.eclipse.update/platform.xml"; //$NON-NLS-1$

	/**
	 * Where to find the config.ini file (without the leading '/')
	 */
	private static String INI_FILE_LOCATION = "config.ini"; //$NON-NLS-1$

	/**
	 * Suffix of the Eclipse launcher ini file.
	 */
	private static String LAUNCHER_SUFFIX = ".ini"; //$NON-NLS-1$
	private static String DEFAULT_LAUNCHER_NAME = "eclipse"; //$NON-NLS-1$


	/**
	 * Property defined in config.ini specifying the OSGi framework jar file location.
	 */
	public static final String PROP_FRAMEWORK = "osgi.framework"; //$NON-NLS-1$

	/**
	 * Property defined in config.ini specifying the framework extensions.
	 */
	public static final String PROP_FRAMEWORK_EXTENSIONS = "osgi.framework.extensions"; //$NON-NLS-1$

	/**
	 * Property defined in config.ini specifying the Eclipse product ID.
	 */
	public static final String PROP_ECLIPSE_PRODUCT = "eclipse.product"; //$NON-NLS-1$

	/**
	 * Property defined in config.ini specifying the splash bitmap location.
	 */
	public static final String PROP_SPLASH_PATH = "osgi.splashPath"; //$NON-NLS-1$

	/**
	 * Property defined in config.ini specifying the splash init location.
	 */
	public static final String PROP_SPLASH_LOCATION = "osgi.splashLocation"; //$NON-NLS-1$

	/**
	 * Property defined in config.ini specifying the bundle set.
	 */
	public static final String PROP_BUNDLES = "osgi.bundles"; //$NON-NLS-1$

	/**
	 * Property defined in config.ini specifying the location and version of some bundles.
	 */
	public static final String PROP_BUNDLES_EXTRADATA = "osgi.bundles.extraData"; //$NON-NLS-1$

	public static final String PROP_BUNDLES_STARTLEVEL = "osgi.bundles.defaultStartLevel"; //$NON-NLS-1$

	/**
	 * Properties defined in config.ini specifying the launcher path and name.
	 */
	private static final String PROP_LAUNCHER_PATH = "osgi.launcherPath"; //$NON-NLS-1$
	private static final String PROP_LAUNCHER_NAME = "osgi.launcherIni"; //$NON-NLS-1$
	private static final String PROP_OSGI_INSTALL_AREA = "osgi.install.area"; //$NON-NLS-1$
	private static final String PROP_P2_DATA_AREA = "eclipse.p2.data.area"; //$NON-NLS-1$
	private static final String CONFIG_DIR = "@config.dir"; //$NON-NLS-1$
	private static final String LAUNCHER_LIBRARY_PREFIX = "org.eclipse.equinox.launcher."; //$NON-NLS-1$

	/**
	 * Bundle ID for the configurator.
	 */
	private static final String CONFIGURATOR_ID = "org.eclipse.update.configurator"; //$NON-NLS-1$

	/**
	 * Bundle ID for the OSGi framework.
	 */
	private static final String OSGI_ID = "org.eclipse.osgi"; //$NON-NLS-1$

	/**
	 * Directory with the Eclipse plugins list.
	 */
	private static final String PLUGINS = "plugins"; //$NON-NLS-1$
	private static final String FEATURES = "features"; //$NON-NLS-1$

	/**
	 * Well-known URL type.
	 */
	protected static final String PLATFORM_BASE = "platform:/base/"; //$NON-NLS-1$

	/**
	 * Start flag in OSGi bundle list.
	 */
	private static final String START = "start"; //$NON-NLS-1$

	/**
	 * Start level when no value is defined.
	 */
	private static int NO_INFO = -2;

	/**
	 * Site policy parameter which forces creation of no site, when updating platform.xml.
	 * It just cannot be a positive value; otherwise, could be anything whatsoever. 
	 */
	private static int DO_NOT_CREATE_SITE_POLICY = -1;

	/**
	 * The bundle set, stored as a Set of BundleInfos.
	 */
	Collection bundles = new HashSet();

	/**
	 * Bundles removed since loading; add() takes a bundle back out.
	 */
	Collection removeBundles = new HashSet();

	/**
	 * Flag indicating whether the configured bundle set is changed.
	 */
	boolean bundleSetChanged = false;

	/**
	 * Configuration location, where the config.ini and platform.xml files are located.
	 */
	File configurationLocation;

	/**
	 * Eclipse launcher location.
	 */
	File launcherLocation;

	/**
	 * Install location of the Eclipse bundles.
	 * <p>
	 * Note that the "Eclipse install location" from a user perspective actually consists of 
	 * two parts: this install location and the launcher location (see {@link #getLauncherLocation()}).
	 * This install location, missing the actual launcher, is one part. 
	 * If non-<code>null</code>, this is also used to get the "platform" URL for the bundles. 
	 * </p>
	 */
	File installLocation;

	/**
	 * Flag determining if this configuration is for the Agent's self run.
	 */
	boolean isAgentSelfConfiguration;

	/**
	 * OSGi framework jar file location.
	 */
	String osgiFramework;

	/**
	 * Eclipse product to use.
	 */
	String eclipseProduct;

	/**
	 * Metadata folder for splash screens used.
	 */
	String osgiSplashPath;

	/**
	 * Folder for splash screens used.
	 */
	String osgiSplashLocation;

	/**
	 * Default start level.
	 */
	int defaultStartLevel = 0;

	/**
	 * config.ini properties.
	 */
	Properties configProperties = new Properties();

	/**
	 * Flag indiciating whether config.ini needs to be saved
	 */
	boolean configIniDirty = false;

	/**
	 * eclipse.exe.ini VM location.
	 */
	String vmLocation = null;

	/**
	 * eclipse.exe.ini VM arguments. A list of Strings.
	 */
	ArrayList vmArgs = new ArrayList();

	/**
	 * eclipse.exe.ini program arguments. A list of Strings.
	 */
	ArrayList programArgs = new ArrayList();

	/**
	 * Eclipse launcher name for the launcher location.
	 */
	String launcherName = null;

	/**
	 * Flag indiciating whether eclipse.exe.ini needs to be saved.
	 */
	boolean exeIniDirty = false;

	/**
	 * Eclipse configuration.
	 */
	protected IPlatformConfiguration platformXml;

	/**
	 * Flag indicating whether platform.xml has been changed since it was loaded.
	 */
	boolean platformXmlDirty = false;

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("vmLocation").append('=').append(vmLocation).append('\n'); //$NON-NLS-1$
		appendList(sb, "programArgs", programArgs); //$NON-NLS-1$
		appendList(sb, "vmArgs", vmArgs); //$NON-NLS-1$

		Properties properties = new SortedProperties(configProperties);
		addConfigProperties(properties, computeBundleList());
		for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = properties.getProperty(name);
			if (name.equals(PROP_BUNDLES)) {
				appendList(sb, name, getListFromString(value, 1));
			} else if (name.equals(PROP_BUNDLES_EXTRADATA)) {
				appendList(sb, name, getListFromString(value, 3));
			} else {
				sb.append(name).append('=').append(value).append('\n');
			}
		}

		// platformXml must be loaded here.
		sb.append(platformXml.getConfigurationLocation()).append(':').append('\n');
		sb.append(platformXml.toString());

		// Drops the final newline.
		if (sb.charAt(sb.length() - 1) == '\n') {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Builds an new configuration editor.
	 * <p>
	 * If the install location is not specified, it will be deduced from the config 
	 * data. The first one found of the following is used: the "osgi.install.area" 
	 * property in config.ini, the "-Dosgi.install.area" property in the exe.ini VM 
	 * arguments, the launcher location.
	 * </p>
	 * <p>
	 * Does not modify anything.
	 * </p>
	 * 
	 * @param configLocation the location of the configuration, where platform.xml
	 * and config.ini reside.
	 * @param launcherLocation Eclipse launcher location
	 * @param installLocation the Eclipse install location, an important part of 
	 * the Eclipse install. If <code>null</code>, we are searching it on our own. 
	 * @throws CoreException if an error occurred.
	 */
	public ConfigurationEditor(File configLocation, File launcherLocation, File installLocation) throws CoreException {
		this.configurationLocation = configLocation;
		this.launcherLocation = launcherLocation;
		// launcherLocation must be non-null here, since equals is called on it.
		this.isAgentSelfConfiguration = launcherLocation.equals(Agent.getInstance().getAgentSelfLocation());

		// all of the [load...] functions don't throw so that we can get as much done as possible
		// Collect any problems and append to status
		MultiStatus status = new MultiStatus();
		// Order matters: loadConfigIni sets launcherName and may set launcherLocation, which
		// loadExeIni uses; deduceInstallLocation reads both configProperties and vmArgs;
		// platform.xml needs the install location.
		status.add(loadConfigIni());
		status.add(loadExeIni());
		status.add(deduceInstallLocation(installLocation));

		// if we couldn't find the install location, don't load platform.xml
		if (this.installLocation != null) {
			// platform.xml needs the install location
			status.add(loadPlatformXML());
		}
		// Runs last so that entries from osgi.bundles win over the equal entries taken from
		// platform.xml.
		spoofupConfigurationDataFromBundleList();

		if (status.isErrorOrCancel()) {
			throw new CoreException(status);
		}
	}

	/**
	 * Sets whether this configuration editor is modifying the configuration for the Agent's self run.
	 */
	public void setAgentSelfConfiguration(boolean isAgentSelfConfiguration) {
		this.isAgentSelfConfiguration = isAgentSelfConfiguration;
	}

	/**
	 * Loads platform configuration.
	 * <p>
	 * Updates {@link #platformXml}.
	 * </p>
	 */
	private IStatus loadPlatformXML() {
		File location = new File(configurationLocation, CONFIG_LOCATION);
		IStatus status = Status.OK_STATUS;
		try {
			platformXml = new PlatformConfiguration(location.getCanonicalFile().toURL(), installLocation.getCanonicalFile().toURL(), true, false);
			// update bundle info
			BundleInfo[] existingBundles = createBundleInfos(platformXml.getPluginPath());
			bundles.addAll(Arrays.asList(existingBundles));
		} catch (IOException ioe) {
			String msg = Messages.bind(Messages.ConfigurationEditor_Error_Reading, location, ioe);
			status = new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, ioe);
		} catch (Exception e) {
			String msg = Messages.bind(Messages.ConfigurationEditor_Error_Reading, location, e);
			status = new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, e);
		}
		return status;
	}

	/**
	 * Creates a BundleInfo for each of the given plug-in URLs.
	 * The version defaults to "0.0.0" if it cannot be determined.
	 * @param plugins plug-in URLs, may be <code>null</code>
	 */
	private static BundleInfo[] createBundleInfos(URL[] plugins) {
		if (plugins == null)
			return new BundleInfo[0];

		BundleInfo[] bundles = new BundleInfo[plugins.length];

		for (int i = 0; i < plugins.length; i++) {
			String url = plugins[i].toExternalForm().trim();

			String[] nameAndVersion = getActualBundleNameAndVersion(url);

			String bundleName = nameAndVersion[0];
			String bundleVersion = nameAndVersion[1];

			if (bundleVersion == null) {
				bundleVersion = "0.0.0"; //$NON-NLS-1$
			}

			bundles[i] = new BundleInfo();
			bundles[i].setLocation(url);
			bundles[i].setSymbolicName(bundleName);
			bundles[i].setVersion(bundleVersion);
		}
		return bundles;
	}

	private void spoofupConfigurationDataFromBundleList() {
		if (configProperties.getProperty(PROP_BUNDLES) != null) {
			List bundleInfos = deserializeBundleList(configProperties.getProperty(PROP_BUNDLES), null);
			// we can't guarantee the bundle list was written by Eclipse so let's not assume the order the bundles are listed
			if (!bundles.isEmpty()) {
				// HashSet.addAll keeps an element already present when an equal one is added, so
				// equal entries are removed first to let the osgi.bundles instances, with their
				// start level and expected state, replace those read from platform.xml.
				bundles.removeAll(bundleInfos);
			}
			bundles.addAll(bundleInfos);
		}
	}

	/**
	 * Returns the location of the Eclipse configuration directory.
	 */
	public File getConfigurationLocation() {
		return configurationLocation;
	}

	/**
	 * Returns whether the Eclipse using this configuration is running.
	 */
	public boolean isRunning() {
		return EclipseUtil.isEclipseRunning(configurationLocation);
	}

	/**
	 * Returns whether platform.xml, the launcher ini or config.ini needs to be saved.
	 */
	public boolean isDirty() {
		if (!platformXmlDirty && !exeIniDirty && !configIniDirty) {
			return false;
		}
		return true;
	}

	public boolean isPlatformXmlDirty() {
		return platformXmlDirty;
	}

	/**
	 * Returns the Eclipse launcher from the given location.
	 * @return The full path to the launcher.
	 */
	public String getLauncher() {
		String launcher = launcherName;
		if (launcher == null)
			launcher = DEFAULT_LAUNCHER_NAME;
		launcher = launcher + PPSettings.getPolicy().getExeSuffix();
		File launcherFile = new File(launcherLocation, launcher);
		// Only a warning; the path is returned even when no file exists.
		if (!launcherFile.isFile()) {
			log.warning("Eclipse launcher \"" + launcherFile.getPath() + "\" does not exist");
		}

		return launcherFile.getPath();
	}

	/**
	 * Returns the launcher location.
	 * @return launcher location
	 */
	public File getLauncherLocation() {
		return launcherLocation;
	}

	public File getInstallLocation() {
		return installLocation;
	}

	/**
	 * Determine the install location of the Eclipse being configured. 
	 * The install location is the actual folder containing the Eclipse
	 * plug-ins.
	 * 
	 * <p>
	 * Populates {@link #installLocation}; if no install location can be found, 
	 * an informational status is returned.
	 * </p>
	 * 
	 * @param installLoc known install location.
	 */
	private IStatus deduceInstallLocation(File installLoc) {
		// easy case: the install location was passed to us
		if (installLoc != null) {
			this.installLocation = installLoc;
			return Status.OK_STATUS;
		}

		String osgiInstallArea = null;
		// Get the value of the "install.area" from config.ini or exe.ini,
		// we go for the first one we can find...

		if ((osgiInstallArea = configProperties.getProperty(PROP_OSGI_INSTALL_AREA)) == null) {
			// check exe.ini VM arguments
			Iterator iter = vmArgs.iterator();
			while (iter.hasNext()) {
				String vmarg = (String) iter.next();
				if (vmarg.startsWith("-D" + PROP_OSGI_INSTALL_AREA + '=')) { //$NON-NLS-1$
					// startsWith guarantees the '=', so valueIdx is always 20 and the value may be
					// empty; "-Dosgi.install.area=file:/opt/e/" gives "file:/opt/e/".
					int valueIdx = vmarg.indexOf('=') + 1;
					if (valueIdx != 0 && valueIdx <= vmarg.length()) {
						osgiInstallArea = vmarg.substring(valueIdx);
						break;
					}
				}
			}
		}

		if (osgiInstallArea != null) {
			// A directory's URL has its trailing slash dropped, so "file:/opt/eclipse/" becomes
			// the File "/opt/eclipse".
			installLocation = new File(buildURL(osgiInstallArea, false).getFile());
			return Status.OK_STATUS;
		}

		// fall back to the launcher location
		if (launcherLocation != null) {
			installLocation = launcherLocation;
			return Status.OK_STATUS;
		}

		String msg = Messages.bind(Messages.ConfigurationEditor_Eclipse_Install_Not_Found, configurationLocation, launcherLocation);
		return new Status(IStatus.INFO, Agent.PI_AGENT, 1, msg, null);
	}

	//Convert text to URL
	private URL buildURL(String spec, boolean trailingSlash) {
		if (spec == null) {
			return null;
		}
		boolean isFile = spec.startsWith(FILE_SCHEME);
		try {
			if (isFile) {
				// 5 is the length of "file:". A malformed file: spec gives null, while other specs
				// that fail as URLs are retried as plain paths.
				return adjustFile(new File(spec.substring(5)), trailingSlash);
			}
			return new URL(spec);
		} catch (MalformedURLException e) {
			if (isFile) {
				return null;
			}
		}
		try {
			return adjustFile(new File(spec), trailingSlash);
		} catch (MalformedURLException ex) {
			return null;
		}
	}

	private URL adjustFile(File file, boolean trailingSlash) throws MalformedURLException {
		URL url = file.toURL();
		if (!file.isDirectory())
			return url;
		return adjustTrailingSlash(url, trailingSlash);
	}

	private URL adjustTrailingSlash(URL url, boolean trailingSlash) throws MalformedURLException {
		String file = url.getFile();
		if (trailingSlash == file.endsWith("/")) { //$NON-NLS-1$
			return url;
		}
		// Adds or drops exactly one trailing slash.
		file = trailingSlash ? file + "/" : file.substring(0, file.length() - 1); //$NON-NLS-1$
		return new URL(url.getProtocol(), url.getHost(), file);
	}

	/**
	 * Save platform configuration.
	 * <p>
	 * It must be loaded before invoking this method.
	 * </p>
	 * @throws CoreException
	 */
	public void save(IProgressMonitor monitor) throws CoreException {
		// platform.xml
		if (platformXmlDirty) {
			// Files are written in this order; the first failure throws, so later files stay
			// unsaved and dirty.
			savePlatformXML(bundles, removeBundles);
		}

		// exe ini
		if (exeIniDirty) {
			saveExeIni();
		}

		// config.ini
		if (configIniDirty) {
			saveConfigIni(computeBundleList());
		}
	}

	/**
	 * Add a bundle to the platform configuration.
	 */
	public void add(BundleInfo bundle) {

		// Set.add returns false and keeps the stored element when an equal one exists, so remove
		// and add again to make the new instance, with its start level and location, the stored
		// one.
		if (!bundles.add(bundle)) {
			bundles.remove(bundle);
			bundles.add(bundle);
		}
		// A bundle removed and then added again must no longer be in the pending removals, or
		// savePlatformXML would put it on the exclusion list of its site.
		removeBundles.remove(bundle);
		bundleSetChanged = true;
		platformXmlDirty = true;
		configIniDirty = true;

		// handle special OSGi bundle
		if (OSGI_ID.equals(bundle.getSymbolicName())) {
			// Makes the new location the framework location in config.ini too.
			setFrameworkLocation(bundle.getLocation());
			return;
		}
	}

	/**
	 * @return Returns true if the platform configuration is empty.
	 */
	public boolean configurationIsEmpty() {
		
		// configIniIsEmpty and exeIniIsEmpty always return true, so the result depends on
		// platform.xml alone.
		if (platformXmlIsEmpty() && configIniIsEmpty() && exeIniIsEmpty()) {
			return true;			
		}
	
		return false;
	}	 
		
	 private boolean platformXmlIsEmpty() { 		 
		 if (platformXml != null) {		 
			 if (bundles.size() == 0 && getFeatures().length == 0) {		 
				 return true;		  	
			 }
			 return false;
		 }
		 // A configuration without a loaded platform.xml counts as empty.
		 return true;					 
	 }		
	 
	 private boolean configIniIsEmpty() {			 
		 return true;
	 }	
	 
	 private boolean exeIniIsEmpty() {		 
		 return true;
	 }
	 
	 private boolean launcherParameterSet() { 		 
		 if ((vmArgs == null || vmArgs.size() == 0) && vmLocation == null
					&& (programArgs == null || programArgs.size() == 0)) {
			 return false;		 
		 }
		 return true;
	 }			

	/**
	 * Cleanup given eclipse.exe.ini.
	 */
	private void cleanupLauncherFile(String fileName) {
		if (fileName != null) {
			File configFile = new File(launcherLocation, fileName + LAUNCHER_SUFFIX);
			if (configFile.exists()) {
				// Truncated to zero bytes instead of deleted when an empty file existed before; a
				// null name is ignored.
				if (isEmptyLauncherFileExistedBefore()) {
					FileOutputStream writer = null;
					try {
						writer = new FileOutputStream(configFile, false);
						writer.close();
					} catch (IOException e) {
						// ignore
					}
				} else {
					configFile.delete();
					
				}
			}
		}
	}

	/**
	 * Whether an empty launcher ini file existed before; if so, it is emptied instead of deleted on cleanup.
	 */
	protected boolean isEmptyLauncherFileExistedBefore() {
		return false;
	}	
	
	/**
	 * Save the eclipse.exe.ini.
	 * @throws CoreException
	 */
	public void saveExeIni() throws CoreException {
		// With no launcher location nothing is written and exeIniDirty stays set.
		if (launcherLocation == null) {
			return;
		}

		// The default name is also written to config.ini on its next save.
		if (launcherName == null)
			launcherName = DEFAULT_LAUNCHER_NAME;

		// With no VM location and no arguments, the ini files for the current name and for the
		// name in config.ini are removed; exeIniDirty is left set.
		if (!launcherParameterSet()) {
			cleanupLauncherFile(launcherName);
			cleanupLauncherFile(configProperties.getProperty(PROP_LAUNCHER_NAME));
			return;
		}
		
		File configFile = new File(launcherLocation, launcherName + LAUNCHER_SUFFIX);

		try {			
			
			configFile.getParentFile().mkdirs();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(configFile, false)));
			try {
				// The reader treats every line after -vmargs as a VM argument, so -vm and the
				// program arguments must come first and the VM arguments last.
				if (vmLocation != null) {
					writer.write("-vm"); //$NON-NLS-1$
					writer.newLine();
					writer.write(vmLocation);
					writer.newLine();
				}

				Iterator iter = programArgs.iterator();
				while (iter.hasNext()) {
					writer.write((String) iter.next());
					writer.newLine();
				}

				if (vmArgs.size() != 0) {
					writer.write("-vmargs"); //$NON-NLS-1$
					writer.newLine();

					Iterator vmIter = vmArgs.iterator();
					while (vmIter.hasNext()) {
						writer.write(((String) vmIter.next()).trim());
						writer.newLine();
					}
				}

				writer.flush();
				exeIniDirty = false;
			} finally {
				try {
					writer.close();
				} catch (IOException e) {
					// ignore
				}
			}
		} catch (IOException e) {
			String msg = Messages.bind(Messages.ConfigurationEditor_Error_Writing, configFile);
			throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, e));
		} finally {
			// Runs even when writing failed. save() calls this before saveConfigIni, so
			// configProperties still holds the previous launcher name here, and its ini file is
			// removed when the name changed.
			if (!launcherName.equals(configProperties.getProperty(PROP_LAUNCHER_NAME))) {
				cleanupLauncherFile(configProperties.getProperty(PROP_LAUNCHER_NAME));
			}
		}
	}

	private List getPluginsList(String location) {
		// Only an exact "platform:/base/" maps to the install location; other locations have
		// "file:" stripped and are used as paths.
		if (location.equals(PLATFORM_BASE)) {
			location = installLocation.getAbsolutePath();
		} else if (location.startsWith(FILE_SCHEME)) {
			location = location.substring(FILE_SCHEME.length());
		}
		location = new Path(location).append(PLUGINS).toOSString();
		List pluginsList = new ArrayList();
		File[] plugins = new File(location).listFiles();
		for (int i = 0; plugins != null && i < plugins.length; i++) {
			String name = plugins[i].getName();
			// Example: "org.foo_1.0.0.jar" becomes "plugins/org.foo_1.0.0.jar", and a folder
			// "org.bar_2.0" becomes "plugins/org.bar_2.0/"; a missing plugins folder gives an
			// empty list.
			if (name.indexOf('_') > 0) {
				// only versioned names get the "plugins/" prefix
				name = "plugins/" + name; //$NON-NLS-1$
			}
			if (!name.endsWith(".jar")) { //$NON-NLS-1$
				// Configurator handles only folders with trailing slashes
				name = name + "/"; //$NON-NLS-1$
			}
			pluginsList.add(name);
		}
		return pluginsList;
	}

	/**
	 * Rebuilds the exclusion list of a USER_EXCLUDE site: plugins on disk, minus those in
	 * keepPlugins, that share a symbolic name with a persisted bundle, plus the removed bundles
	 * that lie in this site. Plugins on disk that match neither stay included.
	 */
	private void removePluginsFromExclusion(IPlatformConfiguration.ISiteEntry entry, String[] keepPlugins, Collection toPersist, Collection toRemove) {
		List pluginsList = getPluginsList(entry.getURL().toExternalForm());	
		List removeList = new ArrayList();
		for (int i = 0; i < keepPlugins.length; i++) {
			Iterator iter = pluginsList.iterator();
			while (iter.hasNext()) {
				String plugin = (String) iter.next();
				if (plugin.equals(keepPlugins[i])) {
					removeList.add(plugin);
					break;
				}
			}
		}
		pluginsList.removeAll(removeList);

		Collection exclusionList = new HashSet();
		// add back the excluded plugins which are in the toRemove list
		Iterator iter = toRemove.iterator();
		while (iter.hasNext()) {
			BundleInfo remove = (BundleInfo) iter.next();			
			// DO_NOT_CREATE_SITE_POLICY keeps this lookup from adding a site for a removed bundle.
			IPlatformConfiguration.ISiteEntry entryForBundle = getSiteEntry(splitPath(remove.getLocation(), PLUGINS, true), DO_NOT_CREATE_SITE_POLICY);
			if (entryForBundle != null && entryForBundle.equals(entry))
				exclusionList.add(splitPath(remove.getLocation(), PLUGINS, false));
		}

		search: for (Iterator i = pluginsList.iterator(); i.hasNext();) {
			String plugin = (String) i.next();
			String[] pluginInfo = getActualBundleNameAndVersion(plugin);
			for (Iterator j = toPersist.iterator(); j.hasNext();) {
				BundleInfo persist = (BundleInfo) j.next();
				// Matches on symbolic name only, so another version on disk of a persisted bundle
				// ends up excluded.
				if (pluginInfo[0].equals(persist.getSymbolicName())) {
					if (!(exclusionList.contains(plugin))) {
						exclusionList.add(plugin);
					}
					continue search;
				}
			}
		}

		String[] plugins = new String[exclusionList.size()];
		// The previous list is replaced; the order of entries follows the HashSet.
		entry.getSitePolicy().setList((String[]) exclusionList.toArray(plugins));
	}

	private String[] getPluginsForSite(IPlatformConfiguration.ISiteEntry site) {
		if (site.getSitePolicy().getType() == IPlatformConfiguration.ISitePolicy.USER_EXCLUDE) {
			String[] excludedPlugins = site.getSitePolicy().getList();
			List pluginsList = getPluginsList(site.getURL().toExternalForm());
			pluginsList.removeAll(Arrays.asList(excludedPlugins));

			String[] plugins = new String[pluginsList.size()];
			pluginsList.toArray(plugins);

			return plugins;
		} else if (site.getSitePolicy().getType() == IPlatformConfiguration.ISitePolicy.USER_INCLUDE) {
			return site.getSitePolicy().getList();
		} else {
			return site.getPlugins();
		}
	}

	/**
	 * For configurator versions lower than 3.2.2.R32x_v20070109,
	 * set the transient flag. For versions equal or higher
	 * than 3.2.2.R32x_v20070109, leave it unset.
	 */
	private void addTransientFlagIfNecessary() {
		// disable transient flag by default
		platformXml.isTransient(false);

		IPlatformConfiguration.ISiteEntry[] sites = platformXml.getConfiguredSites();
		Version highestConfiguratorVersion = null;
		for (int i = 0; i < sites.length; i++) {
			String[] plugins = getPluginsForSite(sites[i]);
			for (int j = 0; j < plugins.length; j++) {
				// Matches entries that start with "plugins/org.eclipse.update.configurator_".
				if (plugins[j].indexOf(PLUGINS + "/" + CONFIGURATOR_ID + "_") == 0) { //$NON-NLS-1$ //$NON-NLS-2$
					// The configurator ID has no '_', so the first '_' is the separator;
					// "plugins/org.eclipse.update.configurator_3.1.0.jar" gives "3.1.0".
					String pluginVersion = plugins[j].substring(plugins[j].indexOf("_") + 1); //$NON-NLS-1$
					if (pluginVersion.endsWith(".jar")) { //$NON-NLS-1$
						pluginVersion = pluginVersion.substring(0, pluginVersion.length() - ".jar".length()); //$NON-NLS-1$
					}
					Version version = new Version(pluginVersion);
					if (highestConfiguratorVersion == null || version.compareTo(highestConfiguratorVersion) > 0) {
						highestConfiguratorVersion = version;
					}
				}
			}
		}

		// The transient flag is set only when a configurator was found and its highest version is
		// below this one; with none found it stays false.
		if (highestConfiguratorVersion != null && highestConfiguratorVersion.compareTo(new Version("3.2.2.R32x_v20070109")) < 0) { //$NON-NLS-1$
			platformXml.isTransient(true);
		}
	}

	/**
	 * Save the platform.xml.
	 * 
	 * This works on the in-memory platform.xml configuration set.
	 * 
	 * @throws CoreException
	 */
	private void savePlatformXML(Collection toPersist, Collection toRemove) throws CoreException {
		if (bundleSetChanged) {
			// save the feature entry list
			IPlatformConfiguration.IFeatureEntry[] features = platformXml.getConfiguredFeatureEntries();

			// remove the old site entries
			IPlatformConfiguration.ISiteEntry[] removeSites = platformXml.getConfiguredSites();
			List userExcludeSites = new ArrayList();
			for (int i = 0; i < removeSites.length; i++) {
				// Only USER_EXCLUDE site URLs are remembered, so those sites are recreated with
				// the same policy; for the Agent's self run none are kept and every site is
				// recreated as USER_INCLUDE, apart from the platform base rule in getSiteEntry.
				if ((removeSites[i].getSitePolicy().getType() == IPlatformConfiguration.ISitePolicy.USER_EXCLUDE) && !isAgentSelfConfiguration) {
					userExcludeSites.add(removeSites[i].getURL().toExternalForm());
				}
				platformXml.unconfigureSite(removeSites[i]);
			}

			// add new site entries
			Iterator iter = toPersist.iterator();
			while (iter.hasNext()) {
				BundleInfo persist = (BundleInfo) iter.next();
				addPluginToSite(getSiteEntry(persist, userExcludeSites), persist);
			}

			// add back the feature entries
			for (int i = 0; i < features.length; i++) {
				SiteEntry siteEntry = (SiteEntry) getSiteEntry(((FeatureEntry) features[i]).getSite().getURL().toExternalForm());
				siteEntry.addFeatureEntry(features[i]);
			}

			// remove uninstalled plugins from the plugins list for sites with 
			// USER_EXCLUDE policy
			removeSites = platformXml.getConfiguredSites();
			for (int i = 0; i < removeSites.length; i++) {
				if (removeSites[i].getSitePolicy().getType() == IPlatformConfiguration.ISitePolicy.USER_EXCLUDE) {
					removePluginsFromExclusion(removeSites[i], removeSites[i].getSitePolicy().getList(), toPersist, toRemove);
				}
			}

			try {
				if (!isAgentSelfConfiguration) {
					// only create the "plugins" and "features" folders for non-self run
					File dropLocation = new File(configurationLocation, ".."); //$NON-NLS-1$
					getSiteEntry(new URL(PLATFORM_BASE).toExternalForm(), IPlatformConfiguration.ISitePolicy.USER_EXCLUDE);
					new File(dropLocation, PLUGINS).mkdirs();
					new File(dropLocation, FEATURES).mkdirs();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			// Must follow the site rebuild, because it scans the configured sites.
			addTransientFlagIfNecessary();


			// The org.eclipse.osgi folder in the configuration area is the framework's cached
			// state; it is dropped whenever the bundle set changed so the next start builds it
			// from the new set.
			deleteDir(new File(configurationLocation, OSGI_ID));
		}

		try {
			// Dirty flags are cleared only after a successful write; on failure both stay set.
			platformXml.save();
			platformXmlDirty = false;
			bundleSetChanged = false;
		} catch (IOException e) {
			String msg = Messages.bind(Messages.ConfigurationEditor_Error_Writing, platformXml.getConfigurationLocation());
			throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, e));
		}
	}

	private void deleteDir(File sourceFile) {
		if (sourceFile != null && sourceFile.exists()) {
			if (sourceFile.isDirectory()) {
				File[] files = sourceFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isDirectory()) {
						deleteDir(file);
					} else {
						FileUtil.delete(file);					
					}
				}
			}
			FileUtil.delete(sourceFile);
		}
	}
	
	private void addPluginToSite(IPlatformConfiguration.ISiteEntry siteEntry, BundleInfo persist) {
		if (siteEntry != null) {
			String[] pluginList = siteEntry.getSitePolicy().getList();

			// create relative path
			String relativePath = splitPath(persist.getLocation(), PLUGINS, false);
			if (relativePath == null)
				return;
			
			// The new path is put in front; duplicates are not checked.
			String[] newPluginList = new String[pluginList.length + 1];
			System.arraycopy(pluginList, 0, newPluginList, 1, pluginList.length);
			newPluginList[0] = relativePath;
			siteEntry.getSitePolicy().setList(newPluginList);
		}
	}

	private IPlatformConfiguration.ISiteEntry getSiteEntry(String site) {
		return getSiteEntry(site, IPlatformConfiguration.ISitePolicy.USER_INCLUDE);
	}

	private IPlatformConfiguration.ISiteEntry getSiteEntry(BundleInfo bundle, List excludeSiteLocations) {
		String site = splitPath(bundle.getLocation(), PLUGINS, true);
		if (site == null)
			return null;

		if (excludeSiteLocations.contains(site))
			return getSiteEntry(site, IPlatformConfiguration.ISitePolicy.USER_EXCLUDE);

		// A file site equal to the install location becomes platform:/base/, as USER_EXCLUDE if it
		// was so before, as USER_INCLUDE for the Agent's self run; otherwise the file site itself
		// is used.
		if (site.startsWith(FILE_SCHEME)) {
			String filePath = site.substring(5);
			if (installLocation.equals(new File(filePath))) {
				// only exclude site if it is existing site
				if (excludeSiteLocations.contains(PLATFORM_BASE))
					return getSiteEntry(PLATFORM_BASE, IPlatformConfiguration.ISitePolicy.USER_EXCLUDE);
				else if (isAgentSelfConfiguration)
					return getSiteEntry(PLATFORM_BASE, IPlatformConfiguration.ISitePolicy.USER_INCLUDE);
			}
		}		
		return getSiteEntry(site, IPlatformConfiguration.ISitePolicy.USER_INCLUDE);
	}

	private IPlatformConfiguration.ISiteEntry findSiteEntry(BundleInfo bundle) {
		String location = bundle.getLocation();
		IPlatformConfiguration.ISiteEntry siteEntry;
		if (isPlatformBaseLocation(location)) {
			// Lookups here never create a site; null means the bundle's site is not configured.
			siteEntry = getSiteEntry(PLATFORM_BASE, DO_NOT_CREATE_SITE_POLICY);
		} else {
			String site = splitPath(location, PLUGINS, true);
			if (site == null)
				return null;
			siteEntry = getSiteEntry(site, DO_NOT_CREATE_SITE_POLICY);
		}
		return siteEntry;
	}
	
	public boolean isManagedBundle(BundleInfo bundle){		
		IPlatformConfiguration.ISiteEntry siteEntry = findSiteEntry(bundle);
		if (siteEntry == null)
			return false;
		else if (siteEntry.getSitePolicy().getType() != IPlatformConfiguration.ISitePolicy.USER_EXCLUDE) {
			return true;
		} else {
			return false;
		}	
	}

	private IPlatformConfiguration.ISiteEntry getSiteEntry(String site, int sitePolicyPreference) {
		URL siteURL = null;
		try {
			siteURL = new URL(site);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		IPlatformConfiguration.ISiteEntry result = platformXml.findConfiguredSite(siteURL);
		// With DO_NOT_CREATE_SITE_POLICY a missing site gives null.
		if (result == null && sitePolicyPreference != DO_NOT_CREATE_SITE_POLICY) {
			result = platformXml.createSiteEntry(siteURL, platformXml.createSitePolicy(sitePolicyPreference, new String[0]));
			((SiteEntry) result).noPlugins();
			((SiteEntry) result).initialized();
			if (sitePolicyPreference == IPlatformConfiguration.ISitePolicy.USER_INCLUDE) {
				try {
					// A new USER_INCLUDE site at the Agent cache location is made not updateable.
					if (site.equals(CacheManager.getDefaultInstance().getCacheLocation().toURL().toExternalForm())) {
						((SiteEntry) result).setUpdateable(false);
					}
				} catch (MalformedURLException e) {
					// ignore
				}
			}
			platformXml.configureSite(result);
			return result;
		}
		return result;
	}

	/**
	 * Compute the Collection of bundles to be listed in config.ini ({@link #PROP_BUNDLES}).
	 * If the configurator is among the bundles, only bundles with a start level not higher 
	 * than the configurator's are kept, with duplicates removed; otherwise all bundles are returned.
	 */
	private Collection computeBundleList() {

		// Map start levels to list of BundleInfos
		Map bundlesByStartLevel = new HashMap(5);
		// -1 means no configurator seen; only the first configurator entry sets it, and a
		// configurator whose own level is -1 is treated as absent.
		int configuratorStartLevel = -1;
		for (Iterator iter = bundles.iterator(); iter.hasNext();) {
			BundleInfo entry = (BundleInfo) iter.next();
			int startLevel = entry.getStartLevel();
			if ((configuratorStartLevel == -1) && CONFIGURATOR_ID.equals(entry.getSymbolicName())) {
				configuratorStartLevel = startLevel;
			}
			// gather bundles by level
			List toAdd = (List) bundlesByStartLevel.get(new Integer(startLevel));
			if (toAdd == null) {
				toAdd = new ArrayList();
				bundlesByStartLevel.put(new Integer(startLevel), toAdd);
			}
			toAdd.add(entry);
		}

		// no configurator: keep all bundles
		if (configuratorStartLevel == -1)
			return bundles;

		Collection toBundleList = new ArrayList();

		// bundles at the default start level come first
		if (defaultStartLevel != 0 && defaultStartLevel < configuratorStartLevel) {
			List bundlesToAdd = (List) bundlesByStartLevel.remove(new Integer(defaultStartLevel));
			if (bundlesToAdd != null)
				toBundleList.addAll(bundlesToAdd);
		}

		for (Iterator iter = bundlesByStartLevel.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			int currentStartLevel = ((Integer) entry.getKey()).intValue();
			// Example: levels {-2, 1, 3, 4}, configurator at 3, default 4: bundles at -2, 1 and 3
			// are kept; NO_INFO (-2) passes because it is below the configurator level.
			if (currentStartLevel <= configuratorStartLevel && currentStartLevel != -1) {
				toBundleList.addAll((List) entry.getValue());
			}
		}

		// remove duplicates
		Map uniqueBundles = new HashMap(5);
		// Per symbolic name the first bundle wins, unless a later one lies under the install
		// location, which then replaces it; the result follows HashMap order.
		for (Iterator iter = toBundleList.iterator(); iter.hasNext();) {
			BundleInfo bundle = (BundleInfo) iter.next();
			String bundleId = bundle.getSymbolicName();
			if (!uniqueBundles.containsKey(bundleId)) {
				uniqueBundles.put(bundleId, bundle);
				continue;
			}

			String bundleLocation = bundle.getLocation();
			if (isPlatformBaseLocation(bundleLocation)) {
				uniqueBundles.put(bundleId, bundle);
			}
		}
		return uniqueBundles.values();
	}

	/**
	 * Save config.ini values.
	 * @throws CoreException
	 */
	private void saveConfigIni(Collection toPersist) throws CoreException {

		File configIni = new File(configurationLocation, INI_FILE_LOCATION);

		addConfigProperties(configProperties, toPersist);

		try {
			configIni.getParentFile().mkdirs();
			OutputStream output = new BufferedOutputStream(new FileOutputStream(configIni));
			try {
				configProperties.store(output, ""); //$NON-NLS-1$
				configIniDirty = false;
			} finally {
				try {
					output.close();
				} catch (IOException e) {
					// ignore
				}
			}
		} catch (IOException e) {
			String msg = Messages.bind(Messages.ConfigurationEditor_Error_Writing, configIni);
			throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, e));
		}
	}

	/**
	 * The separator is appended so that "/opt/e2/..." does not count as under "/opt/e"; non-file
	 * locations and the install folder itself give false. installLocation must be set.
	 */
	private boolean isPlatformBaseLocation(String location) {
		if (location.startsWith(FILE_SCHEME)) {
			File file = new File(location.substring(5));
			String filePath = file.toString();
			String installPath = installLocation.toString() + File.separatorChar;

			if (filePath.startsWith(installPath)) {
				return true;
			}
		}
		return false;
	}

	private void computeOsgiFramework() {
		String framework = null;
		for (Iterator iter = bundles.iterator(); iter.hasNext();) {
			BundleInfo bundle = (BundleInfo) iter.next();
			if (!OSGI_ID.equals(bundle.getSymbolicName())) {
				continue;
			}
			String bundleLocation = bundle.getLocation();
			if (framework == null) {
				// The first org.eclipse.osgi bundle is taken, replaced by one under the install
				// location; with none, osgiFramework stays as it was.
				framework = bundleLocation;
			} else if (isPlatformBaseLocation(bundleLocation)) {
				framework = bundleLocation;
			}
		}
		if (framework != null) {
			osgiFramework = framework;
		}
	}

	/**
	 * Add all properties for config.ini to the given Properties collection.
	 */
	private void addConfigProperties(Properties properties, Collection toPersist) {
		// Runs before the bundle list is serialized: when the framework lies under the install
		// location osgiFramework is cleared, and serializeBundleList then writes bare names for
		// bundles under the install location.
		if (osgiFramework != null) {
			// This changes osgiFramework even when called for toString or getProperties.
			computeOsgiFramework();
			if (!isPlatformBaseLocation(osgiFramework)) {
				properties.put(PROP_FRAMEWORK, osgiFramework);
			} else {
				properties.remove(PROP_FRAMEWORK);
				osgiFramework = null;
			}
		}
		if (eclipseProduct != null) {
			properties.put(PROP_ECLIPSE_PRODUCT, eclipseProduct);
		}
		if (osgiSplashPath != null) {
			properties.put(PROP_SPLASH_PATH, osgiSplashPath);
		}
		if (osgiSplashLocation != null) {
			properties.put(PROP_SPLASH_LOCATION, osgiSplashLocation);
		}
		// The launcher name and path from the fields overwrite whatever configProperties holds for
		// those keys.
		if (launcherName != null) {
			properties.put(PROP_LAUNCHER_NAME, launcherName);
		}
		if (launcherLocation != null) {
			properties.put(PROP_LAUNCHER_PATH, launcherLocation.getAbsolutePath());
		}

		// With null, as from getProperties, osgi.bundles and its extra data are left untouched.
		if (toPersist != null) {
			String[] bundlesInfo = serializeBundleList(toPersist);
			properties.put(PROP_BUNDLES, bundlesInfo[0]);
			if (bundlesInfo[1].length() != 0) {
				properties.put(PROP_BUNDLES_EXTRADATA, bundlesInfo[1]);
			} else {
				properties.remove(PROP_BUNDLES_EXTRADATA);
			}
		}
	}

	/**
	 * Generates String[] { BundleList, BundleExtraList }.
	 * BundleList is a single string, formatted as follows "bundles1,bundles2,...,bundlesN".
	 * bundles1...bundlesN are either the symbolic name or "reference:location", optionally
	 * followed by "@startLevel:start", "@startLevel" or "@start".
	 * See {@link #deserializeBundleList(String, String)} for more info. 
	 */
	private String[] serializeBundleList(Collection toPersist) {
		// BundleList == reference:A@4:start,bundle2@4,...,bundleN@start
		// BundleExtraList == locationBundle1, symbolicNameBundle1, versionBundle1, ...
		StringBuffer bundleList = new StringBuffer();
		StringBuffer bundleListExtraData = new StringBuffer();
		for (Iterator iter = toPersist.iterator(); iter.hasNext();) {
			BundleInfo toWrite = (BundleInfo) iter.next();
			String location = toWrite.getLocation();
			if (location == null) {
				continue;
			}

			// the OSGi framework itself is not listed
			if (OSGI_ID.equals(toWrite.getSymbolicName())) {
				continue;
			}
			int startLevel = toWrite.getStartLevel();
			int expected = toWrite.expectedState();

			// name only if no framework location is set and the bundle is below the install location
			if (osgiFramework == null && isPlatformBaseLocation(location)) {
				bundleList.append(toWrite.getSymbolicName());
				// A null location marks a bundle written by name, which gets no extra data.
				location = null;
			} else {
				bundleList.append("reference:" + location); //$NON-NLS-1$
			}
			// -1 and NO_INFO both mean that no start level is written.
			boolean level = startLevel != -1 && startLevel != NO_INFO;
			boolean start = expected == Bundle.ACTIVE;
			if (level || start) {
				bundleList.append('@');
				// specify a start level
				if (level) {
					bundleList.append(startLevel);
					if (start) {
						bundleList.append(':');
					}
				}
				if (start) {
					bundleList.append(START);
				}
			}
			bundleList.append(',');

			// compute extended data of exception bundles only
			if (location != null) {
				bundleListExtraData.append(location).append(',').append(toWrite.getSymbolicName()).append(',').append(toWrite.getVersion()).append(',');
			}
		}

		// remove last comma
		if (bundleList.length() > 0) {
			bundleList.setLength(bundleList.length() - 1);
		}
		if (bundleListExtraData.length() > 0) {
			bundleListExtraData.setLength(bundleListExtraData.length() - 1);
		}
		return new String[] {bundleList.toString(), bundleListExtraData.toString()};
	}

	/**
	 * Transform a String from osgi.bundles into a list of BundleInfo.
	 * The following example is for a bundle list with one bundle "bundle_name"
	 * with a start up order equal to 4 and no start flag.
	 * 
	 * osgi.bundles = reference:file:plugins/bundle_name_1.0.0.jar@4
	 * 
	 * As a first token, it displays where is the bundle located (file:plugins/bundle_name_1.0.0.jar).
	 * following by the bundle start up order (@4). An optional start flag may follow,
	 * e.g. @4:start, or stand alone as @start.
	 * @param bundleList bundle list
	 * @param additionalData not used
	 */
	private List deserializeBundleList(String bundleList, String additionalData) {
		String[] osgiBundles = getArrayFromList(bundleList, ","); //$NON-NLS-1$
		List bundleInfos = new ArrayList(osgiBundles.length);
		for (int i = 0; i < osgiBundles.length; i++) {
			BundleInfo toAdd = new BundleInfo();
			int index = osgiBundles[i].indexOf('@');
			if (index >= 0) {
				// The search for ':' starts at '@' so the colons in "reference:file:" are skipped.
				int startIndex = osgiBundles[i].indexOf(':', index);
				if (startIndex > 0 && osgiBundles[i].substring(startIndex + 1).equalsIgnoreCase(START)) {
					toAdd.setExpectedState(Bundle.ACTIVE);
					// Example: "x.jar@4:start" gives level 4, state 32; "x.jar@start" gives
					// NO_INFO, state 32; "x.jar@4" gives level 4, state 4; without '@' the level
					// is NO_INFO and no state is set. A non-numeric level throws
					// NumberFormatException.
					toAdd.setStartLevel(Integer.parseInt(osgiBundles[i].substring(index + 1, startIndex)));
				} else {
					startIndex = osgiBundles[i].length();
					if (osgiBundles[i].substring(index + 1).equalsIgnoreCase(START)) {
						toAdd.setExpectedState(Bundle.ACTIVE);
						toAdd.setStartLevel(NO_INFO);
					} else {
						toAdd.setStartLevel(Integer.parseInt(osgiBundles[i].substring(index + 1)));
						toAdd.setExpectedState(Bundle.RESOLVED);
					}
				}
			} else {
				index = osgiBundles[i].length();
				toAdd.setStartLevel(NO_INFO);
			}

			String location = osgiBundles[i].substring(0, index);
			String verifiedLocation;
			try {
				// pluginFolder is empty when a framework location is set.
				URL foundLocation = BundleSearch.searchForBundle(location, pluginFolder());
				if (foundLocation != null) {
					verifiedLocation = foundLocation.toExternalForm();
				} else {
					verifiedLocation = location;
				}
			} catch (MalformedURLException e) {
				verifiedLocation = location;
			}

			toAdd.setLocation(verifiedLocation);

			String[] nameAndVersion = getActualBundleNameAndVersion(verifiedLocation);
			toAdd.setSymbolicName(nameAndVersion[0]);
			toAdd.setVersion(nameAndVersion[1]);

			bundleInfos.add(toAdd);
		}
		return bundleInfos;
	}

	//Take a String like file:/home/user/eclipse/plugins/org.eclipse.core.filesystem.macosx_1.0.0.v20091005.jar 
	//and extract org.eclipse.core.filesystem.macosx and 1.0.0.v20091005
	private static String[] getActualBundleNameAndVersion(String location) {
		// Strips ".jar" or one trailing '/' before taking the last path segment.
		int end = location.length();
		if (location.endsWith(".jar")) { //$NON-NLS-1$
			end -= 4;
		} else if (location.charAt(end - 1) == '/') {
			--end;
		}

		// The backslash is searched only when the name holds no '/'.
		int start = location.lastIndexOf('/', end - 1);
		if (start == -1) {
			start = location.lastIndexOf('\\', end - 1);
		}
		String nameAndVersionText = location.substring(start + 1, end);

		Object[] nameAndVersion = BundleSearch.getActualBundleNameAndVersion(nameAndVersionText);
		String name = (String) nameAndVersion[0];
		Version version = (Version) nameAndVersion[1];
		return new String[] {name, version == null ? null : version.toString()};
	}

	/**
	 * Return the plugins folder next to the launcher if no framework location is set,
	 * otherwise an empty string.
	 */
	private String pluginFolder() {
		// The plugins folder next to the launcher is used only when no framework location is set.
		if (osgiFramework == null)
			return new File(getLauncherLocation(), PLUGINS + "/").toString();//$NON-NLS-1$
		else
			return ""; //$NON-NLS-1$
	}

	/**
	 * Load config.ini values.
	 */
	private IStatus loadConfigIni() {
		File configIni = new File(configurationLocation, INI_FILE_LOCATION);

		BufferedInputStream inputStream = null;
		IStatus status = Status.OK_STATUS;
		// A missing config.ini is not an error; the fields are then read from empty properties.
		if (configIni.exists()) {
			try {
				inputStream = new BufferedInputStream(new FileInputStream(configIni));
				configProperties.load(inputStream);
			} catch (FileNotFoundException fnfe) {
				String msg = Messages.bind(Messages.ConfigurationEditor_File_Not_Found, configIni);
				status = new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, fnfe);
			} catch (IOException ioe) {
				String msg = Messages.bind(Messages.ConfigurationEditor_Error_Reading, configIni);
				status = new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, ioe);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}

		osgiFramework = configProperties.getProperty(PROP_FRAMEWORK);
		eclipseProduct = configProperties.getProperty(PROP_ECLIPSE_PRODUCT);
		osgiSplashPath = configProperties.getProperty(PROP_SPLASH_PATH);
		osgiSplashLocation = configProperties.getProperty(PROP_SPLASH_LOCATION);
		// Defaults to 4; a non-numeric value throws NumberFormatException out of the constructor.
		defaultStartLevel = Integer.parseInt(configProperties.getProperty(PROP_BUNDLES_STARTLEVEL, "4")); //$NON-NLS-1$
		launcherName = configProperties.getProperty(PROP_LAUNCHER_NAME);

		if (launcherLocation == null) {
			String launcherPath = configProperties.getProperty(PROP_LAUNCHER_PATH);
			if (launcherPath != null) {
				launcherLocation = new File(launcherPath);
			}
		}
		return status;
	}

	/**
	 * Load the eclipse.exe.ini.
	 */
	private IStatus loadExeIni() {
		BufferedReader reader = null;
		File iniFile = null;
		IStatus status = Status.OK_STATUS;
		try {
			// if launcherName was not given in config.ini, then we can only assume
			// that there's only one launcher (exe or app) around...
			if (launcherName == null) {
				File[] candidates = null;
				File possibleLaucherLocation = getLauncherLocation();
				candidates = possibleLaucherLocation.listFiles(new FileFilter() { 
					public boolean accept(File pathname) {
						if (!pathname.isFile()) {
							return false;
						}
						String fileName = pathname.getName();
						if (fileName.endsWith(LAUNCHER_SUFFIX) && hasLauncher(possibleLaucherLocation, fileName.substring(0, fileName.length() - LAUNCHER_SUFFIX.length()))) {
							return true;
						}
						return false;
					}
				});

				// With no candidate nothing is loaded and launcherName stays null.
				if (candidates == null || candidates.length == 0)
					return status;
				iniFile = candidates[0];

				String candidateName = candidates[0].getName();
				// "eclipse.ini" gives "eclipse".
				launcherName = candidateName.substring(0, candidateName.length() - LAUNCHER_SUFFIX.length());

			} else {
				iniFile = new File(launcherLocation, launcherName + LAUNCHER_SUFFIX);
			}

			if (iniFile.exists()) {
				reader = new BufferedReader(new FileReader(iniFile));
				boolean readingVmArgs = false;
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() == 0) {
						continue;
					}

					line = line.trim();

					// see if reading VM parameters
					if (line.equals("-vm")) { //$NON-NLS-1$
						// The line after -vm is the VM location.
						vmLocation = reader.readLine().trim();
						continue;
					} else if (line.equals("-vmargs")) { //$NON-NLS-1$
						readingVmArgs = true;
						continue;
					}

					if (readingVmArgs) {
						vmArgs.add(line);
					} else {
						programArgs.add(line);
					}
				}
			}
		} catch (FileNotFoundException fnfe) {
			String msg = Messages.bind(Messages.ConfigurationEditor_File_Not_Found, iniFile);
			status = new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, fnfe);
		} catch (IOException ioe) {
			String msg =  Messages.bind(Messages.ConfigurationEditor_Error_Reading, iniFile);
			status = new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, ioe);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return status;
	}

	/**
	 * Find the launcher given in the launcher location.
	 */
	private static boolean hasLauncher(File root, final String launcherName) {
		File[] found = root.listFiles(new FileFilter() {
			public boolean accept(File file) {
				String name = file.getName();
				if (file.isFile() && (name.equals(launcherName) || name.equals(launcherName + ".exe") //$NON-NLS-1$
							|| name.equals(launcherName + ".app"))) { //$NON-NLS-1$
					return true;
				}
				return false;
			}
		});

		if (found == null || found.length == 0)
			return false;
		return true;
	}

	/**
	 * Convenience method to separate a list of elements, separated
	 * by the given separator, into an array.
	 */
	private static String[] getArrayFromList(String prop, String separator) {
		// Tokens are trimmed and empty ones dropped; StringTokenizer treats each character of the
		// separator as a delimiter.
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

	/**
	 * Remove the given bundle from the platform configuration.
	 */
	public void remove(BundleInfo toRemove) {
		bundles.remove(toRemove);
		// Kept so savePlatformXML can put the bundle on the exclusion list of its site.
		removeBundles.add(toRemove);
		bundleSetChanged = true;
		platformXmlDirty = true;
		configIniDirty = true;
	}

	/**
	 * Set the location of the OSGi framework.
	 */
	public void setFrameworkLocation(String path) {
		osgiFramework = path;
		configIniDirty = true;
	}

	/**
	 * Add a new property to config.ini
	 */
	public void setProperty(String key, String value) {
		configProperties.put(key, value);
		configIniDirty = true;
		
		// Only the property changes; a non-null launcherName overwrites it when config.ini is
		// saved.
		if (PROP_LAUNCHER_NAME.equals(key)) 
			exeIniDirty = true;
	}

	/**
	 * Return a copy of the properties for config.ini.
	 * Standard properties are removed (see {@link #removeManagedProperties(Properties)}).
	 */
	public Properties getProperties() {
		Properties properties = (Properties) configProperties.clone();
		addConfigProperties(properties, null);
		removeManagedProperties(properties);
		return properties;
	}

	/**
	 * Exclude all bundle list properties, since bundles are handled via ConfigurationEditor#add
	 */
	private void removeManagedProperties(Properties properties) {
		properties.remove(PROP_BUNDLES);
		properties.remove(PROP_BUNDLES_EXTRADATA);
		properties.remove(PROP_FRAMEWORK);
	}

	/**
	 * Return properties that should be written at most once per Eclipse installation.
	 * @return properties
	 */
	public static HashSet getWriteOncePropertyKeys() {
		return new HashSet(Arrays.asList(new String[] {PROP_ECLIPSE_PRODUCT, PROP_SPLASH_PATH, PROP_SPLASH_LOCATION, PROP_LAUNCHER_NAME, PROP_LAUNCHER_PATH}));
	}

	public static HashSet getListPropertyKeys() {
		return new HashSet(Arrays.asList(new String[] {PROP_FRAMEWORK_EXTENSIONS}));
	}

	/**
	 * Initialize a new property list for config.ini.
	 */
	public void setProperties(Properties properties) {
		// The caller's Properties object is changed and adopted without a copy.
		removeManagedProperties(properties);
		String oldLauncherName = configProperties.getProperty(PROP_LAUNCHER_NAME);
		String newLauncherName = properties.getProperty(PROP_LAUNCHER_NAME);
		if (newLauncherName != null && !newLauncherName.equals(oldLauncherName))
			exeIniDirty = true;
		// Fields set through a setter keep their value; they are replaced only when unset or still
		// equal to what config.ini held, and may become null.
		if (eclipseProduct == null || eclipseProduct.equals(configProperties.getProperty(PROP_ECLIPSE_PRODUCT))) {
			eclipseProduct = properties.getProperty(PROP_ECLIPSE_PRODUCT);
		}
		if (osgiSplashPath == null || osgiSplashPath.equals(configProperties.getProperty(PROP_SPLASH_PATH))) {
			osgiSplashPath = properties.getProperty(PROP_SPLASH_PATH);
		}
		if (osgiSplashLocation == null || osgiSplashLocation.equals(configProperties.getProperty(PROP_SPLASH_LOCATION))) {
			osgiSplashLocation = properties.getProperty(PROP_SPLASH_LOCATION);
		}
		if (launcherName == null || launcherName.equals(oldLauncherName)) {
			launcherName = newLauncherName;
		}
		if (launcherLocation == null || launcherLocation.getAbsolutePath().equals(configProperties.getProperty(PROP_LAUNCHER_PATH))) {
			String launcherPath = properties.getProperty(PROP_LAUNCHER_PATH);
			if (launcherPath != null) {
				launcherLocation = new File(launcherPath);
			}
		}
		configProperties = properties;
		configIniDirty = true;
	}

	/**
	 * Set the Eclipse product ID.
	 */
	public void setEclipseProduct(String id) {
		eclipseProduct = id;
		configIniDirty = true;
	}

	/**
	 * Set the location of the Eclipse splash path.
	 */
	public void setSplashPath(String path) {
		osgiSplashPath = path;
		configIniDirty = true;
	}

	/**
	 * Set the location of the Eclipse splash location.
	 */
	public void setSplashLocation(String path) {
		osgiSplashLocation = path;
		configIniDirty = true;
	}

	/**
	 * Adds an argument to the JVM argument list.
	 * @param arg The argument to add.
	 */
	public void addVMArg(String arg) {
		vmArgs.add(arg);
		exeIniDirty = true;
	}

	/**
	 * Removes an argument from the JVM argument list.
	 * @param arg The argument to remove.
	 */
	public void removeVMArg(String arg) {
		// Removes the first equal entry and sets exeIniDirty even when nothing was removed.
		vmArgs.remove(arg);
		exeIniDirty = true;
	}

	/**
	 * @return Returns an array of the currently installed JVM parameters.
	 */
	public String[] getVMArgs() {
		return (String[]) vmArgs.toArray(new String[vmArgs.size()]);
	}

	/**
	 * Return verbatim VM argument list.
	 * @return vm args
	 */
	public ArrayList getVMArgList() {
		// The live list is returned; changes through it do not set exeIniDirty.
		return vmArgs;
	}

	/**
	 * Set VM argument list.
	 * @param list vm args
	 */
	public void setVMArgList(ArrayList list) {
		assert (list != null);
		// The list is adopted, not copied.
		this.vmArgs = list;
		exeIniDirty = true;
	}

	/**
	 * Set the VM location.
	 * @param path vm path
	 */
	public void setVMLocation(String path) {
		vmLocation = path;
		exeIniDirty = true;
	}

	/**
	 * Return the VM location.
	 */
	public String getVMLocation() {
		return vmLocation;
	}

	/**
	 * Not supported.
	 */
	public void setInitialStartLevel() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the launcher name.
	 */
	public String getLauncherName() {
		return launcherName;
	}

	/**
	 * Set the launcher name.
	 */
	public void setLauncherName(String name) {
		launcherName = name;
		exeIniDirty = true;
	}

	/**
	 * Whether the launcher name is equal to default name- "eclipse"
	 */
	protected boolean isLauncherNameDefault()	{
		return DEFAULT_LAUNCHER_NAME.equals(launcherName);
	}

	/**
	 * Adds an argument to the program argument list.
	 * @param arg argument string
	 * @param value parameter value or <code>null</code> if none
	 */
	public void addProgramArgument(String arg, String value) {
		// Argument and value become two consecutive lines in the launcher ini.
		programArgs.add(arg);
		if (value != null) {
			programArgs.add(value);
		}
		exeIniDirty = true;
	}

	/**
	 * Removes an argument from the program argument list.
	 * @param argument argument string
	 * @param removeAssociatedValue
	 * <code>true</code> = next argument is also removed
	 */
	public void removeProgramArgument(String argument, boolean removeAssociatedValue) {
		// Removes the first equal argument and, when asked, the element right after it; a trailing
		// argument is removed alone. exeIniDirty is set only when found.
		boolean argumentFound = false;
		Iterator iter = programArgs.iterator();
		while (iter.hasNext()) {
			String toRemove = (String) iter.next();

			if (argumentFound && removeAssociatedValue) {
				iter.remove();
				return;
			}

			if (argument.equals(toRemove)) {
				iter.remove();
				exeIniDirty = true;
				if (!removeAssociatedValue) {
					return;
				}				
				argumentFound = true;
			}
		}
	}

	/**
	 * Gets current set of program arguments.
	 * @return Returns an array of the currently installed program arguments.
	 */
	public String[] getProgramArguments() {
		return (String[]) programArgs.toArray(new String[programArgs.size()]);
	}

	/**
	 * Return verbatim program argument list.
	 * @return program arguments
	 */
	public ArrayList getProgramArgumentList() {
		return programArgs;
	}

	/**
	 * Set new value of the program argument list.
	 * @param programArgs new value
	 */
	public void setProgramArgumentList(ArrayList programArgs) {
		assert (programArgs != null);
		this.programArgs = programArgs;
		exeIniDirty = true;
	}

	/**
	 * Set the default start level. This is the "osgi.bundles.defaultStartLevel" java property.
	 * @param defaultStartLevel the default start level
	 */
	public void setDefaultStartLevel(int defaultStartLevel) {
		this.defaultStartLevel = defaultStartLevel;
		configProperties.put(PROP_BUNDLES_STARTLEVEL, Integer.toString(defaultStartLevel));
		configIniDirty = true;
	}

	/**
	 * Return list of installed bundles.
	 */
	public BundleInfo[] getBundles() {
		return (BundleInfo[]) bundles.toArray(new BundleInfo[bundles.size()]);
	}

	/**
	 * Ids of the configured launcher library bundles (org.eclipse.equinox.launcher.ws.os.arch).
	 */
	public List findLauncherLibraryBundleIds() {
		List result = new ArrayList();
		for (Iterator iter = bundles.iterator(); iter.hasNext();) {
			String id = ((BundleInfo) iter.next()).getSymbolicName();
			if (id != null && id.startsWith(LAUNCHER_LIBRARY_PREFIX) && !result.contains(id))
				result.add(id);
		}
		return result;
	}

	/**
	 * The p2 data area named by eclipse.p2.data.area in config.ini, with @config.dir standing for
	 * the configuration location, or null when config.ini names none.
	 */
	public File getP2DataArea() {
		String area = configProperties.getProperty(PROP_P2_DATA_AREA);
		if (area == null)
			return null;
		if (area.startsWith(CONFIG_DIR))
			return new File(configurationLocation, area.substring(CONFIG_DIR.length()));
		if (area.startsWith(FILE_SCHEME))
			area = area.substring(FILE_SCHEME.length());
		return new File(area);
	}

	/**
	 * Checks that each bundle of osgi.bundles in config.ini is on disk.
	 * 
	 * @return OK, or a status of the given severity for each bundle not found
	 */
	public IStatus validateOsgiBundlesProperty(int severity, IProgressMonitor monitor) {
		String bundleList = configProperties.getProperty(PROP_BUNDLES);
		String[] osgiBundles = bundleList == null ? new String[0] : getArrayFromList(bundleList, ","); //$NON-NLS-1$
		org.eclipse.core.runtime.MultiStatus result = new org.eclipse.core.runtime.MultiStatus(Agent.PI_AGENT, 0, Messages.bind(Messages.ConfigurationEditor_Bundles_Not_Found, configurationLocation), null);
		for (int i = 0; i < osgiBundles.length; i++) {
			int index = osgiBundles[i].indexOf('@');
			String location = index >= 0 ? osgiBundles[i].substring(0, index) : osgiBundles[i];
			URL found = null;
			try {
				found = BundleSearch.searchForBundle(location, pluginFolder());
			} catch (MalformedURLException e) {
				// reported as not found
			}
			if (found == null)
				result.add(new Status(severity, Agent.PI_AGENT, 1, Messages.bind(Messages.ConfigurationEditor_Bundle_Not_Found, location), null));
		}
		return result.isOK() ? Status.OK_STATUS : result;
	}

	/**
	 * Runs the launcher of this Eclipse with -initialize, so that it sets up its configuration.
	 * 
	 * @return the exit code of the launcher, -1 when it could not be run
	 */
	public int doInitialize() {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { getLauncher(), "-initialize" }, null, launcherLocation); //$NON-NLS-1$
			process.getOutputStream().close();
			return process.waitFor();
		} catch (IOException e) {
			log.error(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return -1;
	}

	/**
	 * Initializes this Eclipse (see {@link #doInitialize()}); a failure gives a status of the given
	 * severity.
	 */
	public IStatus runInitialize(int severity, IProgressMonitor monitor) {
		int exitCode = doInitialize();
		if (exitCode == 0)
			return Status.OK_STATUS;
		return new Status(severity, Agent.PI_AGENT, 1, Messages.bind(Messages.ConfigurationEditor_Initialize_Failed, getLauncher(), Integer.valueOf(exitCode)), null);
	}

	/**
	 * Scans the sites of platform.xml again and adds the bundles found since.
	 */
	public void refreshPlatformConfiguration() {
		if (platformXml == null)
			return;
		platformXml.refresh();
		bundles.addAll(Arrays.asList(createBundleInfos(platformXml.getPluginPath())));
	}

	/**
	 * Return current change stamp for configuration.
	 */
	public long getChangeStamp() {
		return platformXml.getChangeStamp();
	}

	/**
	 * Add a feature to the configuration. The feature's site is created
	 * with a USER-INCLUDE policy if it is not configured yet.
	 *
	 * @param featureName name of feature
	 * @param version version of feature
	 * @param featureLocation location of feature
	 * @param pluginId ID of main plugin
	 * @param pluginVersion version of main plugin
	 * @param primary whether feature is primary
	 * @param application specified application, may be <code>null</code>
	 */
	public void addFeature(String featureName, String version, String featureLocation, String pluginId, String pluginVersion, boolean primary, String application) {

		if (featureLocation == null)
			return;
		// Example: "file:/opt/e/features/f_1.0/" gives site "file:/opt/e/" and relative path
		// "features/f_1.0/".
		String site = splitPath(featureLocation, FEATURES, true);
		String relativePath = splitPath(featureLocation, FEATURES, false);
		if (site == null || relativePath == null)
			return;

		IPlatformConfiguration.IFeatureEntry toAdd = platformXml.createFeatureEntry(featureName, version, pluginId, pluginVersion, primary, application, null);
		((FeatureEntry) toAdd).setURL(relativePath);

		// use feature site.
		getSiteEntry(site);
		platformXml.configureFeatureEntry(toAdd);
		platformXmlDirty = true;
	}

	/**
	 * Remove a feature from the configuration.
	 * @param featureName feature name
	 * @param version version of featureVersion
	 * @param location location of feature
	 */
	public void removeFeature(String featureName, String version, String location) {
		if (location == null)
			return;
		URL featureLocation;
		try {
			featureLocation = new URL(location);
		} catch (MalformedURLException e) {
			return;
		}
		// A location equal to the install location is identified by platform:/base/.
		if (installLocation.equals(new File(featureLocation.getFile()))) {
			try {
				featureLocation = new URL(PLATFORM_BASE);
			} catch (MalformedURLException e) {
				//never happens
			}
		}
		IPlatformConfiguration.IFeatureEntry toRemove = platformXml.createFeatureEntry(featureName, version, null, false, null, new URL[] {featureLocation});
		platformXml.unconfigureFeatureEntry(toRemove);
		platformXmlDirty = true;
	}

	/**
	 * @return Returns an array of the currently installed features.
	 */
	public FeatureInfo[] getFeatures() {
		IPlatformConfiguration.ISiteEntry[] siteEntries = platformXml.getConfiguredSites();
		List result = new ArrayList();
		for (int i = 0; i < siteEntries.length; i++) {
			SiteEntry siteEntry = (SiteEntry) siteEntries[i];
			URL siteUrl = siteEntry.getResolvedURL();
			FeatureEntry[] featureEntries = siteEntry.getFeatureEntries();
			for (int j = 0; j < featureEntries.length; j++) {
				FeatureEntry featureEntry = featureEntries[j];
				FeatureInfo info = new FeatureInfo();
				info.setSymbolicName(featureEntry.getFeatureIdentifier());
				info.setVersion(featureEntry.getFeatureVersion());
				try {
					// The feature URL is relative to the site's resolved URL; on failure the
					// location stays unset.
					URL location = new URL(siteUrl, featureEntry.getURL().toString());
					info.setLocation(location.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				info.setPluginId(featureEntry.getFeaturePluginIdentifier());
				info.setPluginVersion(featureEntry.getFeaturePluginVersion());
				info.setPrimary(featureEntry.canBePrimary());
				info.setApplication(featureEntry.getApplication());
				result.add(info);
			}
		}
		return (FeatureInfo[]) result.toArray(new FeatureInfo[result.size()]);
	}

	public Version findFeatureVersion(String id) {
		IPlatformConfiguration.IFeatureEntry entry = platformXml.findConfiguredFeatureEntry(id);
		return entry == null ? null : new Version(entry.getFeatureVersion());
	}

	public String findBundleLocation(String id) {
		for (Iterator iter = bundles.iterator(); iter.hasNext();) {
			BundleInfo entry = (BundleInfo) iter.next();
			if (entry.getSymbolicName().equals(id)) {
				return entry.getLocation();
			}
		}
		return null;
	}

	/**
	 * Return the part of a path before or starting at the given segment.
	 * @param path The path to split
	 * @param segment The segment to use as the partition between the prefix and suffix
	 * @param before if true, the start of the string up to and including the '/' before
	 *  the segment; otherwise from the segment to the end
	 */
	private static String splitPath(String path, String segment, boolean before) {
		String search = '/' + segment + '/';
		// lastIndexOf uses the last "/plugins/"; +1 points past the leading '/', and 0 means not
		// found. Example: "file:/a/plugins/b/plugins/x.jar" splits into "file:/a/plugins/b/" and
		// "plugins/x.jar".
		int i = path.lastIndexOf(search) + 1;
		if (i == 0) {
			// search string not found; report and do something sensible
			log.error(Messages.ConfigurationEditor_Did_Not_Find, search, path);
			return null;
		}
		if (before)
			return path.substring(0, i);
		return path.substring(i);
	}

	private static List getListFromString(String value, int num) {
		String[] elements = getArrayFromList(value, ","); //$NON-NLS-1$
		// The element count must be a multiple of num, otherwise an AssertionError is thrown;
		// every num elements are joined with spaces and the result sorted.
		if (elements.length % num != 0) {
			throw new AssertionError("expected multiple of " + num + " elements: " + value); //$NON-NLS-1$ //$NON-NLS-2$
		}
		List result = new ArrayList(elements.length / num);
		for (int i = 0; i < elements.length;) {
			String element = elements[i++];
			for (int j = 1; j < num; j++) {
				element += ' ' + elements[i++];
			}
			result.add(element);
		}
		Collections.sort(result);
		return result;
	}

	private static void appendList(StringBuffer sb, String name, List value) {
		if (name != null) {
			sb.append(name).append(':').append('\n');
		}
		for (Iterator i = value.iterator(); i.hasNext();) {
			sb.append(' ').append(i.next()).append('\n');
		}
	}
}
