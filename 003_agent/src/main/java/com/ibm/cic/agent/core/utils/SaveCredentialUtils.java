package com.ibm.cic.agent.core.utils;

import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.downloads.TransferUtils;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.downloads.CredentialPrompter;
import com.ibm.cic.common.downloads.CredentialStore;
import com.ibm.cic.common.downloads.PreferencesHolder;

import java.net.URI;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Saves the credentials for the specified repository URL.
 */
public class SaveCredentialUtils {
	/* Variables for setting preferences */
	private static String bundleId = "com.ibm.cic.agent.core.utils"; //$NON-NLS-1$
	/**
	 * Filled from the command line by each save() call and read by the helpers below, so
	 * concurrent calls would overwrite each other's values.
	 */
	private static String urlString = null;
	private static String userName = null;
	private static String userPassword = null;
	private static String proxyHost = null;
	private static String proxyPort = null;
	private static boolean useSocks = false;
	private static boolean verbose = false;
	/**
	 * True when -passportAdvantage is given; the URL then comes from PPA_URL instead of -url, and
	 * connection errors print the Passport Advantage messages.
	 */
	private static boolean ppa = false;
	private static String proxyUserName = null;
	private static String proxyUserPassword = null;

	/* Error codes */
	private static int ERROR_CODE_MALFORMED_URL = 1001;
	private static int ERROR_CODE_UNSUPPORT_PROTOCOL = 1002;
	private static int ERROR_CODE_URL_NOT_EXIST = 1003;
	private static int ERROR_CODE_CANNOT_CONNECT_TO = 1004;
	private static int ERROR_CODE_KEYRING_NOT_FULLY_QUALIFIED = 2001;
	private static int ERROR_CODE_KEYRING_NOT_ACCESSIBLE = 2002;
	private static int ERROR_CODE_INVALID_PROXY_PORT = 3001;
	private static int ERROR_CODE_CREDENTIAL_NOT_SAVED = 4001;

	private static final String PPA_URL = "https://www.ibm.com/software/repositorymanager/entitled/repository.xml"; //$NON-NLS-1$
	public static final String agentPluginId = AgentActivator.getPluginId();

	/**
	 * Prints message to the console.
	 */
	private static void printMessage(String msg) {
		System.out.println(msg);
	}

	/**
	 * Prints the exception message if the verbose option is set. 
	 */
	private static void printException(Throwable e) {
		if (verbose) {
			System.out.println(Messages.SaveCredential_Exception + " " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Prints message to the console only if the verbose option is set.
	 */
	private static void printVerboseMessage(String msg) {
		if (verbose) {
			System.out.println(msg);
		}
	}

	/**
	 * Every failure returns the same bound message; only the code (1001 to 4001) tells the
	 * failures apart.
	 */
	private static IStatus errorStatus(int errorCode) {
		return new Status(IStatus.ERROR, agentPluginId, errorCode, NLS.bind(Messages.SaveCredential_Error, "saveCredential"), null); //$NON-NLS-1$
	}

	/**
	 * Reads the options, checks URL, protocol, keyring and proxy port in that order, and returns
	 * at the first failure before any preference is registered.
	 */
	public static IStatus save() {
		ppa = CmdLine.CL.containsCommand("-passportAdvantage"); //$NON-NLS-1$

		/* Retrieve values from the command line */
		urlString = ppa ? PPA_URL : CmdLine.CL.getParam1StrVal("-url"); //$NON-NLS-1$
		userName = CmdLine.CL.getParam1StrVal("-userName"); //$NON-NLS-1$
		userPassword = CmdLine.CL.getParam1StrVal("-userPassword"); //$NON-NLS-1$
		proxyHost = CmdLine.CL.getParam1StrVal("-proxyHost"); //$NON-NLS-1$
		proxyPort = CmdLine.CL.getParam1StrVal("-proxyPort"); //$NON-NLS-1$
		useSocks = CmdLine.CL.containsCommand("-useSOCKS"); //$NON-NLS-1$
		verbose = CmdLine.CL.containsCommand("-verbose"); //$NON-NLS-1$
		proxyUserName = CmdLine.CL.getParam1StrVal("-proxyUserName"); //$NON-NLS-1$
		proxyUserPassword = CmdLine.CL.getParam1StrVal("-proxyUserPassword"); //$NON-NLS-1$

		URI uri = null;
		URL url = null;
		try {
			/* Check that the repository URL is not malformed */
			uri = new URI(urlString);
			url = uri.toURL();
		}
		catch (Exception e) {
			printMessage(Messages.SaveCredential_Error_MalformedUrl);
			printException(e);
			return errorStatus(ERROR_CODE_MALFORMED_URL);
		}

		/* Check that url protocol is not unsupported */
		boolean isHttp = url.getProtocol().equalsIgnoreCase("http"); //$NON-NLS-1$
		boolean isHttps = url.getProtocol().equalsIgnoreCase("https"); //$NON-NLS-1$
		if (!isHttp && !isHttps && !url.getProtocol().equalsIgnoreCase("ftp")) { //$NON-NLS-1$
			printMessage(Messages.SaveCredential_Error_UnsupportProtocol);
			return errorStatus(ERROR_CODE_UNSUPPORT_PROTOCOL);
		}

		/* Check that keyring is fully qualified and accessible */
		try {
			// The call is a probe only: a NullPointerException is reported as a keyring that is
			// not fully qualified, and any other exception as a keyring that cannot be accessed.
			CredentialStore.INSTANCE.isCredentialInKeyring(null);
		}
		catch (NullPointerException npe) {
			printMessage(Messages.SaveCredential_Error_KeyringIsNotFullyQualified);
			return errorStatus(ERROR_CODE_KEYRING_NOT_FULLY_QUALIFIED);
		}
		catch (Exception e) {
			printMessage(Messages.SaveCredential_Error_KeyringIsNotAccessible);
			return errorStatus(ERROR_CODE_KEYRING_NOT_ACCESSIBLE);
		}

		/* Set preferences */
		IEclipsePreferences prefs = DefaultScope.INSTANCE.getNode(bundleId);
		// The command-line value may be absent, and parseBoolean(null) gives false, so non-secure
		// mode is off unless it is set to "true".
		String sslNonSecureMode = (String) CmdLine.CL.getPreferences().get(ICicPreferenceConstants.SSL_NONSECURE_MODE.key());
		prefs.putBoolean(ICicPreferenceConstants.SSL_NONSECURE_MODE.key(), Boolean.parseBoolean(sslNonSecureMode));
		// Proxy settings are written only when both host and port are given; either one alone is
		// ignored with no message.
		if (proxyHost != null && proxyPort != null) {
			try {
				/* Check that proxy port is a valid integer */
				Integer.valueOf(proxyPort);
			}
			catch (Exception e) {
				printMessage(Messages.SaveCredential_Error_InvalidProxyPort);
				return errorStatus(ERROR_CODE_INVALID_PROXY_PORT);
			}
			// Reached here only for ftp, which can use a SOCKS proxy only, so -useSOCKS is not
			// consulted.
			if (!isHttp && !isHttps) {
				prefs.putBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyEnabled("ftp").key(), true); //$NON-NLS-1$
				prefs.put(ICicPreferenceConstants.ProxyPreferences.getSocksProxyHost().key(), proxyHost);
				prefs.put(ICicPreferenceConstants.ProxyPreferences.getSocksProxyPort().key(), proxyPort);
			}
			else {
				prefs.putBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyEnabled("http").key(), true); //$NON-NLS-1$
				if (useSocks) {
					prefs.putBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyUseSocks("http").key(), true); //$NON-NLS-1$
					prefs.put(ICicPreferenceConstants.ProxyPreferences.getSocksProxyHost().key(), proxyHost);
					prefs.put(ICicPreferenceConstants.ProxyPreferences.getSocksProxyPort().key(), proxyPort);
				}
				else {
					prefs.putBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyUseSocks("http").key(), false); //$NON-NLS-1$
					prefs.put(ICicPreferenceConstants.ProxyPreferences.getProxyHost("http").key(), proxyHost); //$NON-NLS-1$
					prefs.put(ICicPreferenceConstants.ProxyPreferences.getProxyPort("http").key(), proxyPort); //$NON-NLS-1$
				}
			}
		}

