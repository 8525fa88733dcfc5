/*
 * Enrolls LUM licenses that ship inside installed bundles into a node-locked license file when the
 * workbench starts. earlyStartup resolves a home directory, makes sure the node-lock file exists,
 * and asks the provisioning agent for the running profile. For each matching IU, it copies the
 * resource named by the IU's lumLicFile property into a temporary file and records that file in
 * the shared static configFiles map, keyed by IU id. Each recorded file then goes to enroll.
 * enroll skips lines already present and writes plain licenses directly. For try-and-buy licenses,
 * it either reuses a trial line kept in a .per file beside the node-lock file or creates a new one
 * through the LUM client in a staging file.
 */
package com.ibm.cic.licensing.common.p2.lum.touchpoint.alternative;

import com.ibm.LUMClient.LicenseTransaction;
import com.ibm.LUMClient.LumClient;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.lum.enroll.LicData;
import com.ibm.cic.licensing.lum.enroll.LicReader;
import com.ibm.cic.licensing.lum.enroll.LicWriter;
import com.ibm.cic.licensing.lum.enroll.NodelockData;
import com.ibm.cic.licensing.lum.enroll.NodelockReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.ui.IStartup;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class P2LumTouchpoint implements IStartup {
	
	/**
	 * Filled only by scanFromCurrentProfile and never cleared. Because it is keyed by IU id, a
	 * repeated id replaces the earlier file.
	 */
	private static Map<String, File> configFiles = new HashMap<>();
	
	@Override
	public void earlyStartup() {
		Logger.debug("P2LumTouchpointActivator activated");
		try {
			String existingP2HomeDir = getP2HomeDir();
			Logger.debug("existingP2HomeDir: " + existingP2HomeDir);
			IPath nodelockedP2Path = LicUserUtils.getRuntimeLumNodeLockFile(existingP2HomeDir);
			Logger.debug("NodeLocked File: " + nodelockedP2Path);
			File nodelockedP2File = nodelockedP2Path.toFile();

			// The file is created up front so that the canWrite check and the line comparisons in
			// enroll have a file to read; createNewFile throws if its directory could not be made,
			// and the catch at the end handles that.
			if (!nodelockedP2File.exists()) {
				Logger.debug("Nodelocked file does not exist");
				File parentDir = nodelockedP2File.getParentFile();
				if (parentDir != null) {
					Logger.debug("Creating parent directories for Nodelocked file");
					parentDir.mkdirs();
				}
				nodelockedP2File.createNewFile();
				Logger.debug("Nodelocked file created");
			}
			
			// Null before the activator has started or after it has stopped; the scan needs it to
			// look up the agent service and the bundles.
			BundleContext context = Activator.getContext();
			if (context == null) {
				Logger.error("BundleContext is null");
				return;
			}
			Logger.debug("Got BundleContext: " + context.getBundle().getSymbolicName());

			ServiceReference<IProvisioningAgent> agentRef = context.getServiceReference(IProvisioningAgent.class);
			if (agentRef == null) {
				Logger.error("Provisioning agent not available");
				return;
			}

			// The reference is released in finally, so it is ungotten even when the scan throws.
			IProvisioningAgent agent = context.getService(agentRef);
			try {
				scanFromCurrentProfile(context, agent);
			} finally {
				context.ungetService(agentRef);
			}

			if (configFiles.isEmpty()) {
				Logger.error("ArtifactLIC location does not exist");
				return;
			}
			
			// HashMap order is unspecified, so which file this names is arbitrary; it appears only
			// in the warning below.
			File lumLicFilePath = configFiles.entrySet().stream().findFirst().get().getValue();
			// Only the node-lock file's writability is checked. Each extracted file is then
			// enrolled in turn, and enroll's return codes are not examined here.
			if (nodelockedP2File.canWrite()) {
				configFiles.entrySet().forEach(entry -> enroll(
						entry.getValue().getAbsolutePath(),
						nodelockedP2File.getAbsolutePath()));
			} else {
				Logger.log(IStatus.WARNING, "No permission to write into Nodelocked file. LUM license will not be installed.\n\t"
						+ "LUM File: " + lumLicFilePath.getAbsolutePath() + "\n\t"
						+ "NodeLocked File: " + nodelockedP2File.getAbsolutePath());
			}
		} catch (Exception e) {
			// Catches every exception, so nothing propagates out of startup; the concatenation
			// logs only the exception's toString, with no stack trace.
			Logger.log(IStatus.ERROR, "Error during earlyStartup execution." + e);
		}
	}
	
	// Scan all IUs from the current profile and extract the file named by the lumLicFile property of LUM IUs.
	private void scanFromCurrentProfile(BundleContext context, IProvisioningAgent agent) {
		IProfileRegistry profileRegistry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
		if (profileRegistry == null) {
			Logger.error("Profile registry not available.");
			return;
		}
	
		// "_SELF_" asks the registry for the profile of the running installation.
		IProfile profile = profileRegistry.getProfile("_SELF_");
	
		if (profile == null) {
			Logger.error("Current profile not found.");
			return;
		}
	
		Logger.debug("Scanning IUs from current profile: " + profile.getProfileId());
	
		// With a null monitor, ALL_UNITS returns every installed unit; the id filter below narrows
		// them.
		IQueryResult<IInstallableUnit> result = profile.query(QueryUtil.ALL_UNITS, null);
		int matchCount = 0;
	
		for (IInstallableUnit iu : result) {
			String id = iu.getId();
	
			// Keeps only ids that start with the checked prefix and also contain the segment
			// ".lum."; other units are skipped without reading their properties.
			if (!id.startsWith("com.ibm") || !id.contains(".lum.")) {
				continue;
			}
	
			String lumLicFile = iu.getProperty("lumLicFile");
	
			if (lumLicFile != null) {
				Logger.debug("Found LUM IU with lumLicFile: " + id + " -> " + lumLicFile);
	
				// The IU id is used as a bundle symbolic name, so an IU with no matching installed
				// bundle yields null, which extractFileFromBundle logs before skipping the IU.
				Bundle bundle = findBundle(context, id);
				File extracted = extractFileFromBundle(bundle, lumLicFile, id);
	
				if (extracted != null) {
					configFiles.put(id, extracted);
					Logger.debug("Extracted to: " + extracted.getAbsolutePath());
					matchCount++;
				}
			}
		}
	
		if (matchCount == 0) {
			Logger.debug("No matching LUM IUs found in current profile.");
		}
	}
	
	/**
	 * Scans all installed bundles and returns the first whose symbolic name matches, or null if
	 * none does; when several versions share the name, getBundles order decides which one is
	 * returned.
	 */
	private Bundle findBundle(BundleContext context, String symbolicName) {
		for (Bundle bundle : context.getBundles()) {
			if (symbolicName.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		return null;
	}
	
	private File extractFileFromBundle(Bundle bundle, String path, String id) {
		if (bundle == null) {
			Logger.error("Bundle not found for IU: " + id);
			return null;
		}
	
		try {
			// getEntry looks inside the bundle itself, and getResource searches through class
			// loading; orElse evaluates its argument eagerly, so both lookups run on every call.
			URL fileUrl = Optional.ofNullable(bundle.getEntry(path))
					.orElse(bundle.getResource(path));
	
			if (fileUrl == null) {
				Logger.error("File " + path + " not found in bundle: " + id);
				return null;
			}
	
			// Dots in the id become underscores in the prefix, so id a.b.c gives config_a_b_c plus
			// generated digits and .txt; the copy is deleted when the JVM exits.
			File tempFile = File.createTempFile("config_" + id.replace('.', '_'), ".txt");
			tempFile.deleteOnExit();
	
			try (InputStream is = fileUrl.openStream();
					FileOutputStream os = new FileOutputStream(tempFile)) {
				// Copies the whole resource, and both streams close when the block ends, even on
				// failure.
				is.transferTo(os);
			}
	
			return tempFile;
		} catch (Exception e) {
			Logger.error("Failed to extract " + path + " from bundle: " + id);
			return null;
		}
	}
	
	public static Map<String, File> getConfigFiles() {
		// Returns a copy, so callers cannot change the shared map, although the File values are
		// shared.
		return new HashMap<>(configFiles);
	}
	
	public static File getConfigFile(String bundleId) {
		return configFiles.get(bundleId);
	}



	/**
	 * A stored trial line is accepted only if it is non-empty and starts with the license's vendor
	 * id.
	 */
	private static boolean isValidNodeLockLine(String trialline, LicData licdata) {
		if (trialline == null || trialline.length() <= 0) {
			return false;
		}
		return trialline.startsWith(licdata.getVendorID());
	}

	/**
	 * Appends the license's comment line and then the trial line to the end of the node-lock file,
	 * in that order.
	 */
	private static void doCopyTrialLineToNodelockFile(String trialLine, LicData licdata, String nodelockFilePath) {
		LicWriter.append(nodelockFilePath, licdata.toCommentLine());
		LicWriter.append(nodelockFilePath, trialLine);
	}

	/**
	 * Reads the .per properties file beside the node-lock file, using the key
	 * productID_productVersion (product 5 version 1.0 gives key 5_1.0). Returns null when the file
	 * or key is missing or reading fails.
	 */
	private static String getAlreadyInstalledTrailLine(String productID, String productVersion, String nodelockFilePath) {
		Logger.debug("Checking is already installed ...." + productID + "_" + productVersion);
		if (nodelockFilePath == null) {
			Logger.error("NodelockFilePath is null");
			return null;
		}
		File nodelookFile = new File(nodelockFilePath);
		File parentDir = nodelookFile.getParentFile();
		if (parentDir != null) {
			File perFile = new File(parentDir, ".per");
			if (perFile.exists()) {
				Properties props = new Properties();
				try {
					props.load(new FileReader(perFile));
					String trialLine = (String) props.get(productID + "_" + productVersion);
					if (trialLine == null) {
						Logger.debug("Not already installed.");
					} else {
						Logger.debug("Already installed...." + trialLine);
					}
					return trialLine;
				} catch (IOException e) {
					Logger.error(e);
				}
			}
		} else {
			Logger.error("Parent dir does not exist for :" + nodelockFilePath);
		}
		return null;
	}

	/**
	 * Loads the existing .per properties, adds or replaces the productID_productVersion entry and
	 * rewrites the whole file, so other products' entries survive; I/O errors are logged and not
	 * rethrown.
	 */
	private static void setAlreadyInstalledTrialLine(String productID, String productVersion, String nodelockFilePath, String trialLine) {
		Logger.debug("Storing trial license info for :" + productID + "_" + productVersion + "\n" + trialLine);
		File perFile = null;
		File nodelookFile = new File(nodelockFilePath);
		File parentDir = nodelookFile.getParentFile();
		if (parentDir != null) {
			try {
				perFile = new File(parentDir, ".per");
				// Created empty on first use so the load below has a file to read.
				if (!perFile.exists()) {
					perFile.createNewFile();
				}
				Properties props = new Properties();
				FileReader perFileReader = new FileReader(perFile);
				props.load(perFileReader);
				perFileReader.close();

				props.setProperty(productID + "_" + productVersion, trialLine);
				FileOutputStream perFileOut = new FileOutputStream(perFile);
				props.store(perFileOut, "Adding new property: " + productID + "_" + productVersion);
				perFileOut.close();
			} catch (IOException e) {
				Logger.error(e);
			}
		} else {
			Logger.error("Parent dir does not exist for " + nodelockFilePath);
		}
	}

	/**
	 * The steps run in this order: exact line already present, direct insert of a non-trial
	 * license, reuse of a stored trial line, and finally a new trial through the LUM client.
	 * Returns 0 on success or when nothing needs writing, and -1 when a LUM client step fails.
	 */
	public static int enroll(String inputLUMFileStr, String nodelockFileStr) {
		Logger.debug("Enrolling license,\n\tinputLUM File   :" + inputLUMFileStr + "\n\tnodeLocked File :" + nodelockFileStr);
		// Parse input LUM file
		LicData licdata = LicReader.getLicData(inputLUMFileStr);
		String productID = licdata.getProductId();
		String productVersion = licdata.getProductVersion();
		boolean isTryBuy = licdata.isTryAndBuy();
		// dupCheck
		if (dupCheck(licdata, nodelockFileStr)) {
			return 0;
		}
		// normal mode install
		if (!isTryBuy) {
			Logger.debug("Not a tryBuy license");
			// Non-trial licenses are inserted at the top of the node-lock file without involving
			// the LUM client.
			LicWriter.topInsert(nodelockFileStr, licdata);
			Logger.debug("Enrolled successfully.");
			return 0;
		} else {
			Logger.debug("Its a tryBuy license");
		}

		// check if already installed
		String trialline = getAlreadyInstalledTrailLine(productID, productVersion, nodelockFileStr);
		// A stored line is reused instead of asking the client for a new trial; it is appended
		// only if the node-lock file does not already contain that exact line.
		if (trialline != null && isValidNodeLockLine(trialline, licdata)) {
			// already installed trial lic
			if (isTrialAlreadyEnrolled(trialline, nodelockFileStr)) {
				return 0;
			}
			doCopyTrialLineToNodelockFile(trialline, licdata, nodelockFileStr);
			return 0;
		}

		// Try&buy mode install
		long sessssion = Calendar.getInstance().getTimeInMillis();
		// Suffixing the path with the current millisecond count keeps each attempt's staging file
		// apart from the real node-lock file; every failure path below removes it.
		File nodelockStageFile = new File(nodelockFileStr + "_" + sessssion);
		String nodelockStageFileStr = nodelockStageFile.getAbsolutePath();
		Logger.debug("Install license into stage file " + nodelockStageFileStr);
		String vendorID = licdata.getVendorID();
		int option = 1;
		// productID must be numeric; otherwise NumberFormatException escapes enroll, reaches
		// earlyStartup's catch and stops the remaining enrollments.
		int lumProductID = Integer.parseInt(productID);
		long status = 0;

		LumClient client = LumClient.getLumClient();
		// Directs the client to the staging file for this vendor; the trial line is later read
		// back from that file.
		status = client.setOption(vendorID, option, nodelockStageFileStr);
		if (status != 0) {
			Logger.error("LUM Error while setting client option. " + client.getErrMsg(status));
			Utils.removeFile(nodelockStageFileStr);
			return -1;
		}
		Logger.debug("LUM Client option set successful.");

		LicenseTransaction Lic = client.initSession(vendorID);
		status = Lic.getServerStatus();
		if (status != 0) {
			Logger.error("LUM Error while initializing License Use Management. " + client.getErrMsg(status));
			Utils.removeFile(nodelockStageFileStr);
			return -1;
		}
		Logger.debug("LUM Client initialization successful.");

		try {
			Calendar rightNow = Calendar.getInstance();
			// Start date in whole seconds since the epoch; for example, 1,500 ms truncates to 1.
			long startDate = rightNow.getTime().getTime() / 1000;
			LicWriter.append(nodelockStageFileStr, licdata.toCommentLine());
			client.setUseOpenTargetTryAndBuy(true);
			status = client.addTryBuy(lumProductID, productVersion, inputLUMFileStr, startDate);
			Logger.debug("LUM trial license enrolled successfully into stage file.");
		} catch (Exception ex) {
			Logger.error(ex);
			Utils.removeFile(nodelockStageFileStr);
			return -1;
		}
		if (status != 0) {
			Logger.error("Error while installing the tryAndBuy license. " + client.getErrMsg(status));
			Utils.removeFile(nodelockStageFileStr);
			return -1;
		}

		// copy trial only line to file
		NodelockData nldata = NodelockReader.getNodelockData(nodelockStageFileStr);
		// Only the first entry read from the staging file is taken as the trial line; it is copied
		// to the real node-lock file and stored in .per, so later runs reuse it.
		NodelockData.NodelockEntry nlentry = (NodelockData.NodelockEntry) nldata.getContent().get(0);
		String lineToRecord = nlentry.getNodelockline();
		doCopyTrialLineToNodelockFile(lineToRecord, licdata, nodelockFileStr);
		Logger.debug("Enrollment of trail license successful.");
		setAlreadyInstalledTrialLine(productID, productVersion, nodelockFileStr, lineToRecord);
		Utils.removeFile(nodelockStageFileStr);
		return 0;
	}

	private static boolean isTrialAlreadyEnrolled(String trialline, String nodelockFilePath) {
		// Compares whole lines exactly; an unreadable file gives no lines, which counts as not
		// enrolled.
		List<String> lines = readFile(nodelockFilePath);
		for (String line : lines) {
			if (trialline.equals(line)) {
				Logger.debug("Trial Already Enrolled");
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the license's full node-lock line and reports true if the file already holds that
	 * exact line, in which case enroll writes nothing.
	 */
	private static boolean dupCheck(LicData data, String nodelockFilePath) {
		String nl = data.toNodeLockLine();
		List<String> lines = readFile(nodelockFilePath);
		for (String line : lines) {
			if (nl.equals(line)) {
				return true;
			}
		}
		Logger.debug("dup not found");
		return false;
	}

	/**
	 * Returns an empty list on IOException, so callers treat an unreadable file as having no
	 * lines.
	 */
	private static List<String> readFile(String filePath) {
		List<String> content = new ArrayList<String>();
		try {
			content = Files.readAllLines(Paths.get(filePath));
		} catch (IOException e) {
			System.err.println("File not Found");
		}
		return content;
	}

	/**
	 * Tries in order: the install.lic.p2.home system property, returned even if the directory is
	 * missing; ALLUSERSPROFILE on Windows or /var elsewhere, if it exists and is writable;
	 * user.home/var off Windows; APPDATA, or HOME/var; and finally an empty string.
	 */
	private String getP2HomeDir() {
		String p2HomeFromSysProp = System.getProperty("install.lic.p2.home");
		if (p2HomeFromSysProp != null) {
			Logger.debug("Found system property 'install.lic.p2.home'");
			File dir = new File(p2HomeFromSysProp);
			if (dir.isDirectory()) {
				Logger.debug("Directory exists. Using as p2 home dir.");
			} else {
				Logger.log(IStatus.WARNING, "Directory does not exist. Ensure it is created before startup.");
			}
			return dir.getAbsolutePath(); // still return even if missing
		}

		// Any OS string containing "win" once lowercased, such as win32, counts as Windows.
		boolean isWindows = Platform.getOS().toLowerCase().contains("win");
		Map<String, String> env = System.getenv();

		String fallbackDir = null;

		if (isWindows) {
			Logger.debug("OS is Windows");
			// A default of null makes getOrDefault behave like get.
			fallbackDir = env.getOrDefault("ALLUSERSPROFILE", null);
			if (fallbackDir != null) {
				Logger.debug("Found ALLUSERSPROFILE=" + fallbackDir);
			}
		} else {
			Logger.debug("OS is Linux/Unix");
			// If /var is missing or not writable, the home-based paths below are used instead.
			fallbackDir = "/var";
		}

		if (fallbackDir != null) {
			File dir = new File(fallbackDir);
			if (dir.exists()) {
				if (dir.canWrite()) {
					Logger.debug("Fallback dir is writable");
					Logger.debug("License policy data Location=" + dir.getAbsolutePath());
					return dir.getAbsolutePath();
				}
				Logger.debug("Fallback dir is not writable");
			} else {
				Logger.debug("Fallback dir does not exist");
			}
		}

		// On Linux/Unix, fallback to user.home/var
		if (!isWindows) {
			String userHome = System.getProperty("user.home");
			if (userHome != null) {
				// Returned without checking that the directory exists or can be written.
				String userVarPath = userHome + "/var";
				Logger.debug("Fallback to user.home/var: " + userVarPath);
				return userVarPath;
			}
		}

		// Final fallback: OS-specific home envs
		String envKey = isWindows ? "APPDATA" : "HOME";
		String envPath = env.get(envKey);
		if (envPath != null) {
			String resolvedPath = isWindows ? envPath : envPath + "/var";
			Logger.debug("Using fallback env var " + envKey + " = " + resolvedPath);
			Logger.debug("License policy data Location=" + resolvedPath);
			return resolvedPath;
		}

		Logger.log(IStatus.WARNING, "Unable to determine a valid p2 home directory.");
		// The empty string goes to the node-lock path helper unchanged.
		return "";
	}
}
