package com.ibm.cic.agent.oac;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

@SuppressWarnings("deprecation")
public abstract class AbstractIMOAC implements ISelectionExpression {
	
	private static final String AGENT_OFFERING_ID = "com.ibm.cic.agent"; //$NON-NLS-1$

	private static final String OS400 = "os400"; //$NON-NLS-1$

	private static final String Z_OS = "z/OS"; //$NON-NLS-1$
	
	private static final String IM_OAC_EXECUTED = "im.oac.executed"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.ISelectionExpression#evaluate(com.ibm.cic.common.core.model.ISelectionExpression.EvaluationContext)
	 */
	public IStatus evaluate(ISelectionExpression.EvaluationContext context) {
		if (!(context instanceof IAdaptable)) {
			return Status.OK_STATUS; // OAC is only for IAdaptable
		}
		IAdaptable adaptable = (IAdaptable)context;

		if (isCheckingPrerequisites(adaptable)) {
			return Status.OK_STATUS; // OAC is only if we are actually going to install
		}
		
		Object adapter = adaptable.getAdapter(IOffering.class);
		if (!(adapter instanceof IOffering)) {
			return Status.OK_STATUS; // OAC is only for IOffering
		}
		IOffering off = (IOffering)adapter;
		if (!AGENT_OFFERING_ID.equals(off.getIdentity().getId())) {
			return Status.OK_STATUS; // only for the agents
		}
		String offeringVersion = off.getVersion().toString();
		return doOAC(offeringVersion); 
	}
		
	/**
	 * Returns the first non-OK status; a test status hides any end-of-life result, since
	 * end-of-life is only checked when the test status is OK.
	 */
	protected IStatus doOAC(String offeringVersion) {
		
		// test status takes precedence over end-of-life
		IStatus status = checkForOACTestStatus(offeringVersion); 
		if (!status.isOK()) {
			return status; 
		}
		
		status = checkForEndOfLife(); 
		if (!status.isOK()) {
			return status;
		}
		
		return Status.OK_STATUS;
	}