		// Registered only for the saveCredentialForUrl call and removed right after it.
		PreferencesHolder.INSTANCE.add(prefs);

		/* Save credential for the specified URL */
		IStatus rc = saveCredentialForUrl(url, userName, userPassword);

		/* Cleanup preferences */
		PreferencesHolder.INSTANCE.remove(prefs);

		return rc;
	}

	/**
	 * Save the credential for the url to the keyring 
	 * if url is a valid repository url and 
	 * the user credential is valid.
	 */
	private static IStatus saveCredentialForUrl(URL url, String uid, String uPwd) {

		/* Do not write to the back end system */
		CredentialStore.INSTANCE.setNoWrite(true);
		// Built from the static fields set in save(); the uid and uPwd parameters are not used.
		SaveCredentialPrompter prompter = new SaveCredentialPrompter(userName, userPassword, proxyUserName, proxyUserPassword);
		CredentialPrompter.INSTANCE.setPrompter(prompter);

		try {
			/* Verify that url exists, either as a direct url or a repository url */
			boolean isExist = TransferUtils.existsURL(url, new NullProgressMonitor());
			if (!isExist) {
				try {
					url = new URL(urlString + "/" + "repository.config"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (Exception e) {
					printMessage(Messages.SaveCredential_Error_MalformedUrl);
					printException(e);
					return errorStatus(ERROR_CODE_MALFORMED_URL);
				}
				isExist = TransferUtils.existsURL(url, new NullProgressMonitor());
			}
			if (isExist) {
				printVerboseMessage(Messages.SaveCredential_URLExist);
				// The URL was reached without the prompter saving any target, so nothing needed
				// credentials and success is returned with nothing stored.
				if (!prompter.hasSavedTarget()) {
					printMessage(Messages.SaveCredential_ContainsValidCredential);
					return Status.OK_STATUS;
				}
			}
			else {
				printMessage(Messages.SaveCredential_URLNotExist);
				// A missing URL is only an error when no target was saved; if prompting saved
				// targets, they are still checked below.
				if (!prompter.hasSavedTarget()) {
					return errorStatus(ERROR_CODE_URL_NOT_EXIST);
				}
			}
			/* Write the credentials accepted to the keyring */
			CredentialStore.INSTANCE.setNoWrite(false);
			IStatus rc = Status.OK_STATUS;
			// A false result gives error 4001 even though the URL was found.
			if (prompter.checkTargets()) {
				printMessage(Messages.SaveCredential_Successful);
			}
			else {
				printMessage(Messages.SaveCredential_NotSaved);
				rc = errorStatus(ERROR_CODE_CREDENTIAL_NOT_SAVED);
			}
			/* Print details only if verbose option is selected */
			if (verbose) {
				printMessage(prompter.getSavedTargetsString());
			}
			return rc;
		}
		catch (Exception e) {
			printMessage(ppa ? Messages.SaveCredential_Error_ConnectPPA : Messages.SaveCredential_Error_ConnectUrl);
			printMessage(ppa ? Messages.SaveCredential_PPA_Reasons : Messages.SaveCredential_Reasons);
			printException(e);
			return errorStatus(ERROR_CODE_CANNOT_CONNECT_TO);
		}
	}
}
