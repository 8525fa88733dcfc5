/*
 * Registers or unregisters a special file, such as a library to be registered with Windows, for
 * each of its declared types. doPerform resolves the file path and hands the types to
 * DotNetHandler. Each type that handler returns is then run either in process through the platform
 * provider or in a child Java process. The child is started with a command that runs
 * WinPlatformOperationsProvider.main. The child command needs a java.exe path and a classpath;
 * both are computed once and cached in static fields shared by all instances.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.CommonNativeInstallAdapterPlugin;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.Util;
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.win32.SpecialFileNativeData;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class SpecialFileInstallOperation extends ICommonNativeInstallOperation {
	
	private final SpecialFileNativeData data;
	public SpecialFileInstallOperation(int phase, IInstallableUnit iu, InstallContext context,
			SpecialFileNativeData data) {
		super(phase, iu, context);
		this.data = data;
	}

	@Override
	protected CommonAdapterData getData() {
		return data;
	}

	@Override
	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		
		// Throws if the resolved file does not exist, so no type is processed for a missing file.
		String sPath = getPath();

		//handle .net types, non-.net types only
		String[] nonDotNetTypes = new DotNetHandler().handle(getPhase(), sPath, data.getTypes());			
		
		// Types run in array order, and the first failure throws, which leaves the later types
		// unprocessed.
		for (int i = 0; i < nonDotNetTypes.length; i++) {
			String type = nonDotNetTypes[i];
			run(sPath, type);				
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * A relative path is resolved against the install location: "lib\x.dll" with an install
	 * location of "C:\App" becomes "C:\App\lib\x.dll", which is then canonicalized.
	 */
	private String getPath() throws CoreException {				
		String path = data.getPath();
		path = performVariableSubstitutions(path);
		
		Path fullPath = new Path(path);
		File pathPair = fullPath.toFile();
		
		if (!pathPair.isAbsolute()) {
			File fileLocation = new File(getLocation("installLocation"));
			
			pathPair = new File(fileLocation, pathPair.getPath());
		}

		if (!pathPair.exists())
			throw Util.coreException(NLS.bind(com.ibm.cic.agent.core.commonNativeInstallAdapter.Messages.fileutils_file_not_found, pathPair));

		try {
			return pathPair.getCanonicalPath();
		} catch (IOException e) {
			throw Util.coreException(e, e.toString());
		}
	}


	private void run(String path, String type) throws CoreException {
		// An empty java path means findJavaExe found nothing, so the work falls back to running in
		// process; the user option forces the same choice.
		if (getJavaExe().length() == 0
				|| AgentUserOptions.CIC_REGISTER_DLLS_IN_PROC.isSet())
			runInProcess(path, type);
		else
			runOutOfProcess(path, type);
	}

	private void runOutOfProcess(String path, String type) throws CoreException {

		ArrayList cmdList = new ArrayList();
		// The command is built as java -classpath <cp> WinPlatformOperationsProvider <phaseName>
		// <path> <type>. main accepts only "install" or "uninstall" as its first argument, so the
		// phase name must be one of those or the child exits with status 1.
		cmdList.add(getJavaExe());
		cmdList.add("-classpath");
		cmdList.add(getClasspath());
		cmdList.add(WinPlatformOperationsProvider.class.getName());
		cmdList.add(Phases.phaseToName(getPhase()));
		cmdList.add(path);
		cmdList.add(type);

		String[] cmdArray = (String[]) cmdList.toArray(new String[cmdList.size()]);
		
		/*
		 * Run the command; if the return status is not zero, log the command
		 * args with stdout and stderr and throw an exception.
		 */
		StringWriter oStdOut = new StringWriter();
		StringWriter oStdErr = new StringWriter();

		int status = PlatformUtils.runProcess(cmdArray, null, null, oStdOut, oStdErr);

		// main exits with status 1 when the operation fails or the arguments are rejected, so a
		// nonzero status is the child's only failure signal.
		if (status != 0) {

			String stdOut = oStdOut.toString();
			String stdErr = oStdErr.toString();

			Logger.getGlobalLogger().info("command args: {0}\n  stdout: {1}\n  stderr: {2}",
					new Object[] { cmdList.toString(), stdOut, stdErr});
			
			throw Util.coreException(NLS.bind(Messages.special_file_error, new Object[] {
								Phases.phaseToName(getPhase()), path, type }));
		} 		
	}

	private void runInProcess(String path, String type) throws CoreException {
		IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		boolean success = true;

		// A phase other than 21 or 51 leaves success true and performs nothing.
		if (getPhase() == 21)
			success = provider.installFile(path, type);
		else if (getPhase() == 51)
			success = provider.uninstallFile(path, type);

		if (!success)
			throw Util.coreException(NLS.bind(Messages.special_file_error,
					new Object[] { Phases.phaseToName(getPhase()), path, type }));
	}
	
	/* =============================================================================================================
	 * 
	 * Methods used to run the special file invocation operation out of process.
	 * 
	 * =============================================================================================================
	 */
	private static String javaExe = null;

	/**
	 * The empty string returned on failure is cached as well, so the lookup is not retried for the
	 * life of the class.
	 */
	private static String getJavaExe() {
		if (javaExe == null) {
			javaExe = findJavaExe();
		}
		return javaExe;
	}

	private static String findJavaExe() {

		String javaHome = System.getProperty("java.home"); //$NON-NLS-1$
		if (javaHome != null) {
			// Looks only for bin\java.exe under the running JVM's java.home.
			File javaFile = new File(javaHome, "bin\\java.exe"); //$NON-NLS-1$
			if (javaFile.exists())
				return javaFile.getPath();
		}
		Logger.getGlobalLogger().warning(
				"cannot find java.exe in java.home"); //$NON-NLS-1$
		// An empty string, rather than null, signals that no executable was found; run() checks
		// its length.
		return new String();
	}
	
	/**
	 * Prefers a bin class directory under the plugin's install location. Without one, it points at
	 * the plugin jar by name inside that location.
	 */
	private static String getWin32NativeInstallAdapterClasspath() {

		Bundle pluginBundle = NativeWin32AdapterPlugin.getDefault().getBundle();
		File baseLocation = new File(PlatformUtils.getInstallLocation(pluginBundle));
		assert baseLocation.isDirectory() : "nativeInstallAdapter.win32 is not a directory plugin";  //$NON-NLS-1$		
		File classPathDir = new File(baseLocation, "bin");  //$NON-NLS-1$
		if (classPathDir.isDirectory()) {
			return classPathDir.getPath();
		}
		
		// if bin directory does not exist, assume a jar is used
		File jarPath = new File(baseLocation, "nativeInstallAdapterWin32.jar");  //$NON-NLS-1$		
		return jarPath.getPath();
	}

	private static String getCommonNativeInstallAdapterClasspath() {

		Bundle pluginBundle = CommonNativeInstallAdapterPlugin.getDefault().getBundle();
		File baseLocation = new File(PlatformUtils.getInstallLocation(pluginBundle));
		// Uses the bin subdirectory when it exists; otherwise the install location itself goes on
		// the classpath, whether it is a directory or a jar.
		if (baseLocation.isDirectory()) {
			
			File classPathDir = new File(baseLocation, "bin");  //$NON-NLS-1$
			if (classPathDir.isDirectory()) {
				baseLocation = classPathDir;		
			}
		}
		
		return baseLocation.getPath();
	}

	private static String classpath = null;

	/**
	 * Joins the two entries with the platform path separator and caches the result after the first
	 * call.
	 */
	private static String getClasspath() {
		if (classpath == null)
			classpath = getWin32NativeInstallAdapterClasspath() + File.pathSeparatorChar + getCommonNativeInstallAdapterClasspath();

		return classpath;
	}


}
