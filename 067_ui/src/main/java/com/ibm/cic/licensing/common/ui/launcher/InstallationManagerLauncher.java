package com.ibm.cic.licensing.common.ui.launcher;

import com.ibm.cic.licensing.common.ui.Activator;
import com.ibm.cic.licensing.common.ui.install.info.ILocation;
import com.ibm.cic.licensing.common.ui.install.info.IPackage;
import com.ibm.cic.licensing.common.ui.install.info.InstallInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Starts Installation Manager as an external process, passing it a temporary XML input file that
 * describes the operation.
 */
public class InstallationManagerLauncher {

	public static final String INPUT_ARG = "-input"; //$NON-NLS-1$

	public static final String RESTART_PACKAGE_ARG = "-restartPackage"; //$NON-NLS-1$
	
	/**
	 * Runs Installation Manager with the given arguments.
	 * 
	 * @param args
	 * @return the process that Installation Manager is running in
	 * 
	 * @throws CoreException
	 */
	public static Process runInstallationManager(String[] args) throws CoreException {
		// The launcher path goes first, so the array is one slot longer than the arguments.
		String[] cmd = new String[args.length+1];
		cmd[0] = InstallInfoUtils.getInstallationManagerLauncherPath();
		System.arraycopy(args, 0, cmd, 1, args.length);
		try {
			// The process is returned unwaited; the caller owns its streams and exit status.
			Process p = Runtime.getRuntime().exec(cmd);
			return p;
		} catch (IOException e) {
			throw newCoreException(e.toString(), e);
		}
	}
	
	/**
	 * Runs Installation Manager to apply a license.
	 * 
	 * @return The process that Installation Manager is running in
	 * 
	 * @throws CoreException
	 */
	public static Process runApplyLicense() throws CoreException {
		String inputFile = getManageLicensesInputFile();
		return runInstallationManager(new String[] {INPUT_ARG, inputFile});
	}
	
	/**
	 * Runs Installation Manager to uninstall a fixpack or feature.
	 * 
	 * @param offeringID
	 * @param uninstallFeature whether the offering being uninstalled is a feature or not
	 * @return The process that Installation Manager is running in
	 * 
	 * @throws CoreException
	 */
	public static Process runUninstall(String offeringID, boolean uninstallFeature) throws CoreException {
		ILocation loc = InstallInfoUtils.getCurrentLocation();
		String profileID = loc.getId();
		String inputFile;
		if (uninstallFeature)
			inputFile = getModifyInputFile(profileID, offeringID);
		else
			inputFile = getUninstallInputFile(profileID, offeringID);
		
		ArrayList<String> argList = new ArrayList<String>();
		argList.add(INPUT_ARG);
		argList.add(inputFile);
		
		// only pass -restartPackage to Installation Manager versions that accept it
		IPackage imPkg = InstallInfoUtils.getInstallationManagerPackage();
		Version version = imPkg.getVersion();
		// Version.compareTo orders by major, minor, micro, then qualifier string, so any installed
		// version at or above this one gets the flag.
		Version earliestVersionWithRestartPackageArg = new Version("1.2.0.20080430_0100"); //$NON-NLS-1$
		if(earliestVersionWithRestartPackageArg.compareTo(version) <= 0)
			argList.add(RESTART_PACKAGE_ARG);
		
		String[] args = argList.toArray(new String[argList.size()]);
		return runInstallationManager(args);
	}
	
	/**
	 * Writes the given command into a temporary Installation Manager input file.
	 * 
	 * @param command
	 * @return The canonical path of the input file
	 * 
	 * @throws CoreException
	 */
	public static String getInputFile(String command) throws CoreException {
		try {
			// The file is not deleted here; the launched process must be able to read it after
			// this method returns.
			File tempFile = File.createTempFile("im-input-", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
			// The writer encodes as UTF-8 to match the encoding declared in the XML header.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8")); //$NON-NLS-1$
			pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
			pw.println("<agent-input>"); //$NON-NLS-1$
			// The command is written verbatim, so callers must pass XML that is already escaped.
			pw.println(command);
			pw.println("</agent-input>"); //$NON-NLS-1$
			pw.close();
			return tempFile.getCanonicalPath();
		} catch (Exception e) {
			throw newCoreException(e.toString(), e);
		}
	}
	
	/**
	 * Creates an input file for managing licenses.
	 * 
	 * @return The canonical path of the input file
	 * 
	 * @throws CoreException
	 */
	public static String getManageLicensesInputFile() throws CoreException {
		return getInputFile("<license/>"); //$NON-NLS-1$
	}
	
	/**
	 * Creates an input file for the given offering operation, e.g., uninstall, modify, etc.
	 * 
	 * @param operation
	 * @param profileID
	 * @param offeringID
	 * @return The canonical path of the input file
	 * 
	 * @throws CoreException
	 */
	public static String getOfferingOperationInputFile(String operation, String profileID, String offeringID) throws CoreException {
		StringBuffer sb = new StringBuffer();
		sb.append('<').append(operation).append('>');
		// Values are escaped because they sit inside single-quoted attributes; a quote or
		// ampersand in an ID would otherwise break the document.
		sb.append("<offering profile='").append(escapeAttribute(profileID)).append('\''); //$NON-NLS-1$
		// Without an offering ID, the element names only the profile.
		if (offeringID != null)
			sb.append(" id='").append(escapeAttribute(offeringID)).append('\''); //$NON-NLS-1$
		sb.append("/>"); //$NON-NLS-1$
		sb.append("</").append(operation).append('>'); //$NON-NLS-1$
		return getInputFile(sb.toString());
	}
	
	public static String getUninstallInputFile(String profileID, String offeringID) throws CoreException {
		return getOfferingOperationInputFile("uninstall", profileID, offeringID); //$NON-NLS-1$
	}
	
	public static String getModifyInputFile(String profileID, String offeringID) throws CoreException {
		return getOfferingOperationInputFile("modify", profileID, offeringID); //$NON-NLS-1$
	}
	
	// escapes XML special characters for use inside a single-quoted attribute value
	private static String escapeAttribute(String value) {
		if (value == null)
			return null;
		// The ampersand must be replaced first, or the entities added by later replacements would
		// be escaped again.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				.replace("'", "&apos;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
	
	private static CoreException newCoreException(String msg, Throwable t) {
		IStatus status = new Status(IStatus.ERROR, Activator.getPluginId(), 
				                    IStatus.ERROR, msg, t);
		return new CoreException(status);
	}
	
	private InstallationManagerLauncher() {
	}
}