	/**
	 * Any Throwable counts as "not checking", so the OAC still runs when Agent classes cannot be
	 * loaded.
	 */
	private boolean isCheckingPrerequisites(IAdaptable adaptable) {
		try {
			Object adapter = adaptable.getAdapter(Agent.class);
			if (!(adapter instanceof Agent)) {
				return false;
			}
			Agent agent = (Agent)adapter;
			return agent.isCheckingPrerequisites();
		} catch (Throwable  t) {
			return false; // in case we are not in SDK
		}
	}
	
	
	/**
	 * Maps the detected OS to the last IM version that supports it; the first branch that matches
	 * wins, so an OS must stay in only one group.
	 */
	private IStatus checkForEndOfLife() {
		
		// EOL checks are disabled
		if (suppressUnsupportedPlatformCheck()) {
			// The suppression is logged as a warning so the bypass shows up in logs and console
			// even though OK is returned.
			logStatus(createBaseStatus(IStatus.WARNING, 
					new StringBuilder(SUPPRESS_UNSUPPORTED_PLATFORM_CHECK)
					.append("=true").toString())); //$NON-NLS-1$
			return Status.OK_STATUS;
		}
		
		String endOfLifeIMVersion = null;

		// One-element array so getEndOfLifeTestVersion can set this flag as well as return the
		// version.
		final boolean[] upgradedOsIsSupported = {true};
		String testVersion = getEndOfLifeTestVersion(upgradedOsIsSupported);
		// A test version overrides every real OS check below.
		if (testVersion != null) {
			endOfLifeIMVersion = testVersion;
		} else if (isWindows2000()) {
			endOfLifeIMVersion = "1.5.1"; //$NON-NLS-1$
		}
		else if (isSLES(9)) {
			endOfLifeIMVersion = "1.7"; //$NON-NLS-1$
		}
		else if (isHpuxParisc()) {
			endOfLifeIMVersion = "1.7.2"; //$NON-NLS-1$
			upgradedOsIsSupported[0] = false;
		}
		else if (isLinuxItaniumK1()) {
			endOfLifeIMVersion = "1.8"; //$NON-NLS-1$
			upgradedOsIsSupported[0] = false;
		}
		else if (isRedHat("4")  //$NON-NLS-1$ 
				|| isAix5x() 
				|| isOS400V6R1() 
				|| isSolaris(8)
				|| isUbuntu("8.04")  //$NON-NLS-1$ 
				|| isZOS("01.10.00")
				|| isSolaris(9)
				) {
			endOfLifeIMVersion = "1.8"; //$NON-NLS-1$
		} 
		else if (isUbuntu("10.04")  //$NON-NLS-1$ 
				|| isWindowsXP()
				|| isWindowsServer2003()
				|| isWindowsVista()
				|| isZOS("01.11.00") //$NON-NLS-1$
				|| isZOS("01.12.00") //$NON-NLS-1$ 
				|| isZOS("01.13.00")) { //$NON-NLS-1$ 
			endOfLifeIMVersion = "1.9"; //$NON-NLS-1$
		} 
		else if (isRedHat("5") //$NON-NLS-1$ 
				|| isRedHat("6") //$NON-NLS-1$ 
				|| isSLES(11) //$NON-NLS-1$
				|| isSLES(12) //$NON-NLS-1$
				|| isUbuntu("12.04") //$NON-NLS-1$ 
				|| isUbuntu("14.04") //$NON-NLS-1$ 
				|| isWindows7() //$NON-NLS-1$ 
				|| isWindows8() //$NON-NLS-1$ 
				|| isWindowsServer2008()
				|| isWindowsServer2012()
				|| isMacOS("10") //$NON-NLS-1$ 
				|| isMacOS("11")) { //$NON-NLS-1$ 
			endOfLifeIMVersion = "1.10"; //$NON-NLS-1$
		}

		
		// if no EOL then we are cool
		if (null == endOfLifeIMVersion) {
			return Status.OK_STATUS;
		}
		// because IM may be back-level that the current OS is supported
		// an alternate error message is required to point out that IM should be upgraded.
		if (upgradedOsIsSupported[0] == true && !runningImVersionIsOlder(endOfLifeIMVersion)) {
			return createStatus(Messages.IMOAC_alternateEndOfLifeError, Messages.IMOAC_alternateEndOfLifeError$uid, Messages.IMOAC_alternateEndOfLifeError$explanation,
					Messages.IMOAC_alternateEndOfLifeError$useraction, getOsName(), getOsVersion(), getOsArch());
		}
		return createStatus(Messages.IMOAC_endOfLifeError, Messages.IMOAC_endOfLifeError$uid, Messages.IMOAC_endOfLifeError$explanation,
				Messages.IMOAC_endOfLifeError$useraction, endOfLifeIMVersion, getOsName(), getOsVersion(), getOsArch());

	}

	/**
	 * Needs a dot after the major number so "10" matches "10.9" but not "100.1".
	 */
	private boolean isMacOS(String version) {
		if ("macosx".equals(Platform.getOS()) //$NON-NLS-1$
				&& getOsVersion().startsWith(new StringBuilder(version).append(".").toString())) {  //$NON-NLS-1$
			return true;
		}
		return false;		
	}

	private boolean isLinuxItaniumK1() {
		if ("linux".equals(Platform.getOS()) //$NON-NLS-1$
				&& "ia64".equals(Platform.getOSArch())) { //$NON-NLS-1$
			return true;
		}
		return false;		
	}

	private boolean isHpuxParisc() {
		if ("hpux".equals(Platform.getOS()) //$NON-NLS-1$
				&& "PA_RISC".equals(Platform.getOSArch())) { //$NON-NLS-1$
			return true;
		}
		return false;		
	}

