/*
 * Installs or uninstalls a special file described by SpecialFileNativeData, but only in phase 21
 * (install) or 51 (uninstall). perform resolves the file to an absolute canonical path, lets
 * DotNetHandler take the Gacutil and Regasm types, and passes each remaining type to run. run
 * either calls the platform provider inside this JVM or starts a new Java process that runs
 * WinPlatformOperationsProvider.main with the phase name, path and type. The java.exe path and the
 * classpath are computed once and cached in static fields that all instances share.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.CommonNativeInstallAdapterPlugin;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.win32.SpecialFileNativeData;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class SpecialFileInstallOperation extends ICommonNativeInstallOperation {

	protected SpecialFileNativeData data;
	
	public SpecialFileInstallOperation(int phase, IInstallableUnit unit,
			InstallContext context, SpecialFileNativeData data) {
		super(phase, unit, context);
		this.data = data;
	}

	public void perform(IProgressMonitor monitor) throws CoreException {
		// only the install (21) and uninstall (51) phases are handled
		if (getPhase() != 21 && getPhase() != 51)
			return;

		// check the file exists
		String path = getPath();
		// get the types
		String[] types = data.getTypes();
		
		// see if .net file and if so, special handling
		DotNetHandler handler = new DotNetHandler();
		// The result holds only the types DotNetHandler left over. They are processed in array
		// order, and the first failure throws, so later types are skipped.
		types = handler.handle(getPhase(), path, types);

		for (int i = 0; i < types.length; i++) {
			String type = types[i];
			run(path, type);
		}
	}

	/**
	 * Expands variables in the configured path. A relative path is resolved against the
	 * "installLocation" location, so "lib\a.dll" under C:\App becomes C:\App\lib\a.dll. A missing
	 * file throws a CoreException, and canonicalization removes segments such as "..".
	 */
	private String getPath() throws CoreException {
		String path = performVariableSubstitutions(data.getPath());
		Path p = new Path(path);
		File file = p.toFile();

		if (!file.isAbsolute()) {
			// make the full path file from the install location

			File installDir = new File(
					getLocation("installLocation")); //$NON-NLS-1$
			file = new File(installDir, file.getPath());
		}

		// check file exists
		if (!file.exists()) {
			throw Util.coreException(
					NLS.bind(com.ibm.cic.agent.core.commonNativeInstallAdapter.Messages.fileutils_file_not_found, file));
		}

		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			throw Util.coreException(e, e.toString());
		}
	}

	private void run(String path, String type) throws CoreException {
		// Runs in process when no java.exe was found (empty string) or when the user option is
		// set; otherwise it forks a process.
		if (getJavaExe().length() == 0 || UserOptions.CIC_REGISTER_DLLS_IN_PROC.isSet())
			runInProcess(path, type);
		else
			runOutOfProcess(path, type);
	}

	private void runOutOfProcess(String path, String type) throws CoreException {
		// fork a process to install the special file

		ArrayList cmdList = new ArrayList();
		
		// The command is java -classpath <cp> WinPlatformOperationsProvider <phase name> <path>
		// <type>. The child accepts exactly three arguments and only the operations "install" and
		// "uninstall", so phaseToName has to produce those names.
		cmdList.add(getJavaExe());
		cmdList.add("-classpath"); //$NON-NLS-1$
		cmdList.add(getClasspath());
		cmdList.add(WinPlatformOperationsProvider.class.getName());
		cmdList.add(Phases.phaseToName(getPhase()));
		cmdList.add(path);
		cmdList.add(type);
		
        String[] cmdArray = (String[])cmdList.toArray(new String[cmdList.size()]);
        
        StringWriter out = new StringWriter();
        StringWriter err = new StringWriter();
        // Captures the child's stdout and stderr. A non-zero status (the child exits with 1 on
        // failure or bad arguments) logs the command and both streams, then throws.
        int status = PlatformUtils.runProcess(cmdArray, null, null, out, err);
        
        if (status != 0) {
        	String outString = out.toString();
        	String errString = err.toString();
        	Logger.getGlobalLogger().info("command args: {0}\n  stdout: {1}\n  stderr: {2}", //$NON-NLS-1$
        			new Object[] {cmdList.toString(), outString, errString});
			throw Util.coreException(NLS.bind(Messages.special_file_error,
					new Object[] { Phases.phaseToName(getPhase()), path, type }));
        }
	}

	private void runInProcess(String path, String type) throws CoreException {
		IPlatformOperationsProvider provider =
			PlatformOperationsProvider.getProvider();
		
		boolean succeeded = true;
		// Any other phase leaves succeeded true; perform has already filtered those phases out.
		if (getPhase() == 21) {
			succeeded = provider.installFile(path, type);
		}
		else if (getPhase() == 51) {
			succeeded = provider.uninstallFile(path, type);
		}
		
		if (!succeeded) {
			throw Util.coreException(NLS.bind(Messages.special_file_error,
					new Object[] { Phases.phaseToName(getPhase()), path, type }));
		}
	}
	
	/**
	 * Null until the first call, then reused by every later operation; an empty string records
	 * that java.exe was not found.
	 */
	static private String javaExe = null;

	static private String getJavaExe() {
		if (javaExe == null) {
			javaExe = findJavaExe();
		}
		return javaExe;
	}

	/*
	 * Returns the path of java.exe under java.home, or an empty string
	 * if it cannot be found.
	 */
	static private String findJavaExe() {
		// try the JRE java.exe
		String javaHome = System.getProperty("java.home"); //$NON-NLS-1$
		if (javaHome != null) {
			File javaFile = new File(javaHome, "bin\\java.exe");  //$NON-NLS-1$
			if (javaFile.exists()) {
				return javaFile.getPath();
			}
		}
		
		Logger.getGlobalLogger().warning("cannot find java.exe in java.home"); //$NON-NLS-1$

		// return a empty string
		return new String();
	}

	/**
	 * Returns the plugin's "bin" directory when it exists, otherwise nativeInstallAdapterWin32.jar
	 * inside the plugin location.
	 */
	private static String getWin32NativeInstallAdapterClasspath() {
		Bundle bundle = NativeWin32AdapterPlugin.getDefault().getBundle();
		File pluginLocation = new File(
				PlatformUtils.getInstallLocation(bundle));

		assert pluginLocation.isDirectory(): "nativeInstallAdapter.win32 is not a directory plugin"; //$NON-NLS-1$
		
		File binDir = new File(pluginLocation, "bin"); //$NON-NLS-1$
		if (binDir.isDirectory()) {
			return binDir.getPath(); 
		}
		
		File jarFile = new File(pluginLocation, "nativeInstallAdapterWin32.jar"); //$NON-NLS-1$
		return jarFile.getPath();
	}

	/**
	 * Returns the "bin" subdirectory when the plugin is a directory that contains one; otherwise
	 * returns the plugin location itself, for example a jar.
	 */
	private static String getCommonNativeInstallAdapterClasspath() {
		Bundle bundle = CommonNativeInstallAdapterPlugin.getDefault().getBundle();
		File pluginLocation = new File(
				PlatformUtils.getInstallLocation(bundle));

		if (pluginLocation.isDirectory()) {
			File binDir = new File(pluginLocation, "bin"); //$NON-NLS-1$
			if (binDir.isDirectory()) {
				pluginLocation = binDir;
			}
		}
		
		return pluginLocation.getPath();
	}

	static private String classpath = null;

	/**
	 * Joins the two entries with the platform path separator (';' on Windows), for example
	 * "X\bin;Y.jar".
	 */
	static private String getClasspath() {
		if (classpath == null) {
			classpath = getWin32NativeInstallAdapterClasspath()
					+ File.pathSeparatorChar
					+ getCommonNativeInstallAdapterClasspath();
		}
		return classpath;
	}
}
