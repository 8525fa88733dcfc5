/*
 * Installs or uninstalls a Windows special file for one install phase. doPerform resolves the
 * data's path, lets DotNetHandler produce the list of types for that phase, and makes one provider
 * call per type. Each call runs either in this JVM through the platform provider, or in a child
 * Java process that runs WinPlatformOperationsProvider's main with the phase name, the path and
 * the type. The java.exe path and the child classpath are computed once and cached in static
 * fields that all instances share.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.CommonNativeInstallAdapterPlugin;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.win32.SpecialFileNativeData;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class SpecialFileInstallOperation extends ICommonNativeInstallOperation {

	/**
	 * Native data that supplies the path and the declared types; getData returns it as the adapter
	 * data.
	 */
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
		String path = getPath();

		DotNetHandler dotNetHandler = new DotNetHandler();
		// DotNetHandler receives the phase, the resolved path and the declared types, and its
		// returned array decides which types run; an empty array means no call is made and OK is
		// returned.
		String[] types = dotNetHandler.handle(getPhase(), path, data.getTypes());

		// Types run in array order; the first failing type throws, and the types after it are not
		// run.
		for (String type : types) {
			run(path, type);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Substitutes variables first, then joins a relative result such as lib\x.dll onto the
	 * installLocation directory, so a real, absolute, canonical path is handed to the provider or
	 * the child process.
	 */
	private String getPath() throws CoreException {
		String pathStr = performVariableSubstitutions(data.getPath());
		Path javaPath = new Path(pathStr);
		File file = javaPath.toFile();
		if (!file.isAbsolute()) {
			File installDir = new File(getLocation("installLocation")); //$NON-NLS-1$
			file = new File(installDir, file.getPath());
		}
		// A missing file fails the operation before any provider call is made.
		if (!file.exists()) {
			throw Util.coreException(NLS.bind(
					com.ibm.cic.agent.core.commonNativeInstallAdapter.Messages.fileutils_file_not_found, file));
		}
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			throw Util.coreException(e, e.toString());
		}
	}

	/**
	 * getJavaExe returns an empty string when java.exe was not found, and that forces the
	 * in-process branch.
	 */
	private void run(String path, String type) throws CoreException {
		// Run in process when no java.exe is available or in-process registration is requested.
		if (getJavaExe().length() == 0 || AgentUserOptions.CIC_REGISTER_DLLS_IN_PROC.isSet()) {
			runInProcess(path, type);
		} else {
			runOutOfProcess(path, type);
		}
	}

	/**
	 * Builds java -classpath <cp> WinPlatformOperationsProvider <phaseName> <path> <type>, which
	 * matches the three arguments main expects; the child acts only when the phase name is install
	 * or uninstall.
	 */
	private void runOutOfProcess(String path, String type) throws CoreException {

		List<String> cmdList = new ArrayList<>();
		cmdList.add(getJavaExe());
		cmdList.add("-classpath"); //$NON-NLS-1$
		cmdList.add(getClasspath());
		cmdList.add(WinPlatformOperationsProvider.class.getName());
		cmdList.add(Phases.phaseToName(getPhase())); // install or uninstall
		cmdList.add(path);
		cmdList.add(type);

		String[] cmdArray = cmdList.toArray(new String[cmdList.size()]);
		StringWriter out = new StringWriter();
		StringWriter err = new StringWriter();

		// Run the provider in a separate java process
		int status = PlatformUtils.runProcess(cmdArray, null, null, out, err);
		// Any non-zero exit code is logged with the full command and the captured output, then
		// turned into a CoreException; this includes the child's exit 1 on a failed call or bad
		// arguments.
		if (status != 0) {
			String outString = out.toString();
			String errString = err.toString();
			Logger.getGlobalLogger().info("command args: {0}\n  stdout: {1}\n  stderr: {2}", //$NON-NLS-1$
					new Object[] { cmdList.toString(),
					outString,
					errString });
			throw Util.coreException(
					NLS.bind(Messages.special_file_error, new Object[] { Phases.phaseToName(getPhase()), path, type }));
		}
	}

	/**
	 * Phase 21 calls installFile and phase 51 calls uninstallFile; any other phase makes no call
	 * and leaves success true, so it returns without error.
	 */
	private void runInProcess(String path, String type) throws CoreException {
		IPlatformOperationsProvider providerInterface = PlatformOperationsProvider.getProvider();
		boolean success = true;
		if (getPhase() == 21) {
			success = providerInterface.installFile(path, type);
		} else if (getPhase() == 51) {
			success = providerInterface.uninstallFile(path, type);
		}
		if (!success) {
			throw Util.coreException(
					NLS.bind(Messages.special_file_error, new Object[] { Phases.phaseToName(getPhase()), path, type }));
		}
	}

	/**
	 * The cached java.exe path; an empty result is cached too, so the lookup and its warning
	 * happen only once.
	 */
	private static String javaExe = null;

	private static String getJavaExe() {
		if (javaExe == null) {
			javaExe = findJavaExe();
		}
		return javaExe;
	}

	/**
	 * Looks only for bin\java.exe under java.home, and returns an empty string rather than null,
	 * which keeps the cache in getJavaExe filled.
	 */
	private static String findJavaExe() {
		// try java.home
		String javaHome = System.getProperty("java.home");
		if (javaHome != null) {
			File javaFile = new File(javaHome, "bin\\java.exe"); //$NON-NLS-1$
			if (javaFile.exists()) {
				return javaFile.getPath();
			}
		}

		// tap out
		Logger.getGlobalLogger().warning("cannot find java.exe in java.home"); //$NON-NLS-1$
		return ""; //$NON-NLS-1$
	}

	/**
	 * The classpath entry for this plugin is its bin folder when one exists, otherwise
	 * nativeInstallAdapterWin32.jar inside the plugin directory; the assert only takes effect when
	 * assertions are enabled.
	 */
	private static String getWin32NativeInstallAdapterClasspath() {
		// get this plugin's location
		org.osgi.framework.Bundle bundle = NativeWin32AdapterPlugin.getDefault().getBundle();
		File pluginLocation = new File(PlatformUtils.getInstallLocation(bundle));
		assert pluginLocation.isDirectory() : "nativeInstallAdapter.win32 is not a directory plugin"; //$NON-NLS-1$

		// first use bin folder if it exists
		File binDir = new File(pluginLocation, "bin"); //$NON-NLS-1$
		if (binDir.isDirectory()) {
			return binDir.getPath();
		}

		// otherwise use the JAR inside the plugin location
		File jarFile = new File(pluginLocation, "nativeInstallAdapterWin32.jar"); //$NON-NLS-1$
		return jarFile.getPath();
	}

	/**
	 * Uses the common adapter plugin's bin folder when the plugin location is a directory that has
	 * one, otherwise the plugin location as given.
	 */
	private static String getCommonNativeInstallAdapterClasspath() {
		// get this plugin's location
		org.osgi.framework.Bundle bundle = CommonNativeInstallAdapterPlugin.getDefault().getBundle();
		File pluginLocation = new File(PlatformUtils.getInstallLocation(bundle));
		if (pluginLocation.isDirectory()) {
			File binDir = new File(pluginLocation, "bin"); //$NON-NLS-1$
			if (binDir.isDirectory()) {
				pluginLocation = binDir;
			}
		}
		return pluginLocation.getPath();
	}

	private static String classpath = null;

	/**
	 * Joins both entries with the platform path separator, e.g. <win32>\bin;<common>\bin on
	 * Windows, and keeps the result for every later child process.
	 */
	private static String getClasspath() {
		if (classpath == null) {
			classpath = new StringBuilder(getWin32NativeInstallAdapterClasspath()).append(File.pathSeparatorChar)
					.append(getCommonNativeInstallAdapterClasspath()).toString();
		}
		return classpath;
	}

}