	/**
	 * Reads only the first line of /etc/redhat-release. A missing or unreadable file, or a line
	 * without "release N", gives false.
	 */
	private boolean isRedHat(String version) {
		if (!"linux".equals(Platform.getOS())) //$NON-NLS-1$
			return false;
		
		File etcRedHatRelease = new File("/etc/redhat-release"); //$NON-NLS-1$
		FileInputStream stream;
		try {
			stream = new FileInputStream(etcRedHatRelease);
		} catch (IOException e) {
			return false;
		}
		
		InputStreamReader reader;
		try {
			reader = new InputStreamReader(stream, "US-ASCII"); //$NON-NLS-1$
		} catch (IOException e) {
			try {
				stream.close();
			} catch (IOException e1) {
				// tried
			}
			return false;
		}
		
		BufferedReader input = new BufferedReader(reader);
		String line;
		try {
			line = input.readLine();
		} catch (IOException e) {
			return false;
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				return false;
			}
		}
		if (line == null) {
			return false;
		}
		// CentOS
		//		CentOS Linux release 6.4 (Final)
		// RHEL
		//		Red Hat Enterprise Linux Server release 6.6 (Santiago)
		Pattern p = Pattern.compile("(.+?)\\s+release\\s+(\\d+).*"); //$NON-NLS-1$
		Matcher m = p.matcher(line);
		if (!m.matches()) {
			return false;
		}
		// Set before the comparison, so even a non-matching Red Hat version replaces the cached OS
		// name and version.
		osName = m.group(1);
		osVersion = m.group(2);
		return getOsVersion().equals(version);
	}

	/**
	 * Expects DISTRIB_ID on the first line and DISTRIB_RELEASE on the second; any other order
	 * gives false.
	 */
	private boolean isUbuntu(String version) {
		if (!"linux".equals(Platform.getOS())) //$NON-NLS-1$
			return false;
		
		File etcLSBRelease = new File("/etc/lsb-release"); //$NON-NLS-1$
		FileInputStream stream;
		try {
			stream = new FileInputStream(etcLSBRelease);
		} catch (IOException e1) {
			return false;
		}
		
		InputStreamReader reader;
		try {
			reader = new InputStreamReader(stream, "US-ASCII"); //$NON-NLS-1$
		} catch (IOException e1) {
			try {
				stream.close();
			} catch (IOException e) {
				// tried
			}
			return false;
		}
		
		BufferedReader input = new BufferedReader(reader);
		String osLine;
		String versionLine;
		try {
			osLine = input.readLine();
			versionLine = input.readLine();
		} catch (IOException e1) {
			return false;
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				return false;
			}
		}
		if (osLine == null || versionLine == null) {
			return false;
		}
		// With matches(), the lazy group still has to reach the end of the line, so it takes the
		// whole value.
		Pattern p1 = Pattern.compile("DISTRIB_ID=(.+?)");                //$NON-NLS-1$
		Matcher m1 = p1.matcher(osLine);
		if (!m1.matches()) {
			return false;
		}
		// Cached values change here even if the result is false, for example on a non-Ubuntu
		// distro.
		osName = m1.group(1);
		Pattern p2 = Pattern.compile("DISTRIB_RELEASE=(.+?)");           //$NON-NLS-1$
		Matcher m2 = p2.matcher(versionLine);
		if (!m2.matches()) {
			return false;
		}
		osVersion = m2.group(1);
		if (getOsName().equals("Ubuntu") && getOsVersion().equals(version)) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	private boolean isAix5x() {
		if (!"aix".equals(Platform.getOS())) //$NON-NLS-1$
			return false;
		
		return getOsVersion().startsWith("5."); //$NON-NLS-1$
	}

	private boolean isOS400V6R1() {
		if (!OS400.equals(Platform.getOS())) //$NON-NLS-1$
			return false;
		
		return getOsVersion().startsWith("V6R1"); //$NON-NLS-1$
	}

	/**
	 * Solaris reports SunOS numbers, so Solaris 8 is os.version "5.8"; versions other than 8, 9
	 * and 10 give false.
	 */
	private boolean isSolaris(int version) {
		if (!"solaris".equals(Platform.getOS())) //$NON-NLS-1$
			return false;
		
		if (8 == version) {
			return getOsVersion().equals("5.8");		 //$NON-NLS-1$
		}else if (9 == version) {
			return getOsVersion().equals("5.9"); //$NON-NLS-1$
		} else if (10 == version) {
			return getOsVersion().equals("5.10"); //$NON-NLS-1$
		}
		return false;
	}
	
	/**
	 * @param majorVersionNumber will be 'dotted' with an optional ".*" to read "SUSE Linux Enterprise Server 11" even if we detect version = 11.3 
	 * @return <code>true</code> if the SUSE release file reports the given major version
	 */
	private boolean isSLES(int majorVersionNumber) {
		if (!"linux".equals(Platform.getOS())) { //$NON-NLS-1$
			return false;
		}
		Properties suseRelease = null;
		try {
			// Any IOException, including a missing file, means this is not SLES.
			suseRelease = readProperties(new File("/etc/SuSE-release")); //$NON-NLS-1$
		} catch (IOException e) {
			return false;
		}
		// looking for VERSION = 11
		String version = suseRelease.getProperty("VERSION"); //$NON-NLS-1$
		// For 11 the regex is "11\.?\d*?", so it accepts "11" and "11.3" but not "110"... note
		// "110" also matches since the dot is optional.
		String versionRegex = String.format("%d\\.?\\d*?", majorVersionNumber); //$NON-NLS-1$
		if (null != version && version.matches(versionRegex)) {
			osName = "SUSE Linux"; //$NON-NLS-1$
			osVersion = version;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Depends on the os.name value being exactly "z/OS", unless a Linux check has already replaced
	 * osName.
	 */
	private boolean isZOS(String version) {
		if (!getOsName().equals(Z_OS)) //$NON-NLS-1$
			return false;
		return getOsVersion().equals(version);
	}

	/**
	 * CicCommonSettings may be missing outside the SDK; any Throwable counts as not that Windows
	 * version.
	 */
	private boolean isWindows2000() {
		if (!"win32".equals(Platform.getOS())) { //$NON-NLS-1$
			return false;
		}
		try {
			return CicCommonSettings.isWindows2000();
		} catch (Throwable e) {
			// we may be outside of a SDK classpath
		}
		return false;
	}
	
	private boolean isWindowsXP() {
		if (!"win32".equals(Platform.getOS())) {
			return false;
		}
		try {
			return CicCommonSettings.isWindowsXP();
		} catch (Throwable e) {
			// we may be outside of a SDK classpath
		}
		return false;
	}
	
	private boolean isWindowsVista() {
		if (!"win32".equals(Platform.getOS())) {
			return false;
		}
		try {
			return CicCommonSettings.isWindowsVista();
		} catch (Throwable e) {
			// we may be outside of a SDK classpath
		}
		return false;
	}
	
	private boolean isWindowsServer2003() {
		if (!"win32".equals(Platform.getOS())) {
			return false;
		}
		try {
			return CicCommonSettings.isWindows2003Server();
		} catch (Throwable e) {
			// we may be outside of a SDK classpath
		}
		return false;
	}

	private boolean isWindowsServer2008() {
		if (!"win32".equals(Platform.getOS())) {
			return false;
		}
		try {
			return CicCommonSettings.isWindows2008Server();
		} catch (Throwable e) {
			// we may be outside of a SDK classpath
		}
		return false;
	}

	private boolean isWindowsServer2012() {
		if (!"win32".equals(Platform.getOS())) {
			return false;
		}
		try {
			return CicCommonSettings.isWindows2012Server();
		} catch (Throwable e) {
			// we may be outside of a SDK classpath
		}
		return false;
	}

	private boolean isWindows7() {
		if (!"win32".equals(Platform.getOS())) {
			return false;
		}
		try {
			return CicCommonSettings.isWindows7();
		} catch (Throwable e) {
			// we may be outside of a SDK classpath
		}
		return false;
	}
	
	private boolean isWindows8() {
		if (!"win32".equals(Platform.getOS())) {
			return false;
		}
		try {
			return CicCommonSettings.isWindows8();
		} catch (Throwable e) {
			// we may be outside of a SDK classpath
		}
		return false;
	}

	/**
	 * @return <code>true</code> if the normal OAC has been marked as executed
	 */
	protected boolean normalOacExecuted() {
		return Boolean.getBoolean(IM_OAC_EXECUTED);
	}

	/**
	 * @param executed whether the normal OAC is marked as executed
	 */
	protected void setNormalOacExecuted(boolean executed) {
		
		if (executed) {
			System.setProperty(IM_OAC_EXECUTED, Boolean.TRUE.toString()); // indicate OAC executed
		} else {
			System.getProperties().remove(IM_OAC_EXECUTED); // remove any IM OAC indicator
		}
	}

	private IStatus createStatus(String message, String uid, String explanation, String userAction, Object... args) {
		try {
			IMStatuses.IMStatusFactory factory = IMStatuses.ERROR;
			if (null != uid && uid.length() != 0) {
				char sevChar = uid.charAt(uid.length() - 1);
				switch (sevChar) {
				case 'W':
					factory = IMStatuses.WARNING;
					break;
				case 'I':
					factory = IMStatuses.INFO;
					break;
				case 'C':
					factory = IMStatuses.CANCEL;
					break;
				}
			}
			
			// If the IM status factory is not available, the fallback builds a plain Status with
			// the same severity and an inline text.
			return factory.get(uid, explanation, userAction, 0, message, args);
		} catch (Throwable t) {
			// most likely because we are outside of a IM SDK bundle...
			int severity = IStatus.ERROR;
			if (null != uid && uid.length() != 0) {
				char sevChar = uid.charAt(uid.length() - 1);
				switch (sevChar) {
				case 'W':
					severity = IStatus.WARNING;
					break;
				case 'I':
					severity = IStatus.INFO;
					break;
				case 'C':
					severity = IStatus.CANCEL;
					break;
				}
			}
			
			return createBaseStatus(severity, bind(uid, explanation, userAction, message, args));
		}
	}
	
	private IStatus createBaseStatus(int severity, String message) {
		return new Status(severity, AGENT_OFFERING_ID, 0, message, null);
	}
		
	private static final String EOL = System.getProperty("line.separator"); //$NON-NLS-1$
	private static final String COLON_SPACE = ": "; //$NON-NLS-1$
	
	public static final String TEST_STATUS = "im.oac.test.status"; //$NON-NLS-1$
	public static final String $UID = "$uid";  //$NON-NLS-1$
	public static final String $EXPLANATION = "$explanation"; //$NON-NLS-1$
	public static final String $USER_ACTION = "$useraction"; //$NON-NLS-1$
	public static final String SUPPRESS_UNSUPPORTED_PLATFORM_CHECK = "im.suppress.unsupported.platform.check"; //$NON-NLS-1$
	public static final String TEST_END_OF_LIFE = "im.oac.test.eol"; //$NON-NLS-1$

	/**
	 * Builds "uid: message", then blank-line-separated Explanation and User action sections; empty
	 * parts are left out.
	 */
	private String bind(String uid, String explanation, String userAction, String message, Object... args) {
		StringBuilder sb = new StringBuilder();
		if (null != uid && uid.length() > 0) {
			sb.append(uid).append(COLON_SPACE);
		}
		sb.append(NLS.bind(message, args));
		
		if (null != explanation && explanation.length() > 0) {
			sb.append(EOL).append(EOL);
			sb.append(Messages.IMOAC_explanation).append(COLON_SPACE).append(explanation);
		}
		
		if (null != userAction && userAction.length() > 0) {
			sb.append(EOL).append(EOL);
			sb.append(Messages.IMOAC_userAction).append(COLON_SPACE).append(userAction);
		}
		
		return sb.toString();
	}

	protected void logStatus(IStatus status) {
		try {
			IMLogger.getGlobalLogger().status(status);
		} catch (Throwable t) {
			// most likely because we are outside of a IM SDK bundle...
			Logger.getGlobalLogger().status(status);
		}
		printStatus(status);
	}
	
	/**
	 * Errors and cancels go to stderr and everything else to stdout, with a blank line before and
	 * after.
	 */
	protected void printStatus(IStatus status) {
		
		String msg = status.getMessage();
		
		try {
			if (status instanceof ICicStatus) {
				ICicStatus cicStatus = (ICicStatus)status;
				msg = bind(cicStatus.getUid(), cicStatus.getExplanation(), cicStatus.getUserAction(), cicStatus.getMessage());
			}
		} catch (Throwable t) {
			// ignore - we tried
		}
		
		PrintStream stream;
		
		if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			stream = System.err;
		} else {
			stream = System.out;
		}
	
		stream.println();
		stream.println(msg);
		stream.println();
	}
	
	/**
	 * A version-specific key such as im.oac.test.status_1.9.0 wins over the generic key. Its uid,
	 * explanation and useraction come from the same key plus a suffix.
	 */
	private IStatus checkForOACTestStatus(String offeringVersion) {		
		String key = new StringBuilder(TEST_STATUS).append('_').append(offeringVersion).toString();
		String message = System.getProperty(key); // check for test status for specific offering version							
		if (message == null) {
			key = TEST_STATUS;
			message = System.getProperty(key); // check for test status for any offering version
			if (message == null) {
				return Status.OK_STATUS; // no test status set so continue to checking for EOL
			}
		}
		// this message must be because of test status
		String uid = System.getProperty(new StringBuilder(key).append($UID).toString());
		String explanation = System.getProperty(new StringBuilder(key).append($EXPLANATION).toString());
		String userAction = System.getProperty(new StringBuilder(key).append($USER_ACTION).toString());
		return createStatus(message, uid, explanation, userAction);
	}
	
	private boolean suppressUnsupportedPlatformCheck() {
		return Boolean.getBoolean(SUPPRESS_UNSUPPORTED_PLATFORM_CHECK);
	}
	
	/**
	 * The value is "version;boolean", such as "1.8;true". Without exactly two parts, the whole
	 * string is the version and upgradedOsIsSupported stays false.
	 */
	private String getEndOfLifeTestVersion(boolean[] upgradedOsIsSupported) {
		String testVersion = System.getProperty(TEST_END_OF_LIFE); // check for test end of life
		if (null != testVersion) {
			upgradedOsIsSupported[0] = false;
			String[] versionAndBoolean = testVersion.split(";");
			if (versionAndBoolean.length == 2) {
				testVersion = versionAndBoolean[0];
				upgradedOsIsSupported[0] = Boolean.parseBoolean(versionAndBoolean[1]);
			}
			
		}
		return testVersion;
	}

	/**
	 * Lazily cached; the OS-detection helpers may overwrite these with distro-specific values.
	 */
	private String osName = null, osVersion = null, osArch = null;

	private static final String IM_VERSION = "im.version"; //$NON-NLS-1$
	
	/**
	 * If the 'os.name' has not yet been detected; that is, it is <code>null</code>
	 * then detect and remember the 'os.name' value from the
	 * &quot;os.name&quot; system property.
	 * @return the remembered 'os.name' value
	 */
	private String getOsName() {
		if (osName == null) {
			osName = System.getProperty("os.name"); //$NON-NLS-1$
		}
		return osName;
	}
	
	/**
	 * If the 'os.version' has not yet been detected; that is, it is <code>null</code>
	 * then detect and remember the 'os.version' value from the
	 * &quot;os.version&quot; system property.
	 * @return the remembered 'os.version' value
	 */
	private String getOsVersion() {
		if (osVersion == null) {
			osVersion = System.getProperty("os.version"); //$NON-NLS-1$
		}
		return osVersion;
	}	
	
	/**
	 * If the 'os.arch' has not yet been detected; that is, it is <code>null</code>
	 * then detect and remember the 'os.arch' value from the
	 * &quot;os.arch&quot; system property.
	 * @return the remembered 'os.arch' value
	 */
	private String getOsArch() {
		if (osArch == null) {
			osArch = System.getProperty("os.arch"); //$NON-NLS-1$
		}
		return osArch;
	}

	/**
	 * Utility method to load a Properties object from a File object.
	 * @param file the properties file to load
	 * @return the properties from the file
	 * @throws IOException if the file cannot be read
	 */
	private static Properties readProperties(File file) throws IOException {
		// Closes the stream on both the success and the failure path; on failure close runs twice,
		// and the load error is thrown again.
		Properties properties =  new Properties();
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		try {
			properties.load(is);
		} catch (IOException e) {
			// tried
			try {
				is.close();
			} catch (IOException e1) {
				// tried
			}
			throw e;
		} finally {
			is.close();
		}
		return properties;
	}

	/**
	 * If im.version is missing, the running IM is taken as older. Versions must parse as OSGi
	 * versions, or an IllegalArgumentException is thrown.
	 */
	private boolean runningImVersionIsOlder(String endOfLifeVersion) {
		String imVersion = System.getProperty(IM_VERSION); 
		if(imVersion == null) { // unlikely - but get on the safe side
			return true;
		}
		
		if (new Version(imVersion).compareTo(new Version(endOfLifeVersion))<0) {
			return true;
		}
		
		return false;
	}

}
