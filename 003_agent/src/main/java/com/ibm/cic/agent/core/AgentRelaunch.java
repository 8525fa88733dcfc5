/*
 * Prepares and triggers a restart of the running agent, or replaces that restart with a run of a
 * cleanup program that deletes directories. The launcher .ini reader, getLauncherIniArguments,
 * fills the relaunch fields with the VM, VM arguments, program arguments, windowing system and
 * architecture. Application arguments come from agentApp. setRelaunchWithTemporaryInstaller can
 * first copy the installer to a private temporary directory and point every one of those values
 * into the copy. At application exit, checkForRelaunch decides whether a relaunch is needed and
 * calls setRelaunchProperties. That method joins everything into one newline-separated command
 * line. It then either hands the command line to the running launcher through system properties,
 * or starts a launcher process or writes a restart script. All state lives in the fields of one
 * shared instance. The default arguments must be set before application arguments are replaced or
 * appended.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.commands.Input;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.cmd.CmdCommand;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.ConvertUtil;
import com.ibm.cic.common.core.utils.DeviceSystem;
import com.ibm.cic.common.core.utils.EclipseUtil;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.SplitIdVersionUtil;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.downloads.FormatUtil;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.osgi.framework.Version;

/**
 * Singleton holding the pending relaunch: the program to run, its argument groups, and flags that
 * decide whether the agent itself or a cleanup command is started.
 */
public class AgentRelaunch {

	/**
	 * Class name looked for in thread stack traces before a server-mode relaunch, so that threads
	 * running it can be interrupted.
	 */
	private static final String ORG_ECLIPSE_UI_INTERNAL_REGISTRY_UI_EXTENSION_TRACKER = "org.eclipse.ui.internal.registry.UIExtensionTracker"; //$NON-NLS-1$

	private static final Logger log = Logger
			.getLogger(AgentRelaunch.class);

	/**
	 * Created lazily by getInstance and dropped by refresh. Nothing synchronizes it, so concurrent
	 * first calls could each build an instance.
	 */
	private static AgentRelaunch instance = null;

	public static AgentRelaunch getInstance() {
		if (instance == null)
			instance = new AgentRelaunch();
		return instance;
	}

	// TODO Refactor to avoid refresh
	@Deprecated
	public static void refresh() {
		// The next getInstance call builds a fresh object, so every relaunch field returns to its
		// default and the cached eclipseCommands is parsed again.
		instance = null;
	}

	/**
	 * System property holding the current VM path. A value ending in .dll or .so means the VM runs
	 * inside the launcher process.
	 */
	private static final String PROP_VM = "eclipse.vm"; //$NON-NLS-1$

	/**
	 * System property holding the current VM arguments as one text block. It is reused verbatim
	 * when the current VM is a library VM.
	 */
	private static final String PROP_VMARGS = "eclipse.vmargs"; //$NON-NLS-1$

	/**
	 * Newline-separated command line of the running launcher. getEclipseCommands splits it, and
	 * getArgument looks up flag values in it.
	 */
	private static final String PROP_COMMANDS = "eclipse.commands"; //$NON-NLS-1$

	/**
	 * Set to EXIT_RELAUNCH together with eclipse.exitdata when the restart is handed back to the
	 * running launcher.
	 */
	private static final String PROP_EXIT_CODE = "eclipse.exitcode"; //$NON-NLS-1$

	private static final String EXIT_DATA_ARG = "-exitdata"; //$NON-NLS-1$

	private static final String NL_ARG = "-nl"; //$NON-NLS-1$

	private static final String WS_ARG = "-ws"; //$NON-NLS-1$

	private static final String OS_ARG = "-os"; //$NON-NLS-1$

	private static final String ARCH_ARG = "-arch"; //$NON-NLS-1$

	private static final String KEYRING_ARG = "-keyring"; //$NON-NLS-1$
	private static final String PASSWORD_ARG = "-password"; //$NON-NLS-1$

	/**
	 * Marker file in an installer directory. isTemporaryInstaller treats that directory as a
	 * disposable copy when the file is present.
	 */
	private static final String TEMPORARY_INSTALLER = ".temporary-installer"; //$NON-NLS-1$

	/**
	 * Name the extracted Windows uninstall helper is renamed to inside the temporary copy.
	 * setRelaunchForTemporaryInstallerCleanup uses it as the deletion helper.
	 */
	private static final String CLEANER_EXE = "cleaner.exe"; //$NON-NLS-1$

	/**
	 * Name of a -D system property added to the relaunched VM. Its value is the path of the
	 * temporary installer being run, and adjustInputFileArgument reads it back.
	 */
	public static final String CLEANUP_TEMPORARY_INSTALLER = "cleanup.temporary.installer"; //$NON-NLS-1$

	public static final String INI_EXT = ".ini"; //$NON-NLS-1$

	private static final String UNINSTALL_DIR = "uninstall"; //$NON-NLS-1$

	/**
	 * Program started by the relaunch: a Java VM or launcher VM path for an agent relaunch, or a
	 * deletion program after setRelaunchForCleanup.
	 */
	private String relaunchVm = null;

	/**
	 * VM arguments for the relaunch. addToVmArgs prepends to it, so it must be non-null before
	 * checkForRelaunch adds -D values.
	 */
	private String[] relaunchVmArgs = null;

	private String[] relaunchProgramArgs = null;

	/**
	 * Arguments for the application itself. adjustInputFileArgument and normalizeInput rewrite
	 * entries in place, and filterReinstallImArgument replaces the array.
	 */
	private String[] relaunchApplicationArgs = null;

	/**
	 * When set from the launcher config.ini, this and relaunchArch take precedence over the -ws
	 * and -arch values of the current command line.
	 */
	private String relaunchWs = null;

	private String relaunchArch = null;

	private boolean needsRelaunch = false;

	/**
	 * True for an agent relaunch. setRelaunchForCleanup sets it to false, which drops all
	 * agent-specific arguments from the built command line.
	 */
	private boolean relaunchOfAgent = true;

	/**
	 * Temporary copy of the installer. It is recorded before copying starts, so that a
	 * cancellation can delete a partial copy.
	 */
	private File relaunchTemporaryInstaller = null;

	/**
	 * When non-null, setRelaunchProperties starts this launcher executable as a new process.
	 * Otherwise the command line goes back to the running launcher as exit data.
	 */
	private String relaunchLauncher = null;

	/**
	 * Cache of the parsed launcher command line, filled on first use by getEclipseCommands.
	 */
	private String[] eclipseCommands = null;
	
	/**
	 * Read by the server-mode launch thread to decide whether UI extension tracker threads must be
	 * interrupted before the new process starts.
	 */
	private boolean isAgentPostUpdateInProgress = false;

	/**
	 * Stores the VM and argument groups and returns the launcher path, possibly swapped for its
	 * console variant. The launcher is kept here only when running from a temporary installer; the
	 * other callers decide for themselves. Application arguments are reloaded from agentApp, which
	 * discards earlier set or add calls.
	 */
	public String setDefaultRelaunchArguments(String launcher, //
			String vm, String[] vmargs, String[] programargs, String ws,
			String arch) {
		assert launcher != null : "setDefaultRelaunchArguments(): launcher is null"; //$NON-NLS-1$
		assert vm != null : "setDefaultRelaunchArguments(): vm is null"; //$NON-NLS-1$
		assert vmargs != null : "setDefaultRelaunchArguments(): vmargs is null"; //$NON-NLS-1$
		assert programargs != null : "setDefaultRelaunchArguments(): programargs is null"; //$NON-NLS-1$
		assert ws != null : "setDefaultRelaunchArguments(): ws is null"; //$NON-NLS-1$
		assert arch != null : "setDefaultRelaunchArguments(): arch is null"; //$NON-NLS-1$
		// In silent mode on Windows, the console launcher variant is preferred when it exists.
		if (CmdLine.CL.isSilentMode()) {
			launcher = getSilentLauncher(launcher);
		}
		if (this.isTemporaryInstaller()) {
			this.relaunchLauncher = launcher;
		}
		this.relaunchVm = vm;
		this.relaunchVmArgs = vmargs;
		this.relaunchProgramArgs = programargs;
		this.relaunchApplicationArgs = agentApp.getApplicationArgs();
		this.relaunchWs = ws;
		this.relaunchArch = arch;
		return launcher;
	}

	/**
	 * Example: "C:\im\install.exe" loses its last four characters, ".exe", and becomes
	 * "C:\im\installc.exe". That path is returned only if it is an existing file. Non-Windows
	 * launchers and names already ending in "c.exe" come back unchanged.
	 */
	private String getSilentLauncher(String launcher) {
		boolean isWin32 = "win32".equals(Platform.getOS()); //$NON-NLS-1$
		if (!isWin32 || launcher.endsWith("c.exe")) { //$NON-NLS-1$
			return launcher;
		}
		File silentLauncher = new File(launcher.substring(0,
				launcher.length() - 4)
				+ "c.exe"); //$NON-NLS-1$
		return silentLauncher.isFile() ? silentLauncher.getPath() : launcher;
	}

	/**
	 * Sets up the relaunch from the launcher .ini of the agent instance location.
	 * 
	 * @return whether successful or not.
	 */
	public boolean setRelaunchWithLauncherIniArguments() {
		// Reads the launcher .ini of the agent's own location with no suggested file name. Only
		// the stored fields change, and no launcher process is selected.
		File agentDir = Agent.getInstance().getAgentSelfLocation();
		return getLauncherIniArguments(agentDir, null) != null ? true : false;
	}
	
	/**
	 * Relaunches into a command that deletes both the logical install directory and the
	 * application data location. The home-directory installer state is removed right away, not at
	 * relaunch time.
	 */
	public void setRelaunchForUninstall(File installLocation) { 
		installLocation = AgentInstall.getInstance().getLogicalInstallLocation(installLocation);
		// delete the product data too
		String[] dirsToDelete = new String[] { installLocation.getPath(), CicCommonSettings.getApplicationDataLocation() };
		File helper = new File(getUninstallDir(), "UninstallHelper.exe"); //$NON-NLS-1$
		setRelaunchForCleanup(dirsToDelete, helper);
		deleteImInstallerState();
		
	}

	/**
	 * A launcher process is chosen only when the VM runs inside the launcher, or when installing
	 * from multiple disks. Otherwise the relaunch goes through exit data with a plain Java
	 * executable.
	 */
	public boolean setRelaunchWithInstalledLauncherIniArguments(File agentDir) {
		String launcher = getLauncherIniArguments(agentDir, null);
		if (launcher != null) {
			if (isVmInLauncher()
					|| AgentInstall.getInstance()
							.isInstallFromMultipleDisks()) {
				this.relaunchLauncher = launcher;
			}
		}
		return launcher != null ? true : false;
	}

	/**
	 * Overload with explicit plugins directory and config.ini. forceLauncher stores the result
	 * unconditionally, so a null launcher then clears relaunchLauncher.
	 */
	public boolean setRelaunchWithInstalledLauncherIniArguments(File agentDir,
			File pluginsDir, File configIni, boolean forceLauncher) {
		String launcher = getLauncherIniArguments(agentDir, null, pluginsDir,
				configIni);
		if ((launcher != null && (isVmInLauncher() || AgentInstall.getInstance()
				.isInstallFromMultipleDisks()))
				|| forceLauncher) {
			this.relaunchLauncher = launcher;
		}
		return launcher != null ? true : false;
	}

	/**
	 * The assertion on relaunchVm requires that default arguments were already set, because
	 * setDefaultRelaunchArguments would otherwise overwrite these.
	 */
	public void setRelaunchApplicationArguments(String[] appargs) {
		assert appargs != null : "setRelaunchApplicationArguments(): appargs is null"; //$NON-NLS-1$
		assert relaunchVm != null : "setRelaunchApplicationArguments(): relaunchVm is null"; //$NON-NLS-1$
		this.relaunchApplicationArgs = appargs;
	}

	/**
	 * Appends to the current application arguments. Example: [-input, a.xml] plus [-silent] gives
	 * [-input, a.xml, -silent].
	 */
	public void addRelaunchApplicationArguments(String[] appargs) {
		assert appargs != null : "setRelaunchApplicationArguments(): appargs is null"; //$NON-NLS-1$
		assert relaunchVm != null : "setRelaunchApplicationArguments(): relaunchVm is null"; //$NON-NLS-1$
		assert relaunchApplicationArgs != null : "setRelaunchApplicationArguments(): relaunchApplicationArgs is null"; //$NON-NLS-1$
		String[] newappargs = new String[relaunchApplicationArgs.length
				+ appargs.length];
		System.arraycopy(relaunchApplicationArgs, 0, newappargs, 0,
				relaunchApplicationArgs.length);
		System.arraycopy(appargs, 0, newappargs, relaunchApplicationArgs.length,
				appargs.length);
		this.relaunchApplicationArgs = newappargs;
	}

	public String[] getRelaunchProgramArguments() {
		return relaunchProgramArgs;
	}

	public String[] getRelaunchApplicationArguments() {
		return relaunchApplicationArgs;
	}

	/**
	 * Maps the -toolId value to an .ini path relative to the agent directory. On macOS the GUI
	 * tools live inside .app bundles under Contents/MacOS, while the c-suffixed console variants
	 * sit at the top. An unknown or missing toolId yields null, so getLauncherIniFile falls back
	 * to scanning.
	 */
	public String getSuggestedIniFile() {
		String result = null;
		String toolId = CmdLine.CL.getParam1StrVal("-toolId"); //$NON-NLS-1$
		if ("macosx".equals(Platform.getOS())) { //$NON-NLS-1$
			if ("install".equals(toolId)) { //$NON-NLS-1$
				result = "Install.app/Contents/MacOS/install" + INI_EXT; //$NON-NLS-1$
			} else if ("installc".equals(toolId)) { //$NON-NLS-1$
				result = "installc" + INI_EXT; //$NON-NLS-1$
			} else if ("userinst".equals(toolId)) { //$NON-NLS-1$
				result = "Userinst.app/Contents/MacOS/userinst" + INI_EXT; //$NON-NLS-1$
			} else if ("userinstc".equals(toolId)) { //$NON-NLS-1$
				result = "userinstc" + INI_EXT; //$NON-NLS-1$
			} else if ("groupinst".equals(toolId)) { //$NON-NLS-1$
				result = "Groupinst.app/Contents/MacOS/groupinst" + INI_EXT; //$NON-NLS-1$
			} else if ("groupinstc".equals(toolId)) { //$NON-NLS-1$
				result = "groupinstc" + INI_EXT; //$NON-NLS-1$
			}
		} else {
			if ("install".equals(toolId)) { //$NON-NLS-1$
				result = "install" + INI_EXT; //$NON-NLS-1$
			} else if ("installc".equals(toolId)) { //$NON-NLS-1$
				result = "installc" + INI_EXT; //$NON-NLS-1$
			} else if ("userinst".equals(toolId)) { //$NON-NLS-1$
				result = "userinst" + INI_EXT; //$NON-NLS-1$
			} else if ("userinstc".equals(toolId)) { //$NON-NLS-1$
				result = "userinstc" + INI_EXT; //$NON-NLS-1$
			} else if ("groupinst".equals(toolId)) { //$NON-NLS-1$
				result = "groupinst" + INI_EXT; //$NON-NLS-1$
			} else if ("groupinstc".equals(toolId)) { //$NON-NLS-1$
				result = "groupinstc" + INI_EXT; //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * On non-Windows systems, the umask is tightened while the directory is created and restored
	 * in the finally block, even if creation throws.
	 */
	private File createSecureTempDir(String prefix, boolean isWindows)
			throws IOException {
		int previousUmask = 0;
		if (!isWindows) {
			previousUmask = PlatformUtils.getUmask();
		}
		try {
			if (!isWindows) {
				// umask 077: only the owner gets access
				PlatformUtils.setUmask(63);
			}
			return FileUtil.createTempDir(prefix, null, null);
		} finally {
			if (!isWindows) {
				PlatformUtils.setUmask(previousUmask);
			}
		}
	}

	/**
	 * Copies the installer to a private temporary directory and configures a relaunch from that
	 * copy. Progress is split 1/98/1 over setup, the copy, and the final configuration. Every
	 * failure returns an ERROR status and leaves needsRelaunch unchanged.
	 */
	public IStatus setRelaunchWithTemporaryInstaller(File installerLocation,
			String[] fileExclusions, IProgressMonitor monitor) {
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor,
				Messages.AgentRelaunch_copyInstallationManager, new int[] {1, 98, 1});
		File dest;
		try {
			boolean isWin32 = "win32".equals(Platform.getOS()); //$NON-NLS-1$
			dest = createSecureTempDir("IBMIM", isWin32); //$NON-NLS-1$

			// Free space of the volume holding dest is compared with the installer size rounded to
			// 4 KB blocks. The empty dest directory already exists if this check fails.
			File mountPoint = DeviceSystem.getMountPoint(dest);
			long freeSpace = DeviceSystem.getFreeSpace(mountPoint);
			long requiredSpace = FileUtil.getFileSizeOnDisk4kBlocks(installerLocation);
			if (requiredSpace > freeSpace) {
				return new Status(
						IStatus.ERROR,
						AgentActivator.getPluginId(),
						0,
						NLS.bind(
								Messages.AgentRelaunch_insufficientSpaceToCopyInstallationManager,
								new Object[] {
										dest.getPath(),
										FormatUtil.formatBytes(freeSpace),
										FormatUtil.formatBytes(requiredSpace) }),
						null);
			}
			// Recorded before anything is copied, so cancelRelaunchWithTemporaryInstaller can
			// remove a partial copy.
			this.relaunchTemporaryInstaller = dest;

			// The cleaner removes files that can't be deleted while running
			if(isWin32){
				unzipCleaner(installerLocation, dest);
			}
			
			// The empty marker travels with the copy. When the agent is relaunched from there,
			// isTemporaryInstaller returns true and the copy is later deleted.
			File tiFile = new File(dest, TEMPORARY_INSTALLER);
			FileUtil.writeFile(tiFile, ""); //$NON-NLS-1$
			pm.next().done();

			FileUtil.copyDir(installerLocation, dest, pm.next());
			// A cancelled copy returns OK without marking a relaunch. The directory stays until
			// cancelRelaunchWithTemporaryInstaller removes it.
			if (monitor.isCanceled()) {
				return Status.OK_STATUS;
			}
			
			// Recursively grants the owner read and execute rights over the copy, so the launcher
			// and the VM binaries inside it can run.
			if (!isWin32){
				FileUtil.chmod("u+rx", true, new String[] { dest.getPath() }); //$NON-NLS-1$
			}

			// Exclusions are paths relative to the copy. Only existing regular files are deleted,
			// missing ones are ignored, and a failed delete aborts with an error.
			for (String fileExclusion : fileExclusions) {
				File excludedFile = new File(dest, fileExclusion);
				if (excludedFile.isFile() && !excludedFile.delete()) {
					return Statuses.ERROR.get(Messages.CacheManager_Failed_To_DeleteError, new Object[] { excludedFile.getPath() });
				}
			}
		} catch (IOException e) {
			return new Status(IStatus.ERROR,
					AgentActivator.getPluginId(), 0, e.toString(),
					null);
		}

		// Reading the .ini from the copy points relaunchVm and the argument groups at files inside
		// the copy.
		String launcher = getLauncherIniArguments(dest, getSuggestedIniFile());
		if (launcher == null) {
			return new Status(
					IStatus.ERROR,
					AgentActivator.getPluginId(),
					0,
					NLS.bind(Messages.AgentRelaunch_relaunchProblem,
							LogManager.getDefaultLogFile()
									.getPath()), null);
		}
		// A relative VM path is resolved against the copy. On macOS the .ini sits in
		// Contents/MacOS, three levels below the copy, so a leading "../../../" (9 characters) is
		// stripped instead. Example: "../../../jre_x/jre/bin/java" becomes
		// dest/jre_x/jre/bin/java.
		File vm = new File(relaunchVm);
		if (!vm.isAbsolute()) {
			if ("macosx".equals(Platform.getOS()) && relaunchVm.startsWith("../../../")) {// TODO: fix //$NON-NLS-1$ //$NON-NLS-2$
				vm = new File(dest, relaunchVm.substring(9));
			} else {
				vm = new File(dest, relaunchVm);
			}
		}
		try {
			relaunchVm = vm.getCanonicalPath();
		} catch (IOException e) {
			relaunchVm = vm.getPath();
		}
		if ("macosx".equals(Platform.getOS())) { //$NON-NLS-1$
			createMacosxJreSymlink(dest);
		}
		// A .dll or .so VM cannot be started directly, so the Java executable near it inside the
		// copy is used. On macOS isLibraryVM means something else, so the step is skipped there.
		if (isLibraryVM(relaunchVm) && !"macosx".equals(Platform.getOS())) { //$NON-NLS-1$
			String newVm = findJavaExe(dest, relaunchVm);
			if (newVm == null) {
				return new Status(
						IStatus.ERROR,
						AgentActivator.getPluginId(),
						0,
						NLS.bind(Messages.AgentRelaunch_relaunchProblem,
								LogManager.getDefaultLogFile()
										.getPath()), null);
			}
			relaunchVm = newVm;
		}

		// Rewrites the input file so that locations pointing into the original installer point
		// into the copy.
		try {
			normalizeInput(installerLocation, dest);
		} catch (IOException e) {
			return new Status(IStatus.ERROR,
					AgentActivator.getPluginId(), 0, e.toString(),
					null);
		}
		
		// setNeedsRelaunch may still store false on platforms where relaunch is disabled.
		setNeedsRelaunch(true);

		this.relaunchLauncher = launcher;

		pm.next().done();

		return Status.OK_STATUS;
	}

	/**
	 * For each jre_* directory, replaces jre/Contents/MacOS/libjli.dylib with a symbolic link to
	 * jre/Contents/Home/lib/jli/libjli.dylib unless it is already a link. A null or non-directory
	 * argument, or an unreadable listing, returns without change.
	 */
	private void createMacosxJreSymlink(File installerLocation){

		if(installerLocation == null){
			return;
		}

		if(!installerLocation.isDirectory()){
			return;
		}

		File[] jreDirs = installerLocation.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				if(f.isDirectory() && f.getName().startsWith("jre_")){ //$NON-NLS-1$
					return true;
				}
				return false;
			}
		});

		if(jreDirs == null){
			return;
		}

		for (File jrePath : jreDirs) {
			/*
			 * Replace libjli.dylib with a symbolic link to 
			 * ..../Home/lib/jli/libjli.dylib when it is not one already.
			 */ 
			File libjli = new File(jrePath, 
					"jre/Contents/MacOS/libjli.dylib"); //$NON-NLS-1$

			if(!PlatformUtils.isSymlink(libjli)){
				libjli.delete();
				PlatformUtils.createSymlink(
						jrePath+"/jre/Contents/Home/lib/jli/libjli.dylib",  //$NON-NLS-1$
						libjli.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Undoes setRelaunchWithTemporaryInstaller: clears every relaunch value and recursively
	 * deletes the temporary copy. It reports the interruption as an INFO status. relaunchOfAgent
	 * keeps its value.
	 */
	public IStatus cancelRelaunchWithTemporaryInstaller() {
		this.relaunchVm = null;
		this.relaunchVmArgs = null;
		this.relaunchProgramArgs = null;
		this.relaunchApplicationArgs = null;
		this.relaunchWs = null;
		this.relaunchArch = null;
		this.needsRelaunch = false;
		this.relaunchLauncher = null;

		if (relaunchTemporaryInstaller != null && relaunchTemporaryInstaller.isDirectory()) {
			FileUtil.rm_r(relaunchTemporaryInstaller, true);
			relaunchTemporaryInstaller = null;
		}
		return new Status(IStatus.INFO, AgentActivator.getPluginId(), 0, Messages.AgentRelaunch_copyInterrupted, null);
	}

	public boolean needsRelaunch() {
		return needsRelaunch;
	}
	
	// No relaunch on macOS aarch64 and on Linux s390x
	public void setNeedsRelaunch(boolean needsRelaunch) {
		if (("macosx".equals(Platform.getOS()) && "aarch64".equals(Platform.getOSArch())) //$NON-NLS-1$ //$NON-NLS-2$
				|| ("linux".equals(Platform.getOS()) && CicCommonSettings.getArch().equals("s390x"))) //$NON-NLS-1$ //$NON-NLS-2$
			this.needsRelaunch = false;
		else
			this.needsRelaunch = needsRelaunch;
	}

	/**
	 * Prepends rather than appends. Example: ["-Xmx512m"] plus "-Da=b" gives ["-Da=b",
	 * "-Xmx512m"].
	 */
	private void addToVmArgs(String newVmArg) {
		String[] newVmArgs = new String[this.relaunchVmArgs.length + 1];
		newVmArgs[0] = newVmArg;
		System.arraycopy(this.relaunchVmArgs, 0, newVmArgs, 1, this.relaunchVmArgs.length);
		this.relaunchVmArgs = newVmArgs;
	}

	/**
	 * Called with the application's exit code. EXIT_RESTART forces a relaunch, and no configured
	 * VM cancels it. Returns the exit code unchanged when no relaunch follows; otherwise returns
	 * the value from setRelaunchProperties.
	 */
	public Object checkForRelaunch(Object exitCode) {
		if (IApplication.EXIT_RESTART.equals(exitCode)) {
			this.needsRelaunch = true;
		}
		if (relaunchVm == null) {
			this.needsRelaunch = false;
		}
		boolean temporaryInstaller = isTemporaryInstaller();
		// When a temporary installer ends without a relaunch, a cleanup relaunch is set up
		// instead. That setup sets needsRelaunch again, so the check below still passes on most
		// platforms.
		if (!needsRelaunch && temporaryInstaller) {
			setRelaunchForTemporaryInstallerCleanup();
		}
		if (!this.needsRelaunch)
			return exitCode;

		// TODO Refactor to make this less cryptic
		if (this.relaunchOfAgent) {
			// Both -D values are prepended, so cic.agentRelaunched ends up before the cleanup
			// property in the final VM arguments.
			if (temporaryInstaller) {
				File installerLocation = getAgentInstallerLocation();
				addToVmArgs("-D" + CLEANUP_TEMPORARY_INSTALLER + "=" //$NON-NLS-1$ //$NON-NLS-2$
						+ installerLocation.getPath());
			}
			// Pass the original agent location on to the relaunched agent.
			String agentRelaunchedFrom = System.getProperty("cic.agentRelaunched"); //$NON-NLS-1$
			// An existing value is kept, so a chain of relaunches keeps pointing to the first
			// agent location.
			if (agentRelaunchedFrom == null){
				agentRelaunchedFrom = Agent.getInstance().getAgentSelfLocation().getAbsolutePath();
			}
			addToVmArgs("-Dcic.agentRelaunched=" + agentRelaunchedFrom); //$NON-NLS-1$
			
		}
		return setRelaunchProperties();
	}

	/**
	 * On macOS the vm argument is ignored. The result is true only when the launcher does not run
	 * the JVM out of process and no temporary copy was made. Elsewhere the extension decides,
	 * case-insensitively; for example, "JVM.DLL" gives true.
	 */
	public boolean isLibraryVM(String vm) {
		if ("macosx".equals(Platform.getOS())) { //$NON-NLS-1$
			return !isLauncherRunningJvmOutOfProc()
					&& relaunchTemporaryInstaller == null;
		}
		String lcVm = vm.toLowerCase();
		return (lcVm.endsWith(".dll") || lcVm.endsWith(".so")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * False when the current VM property is unset, as for a process not started by the launcher.
	 */
	public boolean isVmInLauncher() {
		String currVm = System.getProperty(PROP_VM);
		if (currVm == null) {
			return false;
		}
		return isLibraryVM(currVm);
	}

	// TODO: we do not know what java the kernel wants currently
	public String findJavaExe(File installLocation, String vm) {
		File file = new File(vm);
		if (!file.isAbsolute()) {
			if ("macosx".equals(Platform.getOS()) && vm.startsWith("../../../")) {// TODO: fix //$NON-NLS-1$ //$NON-NLS-2$
				file = new File(installLocation, vm.substring(9));
			} else {
				file = new File(installLocation, vm);
			}
		}

		// Try to find the java exe in bin/ of the vm's path.
		File dir = file.getParentFile();
		if (!"bin".equalsIgnoreCase(dir.getName())) { //$NON-NLS-1$
			do {
				dir = dir.getParentFile();
				if (dir == null) {
					log.error(
							"findJavaExe(): cannot find location of java exe for this JVM: \"{0}\"", //$NON-NLS-1$
							new Object[] { vm });
					return null;
				}
				File binDir = new File(dir, "bin"); //$NON-NLS-1$
				if (binDir.isDirectory()) {
					dir = binDir;
					break;
				}
			} while (true);
		}
		// On Windows a silent install gets java.exe, which keeps a console; any other run gets
		// javaw.exe.
		if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
			if (isSilentInstall(agentApp
					.getApplicationArgs())) {
				file = new File(dir, "java.exe"); //$NON-NLS-1$
			} else {
				file = new File(dir, "javaw.exe"); //$NON-NLS-1$
			}
		} else {
			file = new File(dir, "java"); //$NON-NLS-1$
		}
		if (!file.isFile()) {
			log.error(
					"findJavaExe(): cannot find location of java exe for this JVM: \"{0}\"", //$NON-NLS-1$
					new Object[] { vm });
			return null;
		}
		return file.getPath();
	}

	/**
	 * Writes the launcher properties and application arguments to the debug log. The arguments are
	 * joined by newlines without a trailing one.
	 */
	public void logArguments() {
		String none = "<none>"; //$NON-NLS-1$
		log.debug("eclipse.vm={0}", //$NON-NLS-1$
				new Object[] { System.getProperty(PROP_VM, none) });
		log.debug("eclipse.vmargs={0}", //$NON-NLS-1$
				new Object[] { System.getProperty(PROP_VMARGS, none) });
		log.debug("eclipse.commands={0}", //$NON-NLS-1$
				new Object[] { System.getProperty(PROP_COMMANDS, none) });
		String[] args = agentApp.getApplicationArgs();
		String formattedArgs = none;
		if (args.length != 0) {
			StringBuffer sb = new StringBuffer();
			for (String arg : args) {
				sb.append(arg + '\n');
			}
			sb.setLength(sb.length() - 1);
			formattedArgs = sb.toString();
		}
		log.debug("getApplicationArgs()={0}", //$NON-NLS-1$
				new Object[] { formattedArgs });
	}

	/**
	 * Same result as getLauncherPath, with an error logged when no executable sits next to the
	 * .ini.
	 */
	private String getLauncher(File iniFile) {
		String result = getLauncherPath(iniFile);
		if (result == null) {
			log.error(
					"getLauncher(): cannot find exe location for launcher ini \"{0}\"", //$NON-NLS-1$
					new Object[] { iniFile.getPath() });
		}
		return result;
	}
	
	/**
	 * Picks the highest-version macOS launcher plugin, then the first eclipse_*.so in its
	 * binary/macosx.cocoa.x86_64 folder. File.listFiles has no defined order, so with several
	 * matches the choice is not fixed. Returns null when nothing matches.
	 */
	private String getMacosxLauncherLibrary(File pluginsDir)
	{
		/*
		 * Only the 64-bit launcher library of 
		 * com.ibm.cic.agent.core.launcher.macosx is looked up.
		 */
		String macosxLauncherPlugin = getLauncherPluginLocation(pluginsDir, "com.ibm.cic.agent.core.launcher.macosx"); //$NON-NLS-1$
		File macosxLauncherPluginBinary = new File(new File(macosxLauncherPlugin,"binary"), "macosx.cocoa.x86_64"); //$NON-NLS-1$//$NON-NLS-2$
		String launcherLibraryPluginLocation = null;
		File[] libs = macosxLauncherPluginBinary.listFiles(new FilenameFilter(){

			public boolean accept(File dir, String name) {
				if(name.startsWith("eclipse_") && name.endsWith(".so")) { //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				}else{
					return false;
				}
			}
		});

		if (libs != null && libs.length > 0){
			launcherLibraryPluginLocation = libs[0].getPath();
			return launcherLibraryPluginLocation;
		}else {
			return null;
		}
	}

	/**
	 * Lists entries named "<id>_...". The underscore keeps "org.eclipse.equinox.launcher" from
	 * matching its platform fragments, whose next character is a dot. Keeps the highest parsed
	 * version, compared numerically, so 1.10.2 beats 1.3.0. Ties keep the earlier entry. If no
	 * version parses, the first listed entry is used.
	 */
	private String getLauncherPluginLocation(File pluginsDir, String pluginId) {
		final String pluginPrefix = pluginId + '_';
		File[] plugins = pluginsDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith(pluginPrefix);
			}
		});
		if (plugins == null || plugins.length == 0) {
			log.error(
					"getLauncherPluginLocation(): cannot find location for launcher plugin \"{0}\"", //$NON-NLS-1$
					new Object[] { pluginId });
			return null;
		}
		Version maxVersion = Version.emptyVersion;
		File maxPlugin = null;
		for (File plugin : plugins) {
			Object[] idAndVersion = SplitIdVersionUtil
					.splitIdUnderscoreVersion(plugin.getName());
			Version version = (Version) idAndVersion[1];
			if (version != null) {
				if (version.compareTo(maxVersion) > 0) {
					maxVersion = version;
					maxPlugin = plugin;
				}
			}
		}
		if (maxPlugin == null) {
			maxPlugin = plugins[0];
		}
		return maxPlugin.getPath();
	}
	
	public static File getUninstallDir() {
		return new File(CicCommonSettings.getApplicationDataLocation(), UNINSTALL_DIR);
	}
	
	/**
	 * Returns every *.ini entry, or null when agentDir cannot be listed.
	 */
	public static File[] getLauncherIniFiles(File agentDir) {
		File[] result = agentDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// TODO: validate files better
				return name.endsWith(INI_EXT);
			}
		});
		return result;
	}
	
	/**
	 * A suggested .ini is used only if it exists and has a launcher executable next to it.
	 * Otherwise the launcher directory is scanned, which on macOS outside server mode is the
	 * IBMIM.app/Contents/MacOS bundle folder. The first .ini other than launcher.ini that has an
	 * executable wins.
	 */
	private static File getLauncherIniFile(File agentDir, String suggestedIni) {
		File result = null;
		if (suggestedIni != null) {
			File iniCandidate = new File(agentDir, suggestedIni);
			if (iniCandidate.exists()
					&& getLauncherPath(iniCandidate) != null) {
				result = iniCandidate;
			}
		}
		if (result == null) { // scan all files for .ini
			File launcherDir;
			if ("macosx".equals(Platform.getOS()) && !CmdLine.CL.isServerMode()) { //$NON-NLS-1$
				launcherDir = new File(new File(new File(agentDir, "IBMIM.app"), //$NON-NLS-1$
						"Contents"), //$NON-NLS-1$
						"MacOS"); //$NON-NLS-1$
			} else {
				launcherDir = agentDir;
			}
			File[] iniFiles = getLauncherIniFiles(launcherDir);
			if (iniFiles != null) {
				for (File iniFile : iniFiles) {
					if (iniFile.getName().equals("launcher.ini")) { //$NON-NLS-1$
						continue;
					}
					if (getLauncherPath(iniFile) != null) {
						result = iniFile;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Strips ".ini" and, on Windows, adds ".exe": "install.ini" becomes install.exe there and
	 * "install" elsewhere. Returns null unless that executable is an existing file.
	 */
	private static String getLauncherPath(File iniFile) {
		String result = null;
		String path = iniFile.getPath();
		String launcherPath = path.substring(0, path.length() - INI_EXT.length());
		if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
			launcherPath += ".exe"; //$NON-NLS-1$
		}
		File launcher = new File(launcherPath);
		if (launcher.isFile()) {
			result = launcher.getPath();
		}
		return result;
	}

	// TODO: move some code from here to other methods
	// this method also creates the arguments for launcher relaunch, not just JVM relaunch
	// So the name is inaccurate.
	private String getLauncherIniArguments(File agentDir, String suggestedIni) {
		File pluginsDir = new File(agentDir, "plugins"); //$NON-NLS-1$
		File configIni = new File(agentDir,
				"configuration/config.ini"); //$NON-NLS-1$
		return getLauncherIniArguments(agentDir, suggestedIni, pluginsDir,
				configIni);
	}

	/**
	 * Parses the launcher .ini, resolves the launcher, the startup jar and the native launcher
	 * library, and stores the result with setDefaultRelaunchArguments. Example: "-vm",
	 * "jre/bin/java", "-nosplash", "-vmargs", "-Xmx1g" yields VM jre/bin/java, program args
	 * [-nosplash] and VM args [-Xmx1g]. Returns null when any part is missing.
	 */
	public String getLauncherIniArguments(File agentDir, String suggestedIni,
			File pluginsDir, File configIni) {
		File iniFile = getLauncherIniFile(agentDir, suggestedIni);
		if (iniFile == null) {
			log.error("getLauncherIniArguments(): launcher .ini file not found"); //$NON-NLS-1$
			return null;
		}

		String newVm = null;
		ArrayList vmArgs = new ArrayList();
		ArrayList programArgs = new ArrayList();

		BufferedReader reader = null;
		try {
			// On z/OS the .ini is stored in EBCDIC.
			if (CicCommonSettings.isZOS()) {
				reader = new BufferedReader(Encodings.EBCDIC.reader(iniFile));
			} else {
				reader = new BufferedReader(Encodings.DEFAULT.reader(iniFile));
			}

			boolean readingVmArgs = false;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				// "-vm" is checked before the VM-argument state, so it is honoured even after
				// -vmargs. The line after it is taken as the VM even if it looks like a flag, and
				// a later -vm replaces an earlier one. Lines are not trimmed.
				if (line.equals("-vm")) { //$NON-NLS-1$
					newVm = reader.readLine();
					if (newVm == null) {
						break;
					}
				} else if (line.equals("-vmargs")) { //$NON-NLS-1$
					readingVmArgs = true;
				} else if (readingVmArgs) {
					vmArgs.add(line);
				} else {
					programArgs.add(line);
				}
			}
		} catch (IOException e) {
			log.error(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					log.error(e);
				}
			}
		}

		// An IOException above only logs, so a partly read file still counts if its -vm line was
		// read.
		if (newVm == null) {
			log.error("getLauncherIniArguments(): cannot find -vm argument in launcher .ini file"); //$NON-NLS-1$
			return null;
		}
		// When this process runs a separate JVM and the .ini names a library VM, the matching Java
		// executable near it is used instead.
		if (!isVmInLauncher() && isLibraryVM(newVm)) {
			newVm = findJavaExe(agentDir, newVm);
			if (newVm == null) {
				return null;
			}
		}
		String launcher = getLauncher(iniFile);
		if (launcher == null) {
			return null;
		}
		String launcherStartupPluginId = "org.eclipse.equinox.launcher"; //$NON-NLS-1$
		String launcherStartupPluginLocation = getLauncherPluginLocation(
				pluginsDir, launcherStartupPluginId);
		if (launcherStartupPluginLocation == null) {
			return null;
		}
		String arch;
		String ws;
		try {
			Properties properties = FileUtil.readProperties(configIni);
			// Architecture and windowing system come from config.ini and fall back to those of the
			// running platform. An unreadable config.ini aborts.
			arch = properties.getProperty("osgi.arch", Platform.getOSArch()); //$NON-NLS-1$
			ws = properties.getProperty("osgi.ws", Platform.getWS()); //$NON-NLS-1$
		} catch (IOException e) {
			log.error(e);
			return null;
		}
		String launcherLibraryPluginLocation = null;
		if("macosx".equals(Platform.getOS())) //$NON-NLS-1$
		{
			launcherLibraryPluginLocation = getMacosxLauncherLibrary(pluginsDir);
		}
		else
		{
			// Example: ws "win32", OS "win32" and arch "x86_64" give
			// "org.eclipse.equinox.launcher.win32.win32.x86_64".
			String launcherLibraryPluginId = launcherStartupPluginId + '.' //
					+ ws + '.' + Platform.getOS() + '.' + arch;
		
		launcherLibraryPluginLocation = getLauncherPluginLocation(pluginsDir, launcherLibraryPluginId);
		}
		if (launcherLibraryPluginLocation == null) {
			return null;
		}
		// With a separate JVM, java runs the startup jar directly and is told the launcher
		// executable's path. An embedded VM needs neither argument.
		if (!isVmInLauncher()) {
			vmArgs.add("-jar"); //$NON-NLS-1$
			vmArgs.add(launcherStartupPluginLocation);
		}
		if (!isVmInLauncher()) {
			programArgs.add("-launcher"); //$NON-NLS-1$
			programArgs.add(launcher);
		}
		programArgs.add("--launcher.library"); //$NON-NLS-1$
		programArgs.add(launcherLibraryPluginLocation);
		programArgs.add("-startup"); //$NON-NLS-1$
		programArgs.add(launcherStartupPluginLocation);
		return setDefaultRelaunchArguments(launcher, newVm, (String[]) vmArgs
				.toArray(new String[vmArgs.size()]), (String[]) programArgs
				.toArray(new String[programArgs.size()]), ws, arch);
	}

	/**
	 * Builds the newline-separated relaunch command. The VM part comes first: the new VM and its
	 * arguments, or the current library VM with its arguments. Then come agent-only flags, program
	 * arguments, application arguments, and for agents a trailing -vm/-vmargs section. startIndex
	 * marks where the launcher-process arguments begin.
	 */
	private Object setRelaunchProperties() {
		StringBuffer commandLine = new StringBuffer();
		int startIndex;
		String currVm = System.getProperty(PROP_VM);
		if (currVm == null || !isLibraryVM(currVm)) {
			commandLine
					.append(relaunchVm).append('\n');

			for (String relaunchVmArg : relaunchVmArgs) {
				commandLine.append(relaunchVmArg).append('\n');
			}
			// Everything from here on is what a directly started launcher process receives. The VM
			// part above is left out.
			startIndex = commandLine.length();
			if (relaunchOfAgent) {
				String currCommands = System.getProperty(PROP_COMMANDS);
				// The splash is shown again only if the current launcher was given -showsplash.
				String showSplashArg = "-showsplash"; //$NON-NLS-1$
				if (currCommands != null
						&& currCommands.indexOf(showSplashArg) >= 0) {
					commandLine.append(showSplashArg).append('\n');
				}

				// A macOS relaunch from a temporary copy forces an out-of-process JVM. The indexOf
				// check avoids adding it twice when the VM arguments already hold it.
				if ("macosx".equals(Platform.getOS()) && commandLine //$NON-NLS-1$
						.indexOf("--launcher.runJvmOutOfProc") < 0 //$NON-NLS-1$
						&& relaunchTemporaryInstaller != null) {
					commandLine.append(
							"--launcher.runJvmOutOfProc") //$NON-NLS-1$
							.append('\n');
				}
			}
		} else {
			// The current library VM and its argument text are reused verbatim. A newline is added
			// only when the text lacks one.
			commandLine.append(currVm).append('\n');
			String currVmargs = System.getProperty(PROP_VMARGS);
			if (currVmargs != null) {
				commandLine.append(currVmargs);
				if (!currVmargs.endsWith("\n")) { //$NON-NLS-1$
					commandLine.append('\n');
				}
			}
			startIndex = commandLine.length();
		}
		if (relaunchOfAgent) {
			// -exitdata is only forwarded when no launcher process will be started; it reuses the
			// value passed to the current launcher. The warning is skipped for an embedded VM.
			if (relaunchLauncher == null) {
				String exitData = getExitDataArgument();
				if (exitData == null) {
					if (!isVmInLauncher()) {
						log.warning(
								"unable to find \"{0}\" argument in \"{1}\" property", //$NON-NLS-1$
								new Object[] {
										EXIT_DATA_ARG, PROP_COMMANDS });
					}
				} else {
					commandLine.append(EXIT_DATA_ARG).append('\n');
					commandLine.append(exitData).append('\n');
				}
			}

			String nl = getNlArgument();
			if (nl != null) {
				commandLine.append(NL_ARG).append('\n');
				commandLine.append(nl).append('\n');
			}

			String ws = relaunchWs != null ? relaunchWs : getWsArgument();
			if (ws != null) {
				commandLine.append(WS_ARG).append('\n');
				commandLine.append(ws).append('\n');
			}

			String os = getOsArgument();
			if (os != null) {
				commandLine.append(OS_ARG).append('\n');
				commandLine.append(os).append('\n');
			}

			String arch = relaunchArch != null ? relaunchArch
					: getArchArgument();
			if (arch != null) {
				commandLine.append(ARCH_ARG).append('\n');
				commandLine.append(arch).append('\n');
			}

			String keyring = getKeyringArgument();
			if (keyring != null) {
				commandLine.append(KEYRING_ARG).append('\n');
				commandLine.append(keyring).append('\n');
			}

			// Forwarded as given on the current command line; only the debug log below masks it.
			String password = getPasswordArgument();
			if (password != null) {
				commandLine.append(PASSWORD_ARG).append('\n');
				commandLine.append(password).append('\n');
			}
		}

		for (String relaunchProgramArg : relaunchProgramArgs) {
			commandLine.append(relaunchProgramArg).append('\n');
		}

		if (isSilentInstall(relaunchApplicationArgs)) {
			// silent runs are relaunched without a splash screen
			commandLine.append("-nosplash").append('\n'); //$NON-NLS-1$
		}

		// The input argument is rewritten in place before -reinstallIM is removed, so the index
		// found by getInputFileArgumentIndex is still valid when it is used.
		adjustInputFileArgument();

		filterReinstallImArgument();

		for (String relaunchApplicationArg : relaunchApplicationArgs) {
			commandLine.append(relaunchApplicationArg).append('\n');
		}

		// -vmargs must come last, because the Eclipse launcher treats everything after it as VM
		// arguments.
		if (relaunchOfAgent) {
			if (relaunchTemporaryInstaller != null
					&& Agent.getInstance().dataLocationPromptRequired()) {
				// A temporary-copy relaunch that would prompt for a data location is given the
				// current one explicitly.
				commandLine.append("-dataLocation").append('\n'); //$NON-NLS-1$
				commandLine.append(CicCommonSettings.getApplicationDataLocation()).append('\n');
			}
			commandLine.append("-vm\n").append(relaunchVm).append('\n'); //$NON-NLS-1$
			if (relaunchVmArgs.length != 0) {
				commandLine.append("-vmargs\n"); //$NON-NLS-1$
				for (String relaunchVmArg : relaunchVmArgs) {
					commandLine.append(relaunchVmArg).append('\n');
				}
			}
		}
		// Drops the newline after the last entry. There is always at least the VM line.
		commandLine.setLength(commandLine.length() - 1);
		// keep the password out of the log
		String loggedCommandLine = commandLine.toString();
		// An empty password is skipped, because String.replace with an empty target would insert
		// the mask between every character.
		String loggedPassword = relaunchOfAgent ? getPasswordArgument() : null;
		if (loggedPassword != null && loggedPassword.length() != 0) {
			loggedCommandLine = loggedCommandLine.replace(loggedPassword, "********"); //$NON-NLS-1$
		}
		log.debug(loggedCommandLine);
		if (relaunchLauncher != null) {
			String[] launcherArgs;
			// startIndex exceeds the length only when nothing followed the VM part. Example:
			// "java\n" gives startIndex 5, and trimming leaves length 4, so the launcher gets no
			// arguments. The split limit of -1 keeps empty entries.
			if (startIndex > commandLine.length()) {
				launcherArgs = new String[0];
			} else {
				launcherArgs = commandLine.substring(startIndex).split("\n", -1); //$NON-NLS-1$
			}
			return launchLauncher(relaunchLauncher, launcherArgs);
		}
		// Handing the command back this way lets the running launcher restart with
		// eclipse.exitdata as its new command line.
		System.setProperty(PROP_EXIT_CODE, IApplication.EXIT_RELAUNCH
				.toString());
		System.setProperty("eclipse.exitdata", commandLine.toString()); //$NON-NLS-1$
		return IApplication.EXIT_RELAUNCH;
	}

	/**
	 * Runs the launcher with the given arguments from the system temp directory. Console mode
	 * writes a restart script instead, and server mode shuts the framework down first. The process
	 * is started on a separate thread, so EXIT_OK is returned before it starts, and a failure is
	 * only logged.
	 */
	private Object launchLauncher(String launcher, String[] launcherArgs) {
		final String[] cmdarray = new String[launcherArgs.length + 1];
		cmdarray[0] = launcher;
		System.arraycopy(launcherArgs, 0, cmdarray, 1, launcherArgs.length);
		final File workingDirectory = new File(
				System.getProperty("java.io.tmpdir")); //$NON-NLS-1$

		// In console mode a restart script is written instead of starting the launcher
		if (CmdLine.CL.isConsoleMode()) {
			return createRestartScript(workingDirectory, cmdarray);
		} else if (CmdLine.CL.isServerMode()) {
			EclipseUtil.shutdownFramework();
		}
		
		new Thread() {
			public void run() {
				try {
					// Give the UI time to exit.
					if(CmdLine.CL.isServerMode()) {
						sleep(5000);
						if(isAgentPostUpdateInProgress()){
							killRunawayThreadWithUiExtensionTracker();
							sleep(1000);
						}
					}
					
					ProcessBuilder pb = new ProcessBuilder(Arrays
							.asList(cmdarray));
					pb.directory(workingDirectory);
					pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
					pb.redirectError(ProcessBuilder.Redirect.INHERIT);
					pb.start();
				} catch (Throwable t) {
					log.error(t);
				}
			}
		}.start();
		return IApplication.EXIT_OK;
	}

	/**
	 * Looks only at the current thread group. enumerate may fill fewer slots than activeCount
	 * reported, which leaves nulls. Any thread with the tracker class anywhere in its stack is
	 * interrupted, without waiting for it to end.
	 */
	private boolean killRunawayThreadWithUiExtensionTracker() {
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		int threadCount = group.activeCount();
		if (threadCount > 0) {
			Thread[] threads = new Thread[threadCount];
			group.enumerate(threads);
			for (Thread thread : threads) {
				if (thread == null) {
					continue;
				}
				StackTraceElement[] stackTrace = thread.getStackTrace();
				for (StackTraceElement stackTraceElement : stackTrace) {
					if (stackTraceElement.getClassName().equals(ORG_ECLIPSE_UI_INTERNAL_REGISTRY_UI_EXTENSION_TRACKER)) {
						thread.interrupt();
						break;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Writes the relaunch command as a script instead of running it: a .bat on Windows, a POSIX
	 * shell script elsewhere. The script changes to the working directory, then runs the quoted
	 * command on one line. Any error is logged and gives exit code 1.
	 */
	private Object createRestartScript(File workingDirectory, String[] cmdarray) {
		String location = CmdLine.CL.getRestartScriptLocation();
		File restartScript = null;
		PrintWriter writer = null;
		boolean isWin32 = "win32".equals(Platform.getOS()); //$NON-NLS-1$
		try {
			if (location == null) {
				String suffix;
				if (isWin32) {
					suffix = ".bat"; //$NON-NLS-1$
				} else {
					suffix = ".sh"; //$NON-NLS-1$
				}
				// Outside Windows, a generated script goes into an owner-only temporary directory.
				File tmpDir = (isWin32) ? null : createSecureTempDir(
						"restartIM", isWin32); //$NON-NLS-1$
				restartScript = FileUtil.createTempFile("restartIM", suffix, //$NON-NLS-1$
						tmpDir);
			} else {
				restartScript = new File(location);
			}
			restartScript = restartScript.getCanonicalFile();

			if (CicCommonSettings.isZOS()) {
				writer = new PrintWriter(Encodings.EBCDIC
						.writer(restartScript));
			} else {
				writer = new PrintWriter(Encodings.DEFAULT
						.writer(restartScript));
			}

			if (isWin32) {
				writer.println("@echo off"); //$NON-NLS-1$
				// "cd /d" also switches the drive when the directory is on another one.
				writer.println("cd /d " + win32QuotedArgument(workingDirectory.getCanonicalPath())); //$NON-NLS-1$
				for (String element : cmdarray) {
					writer.print(win32QuotedArgument(element) + " ");	//$NON-NLS-1$
				}
				writer.println();
			} else {
				writer.println("#!/bin/sh"); //$NON-NLS-1$
				writer.println("cd " //$NON-NLS-1$
						+ linuxQuotedArgument(workingDirectory.getCanonicalPath()));
				for (String element : cmdarray) {
					writer.print(linuxQuotedArgument(element) + " "); //$NON-NLS-1$
				}
				writer.println();
			}
		} catch (Exception e) {
			log.error(e);
			return 1;
		} finally {
			// Owner gets read and execute while group and others lose all access. This also runs
			// after a failed write, once the writer exists.
			if (writer != null) {
				writer.close();
				if (!isWin32) {
					FileUtil.chmod("u+rx,go-rwx", false, new String[] { restartScript //$NON-NLS-1$
							.getPath() });
				}
			}
		}
		// For a generated script, the user is warned of its path and a suggested file name.
		if (location == null) {
			String scriptExt = isWin32 ? ".bat" : ".sh"; //$NON-NLS-1$ //$NON-NLS-2$
			log.warning(Messages.AgentRelaunch_restartScript, new Object[] {
					restartScript.getPath(),
					"con-disk-set-inst" + scriptExt });	//$NON-NLS-1$
		}
		return IApplication.EXIT_OK;
	}

	
	/**
	 * Wraps the whole value in double quotes when it holds whitespace or a cmd.exe special
	 * character. Example: "C:\Program Files\x" is quoted, while "C:\tmp\a.exe" stays unchanged.
	 */
	private String win32QuotedArgument(String path) { 
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i); // TODO: handle surrogate index
			if (Character.isWhitespace(c)
					|| "&<>[]{}^=;!'+,`~".indexOf(c) >= 0) { //$NON-NLS-1$
				return '"' + path + '"';
			}
		}
		return path;
	}

	private String linuxQuotedArgument(String path) { 
		// single quotes keep the shell from interpreting anything in the argument
		StringBuffer sb = new StringBuffer(path.length() + 2);
		sb.append('\'');
		// Example: it's becomes 'it'\''s'. The quoted part is closed, an escaped quote follows,
		// and a new quoted part opens.
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '\'') {
				sb.append("'\\''"); //$NON-NLS-1$
			} else {
				sb.append(c);
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	// TODO: shared constant values
	private int getInputFileArgumentIndex() {
		// Finds the value of the "input" command, then returns the index of the first application
		// argument equal to it. Returns -1 when there is no input command or the value is not
		// present.
		CmdCommand cmd = CmdLine.CL.parseCommandFromArray(
				relaunchApplicationArgs, "input"); //$NON-NLS-1$
		if (cmd != null) {
			String arg = cmd.getParamStrVal(0);
			for (int i = 0; i < relaunchApplicationArgs.length; i++) {
				if (relaunchApplicationArgs[i].equals(arg)) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Resolves platform location variables in the input file argument and writes back an absolute
	 * path. When running from a temporary installer and the input lies inside it, the
	 * response-file copy is preferred if it exists. Example: property "/tmp/IBMIM1" and input
	 * "/tmp/IBMIM1/in.xml" select the response file.
	 */
	private void adjustInputFileArgument() {
		int index = getInputFileArgumentIndex();
		if (index < 0) {
			return;
		}
		String inputFile = CmdLine.CL.replacePlatformLocationVar(relaunchApplicationArgs[index]);
		String tempInstaller = System.getProperty(CLEANUP_TEMPORARY_INSTALLER);
		if (tempInstaller != null) {
			File tempInstallerLocation = new File(tempInstaller);
			File inputFileLocation = new File(inputFile);

			if (inputFileLocation.getPath().startsWith(
					tempInstallerLocation.getPath())) {
				String copiedInputFile = CmdLine.CL.getResponseFile();
				if (copiedInputFile != null) {
					File copiedInputFileLocation = new File(copiedInputFile);
					if (copiedInputFileLocation.isFile()) {
						inputFile = copiedInputFile;
					}
				}
			}
		}
		File file = new File(inputFile);
		inputFile = file.getAbsolutePath();
		relaunchApplicationArgs[index] = inputFile;
	}

	private int getReinstallImArgumentIndex() {
		for (int i = 0; i < relaunchApplicationArgs.length; i++) {
			if ("-reinstallIM".equalsIgnoreCase(relaunchApplicationArgs[i])) //$NON-NLS-1$
				return i;
		}
		return -1;
	}

	/**
	 * Applies only to agent relaunches not made from a temporary copy. The first -reinstallIM, in
	 * any case, is removed: [-a, -reinstallIM, -b] becomes [-a, -b].
	 */
	public void filterReinstallImArgument() {
		if (!relaunchOfAgent || relaunchTemporaryInstaller != null) {
			return;
		}
		int index = getReinstallImArgumentIndex();
		if (index < 0) {
			return;
		}
		// remove -reinstallIM
		String[] newRelaunchApplicationArgs = new String[relaunchApplicationArgs.length - 1];
		System.arraycopy(relaunchApplicationArgs, 0,
				newRelaunchApplicationArgs, 0, index);
		System.arraycopy(relaunchApplicationArgs, index + 1,
				newRelaunchApplicationArgs, index, relaunchApplicationArgs.length
						- index - 1);
		relaunchApplicationArgs = newRelaunchApplicationArgs;
	}

	// TODO: clean up agentApp
	private IAgentApp agentApp = new DefaultAgentApp();

	@Deprecated
	public void setAgentApp(IAgentApp agentApp) {
		this.agentApp = agentApp;
	}

	/**
	 * The default application takes the platform application args, without
	 * the -startup argument and its value.
	 */
	private static class DefaultAgentApp implements IAgentApp {

		public String[] getApplicationArgs() {
			String[] appargs = Platform.getApplicationArgs();
			ArrayList appargsList = new ArrayList(appargs.length);
			for (int i = 0; i < appargs.length; i++) {
				String apparg = appargs[i];
				// Strip the -startup argument since an alternate startup point
				// has been provided
				if (apparg.equalsIgnoreCase("-startup")) { //$NON-NLS-1$
					// The value after -startup is dropped too, unless -startup is last or the next
					// entry starts with '-'. Example: [-startup, x.jar, -input, f] becomes
					// [-input, f], while [-startup, -silent] becomes [-silent].
					if (i + 1 != appargs.length && appargs[i + 1].charAt(0) != '-') {
						++i;
					}
				} else {
					appargsList.add(apparg);
				}
			}
			return (String[]) appargsList.toArray(new String[appargsList.size()]);
		}
	}

	/*
	 * Supplies the application args used for a relaunch.
	 */
	public interface IAgentApp {

		public String[] getApplicationArgs();

	}

	/**
	 * An unresolved substitution, which still starts with '$', gives null. An empty result throws
	 * in charAt, and the catch also turns that into null.
	 */
	private String getWin32SystemFolder() {
		try {
			String value = VariableSubstitution.getInstance()
					.performVariableSubstitutions(
							"${specialFolder:SYSTEM}", false); //$NON-NLS-1$
			if (value == null || value.charAt(0) == '$') {
				return null;
			}
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	private boolean isSilentInstall(String[] appArgs) {
		return CmdLine.CL.checkArrayForCommand(appArgs, "-silent"); //$NON-NLS-1$
	}

	/**
	 * Turns the relaunch into a deletion command: relaunchVm becomes the program, and the
	 * application arguments become its flags followed by the directories. Agent flags, VM
	 * arguments, program arguments, ws, arch and the launcher process are all cleared. Example
	 * fallback outside Windows: "/bin/rm -r -f dirA dirB".
	 */
	private void setRelaunchForCleanup(String[] dirsToDelete, File helper) {

		this.relaunchOfAgent = false;
		this.relaunchLauncher = null;

		this.relaunchVmArgs = new String[0];
		this.relaunchProgramArgs = new String[0];
		this.relaunchWs = null;
		this.relaunchArch = null;

		String[] appArgs = null;

		// Windows preference order: wscript.exe running cleanup.js, then the helper executable,
		// then cmd.exe "/c rmdir /q /s". The system folder's cmd.exe is preferred over a bare
		// name.
		if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
			String wscriptPath = getWin32WScriptPath();
			if (wscriptPath != null) {
				String cleanupScriptPath = getWin32CleanupScriptPath();
				if (cleanupScriptPath != null) {
					// "//e:jscript" makes wscript run the file as JScript whatever its extension.
					appArgs = new String[] { "//e:jscript", cleanupScriptPath }; //$NON-NLS-1$
				}
			}
			if (appArgs != null) {
				this.relaunchVm = wscriptPath;
			} else {
				if (helper.isFile()) {
					this.relaunchVm = helper.getPath();
					appArgs = new String[0];
				} else {
					this.relaunchVm = "cmd.exe"; //$NON-NLS-1$
					appArgs = new String[] { "/c", "rmdir", "/q", "/s" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					String systemFolder = getWin32SystemFolder();
					if (systemFolder != null) {
						File cmd = new File(systemFolder, "cmd.exe"); //$NON-NLS-1$
						if (cmd.isFile()) {
							this.relaunchVm = cmd.getPath();
						}
					}
				}
			}
		} else {
			// Outside Windows, the bundled cleanup.sh is preferred. Otherwise rm -r -f is used, as
			// /bin/rm when that file exists.
			String cleanupScriptPath = getNonWin32CleanupScriptPath();
			if (cleanupScriptPath != null) {
				this.relaunchVm = cleanupScriptPath;
				appArgs = new String[0];
			} else {
				this.relaunchVm = "rm"; //$NON-NLS-1$
				appArgs = new String[] { "-r", "-f" }; //$NON-NLS-1$ //$NON-NLS-2$
				File cmd = new File("/bin/rm");  //$NON-NLS-1$
				if (cmd.isFile()) {
					this.relaunchVm = cmd.getPath();
				}
			}
		}

		// work with lists for easy concatenation
		ArrayList appArgList = new ArrayList();
		appArgList.addAll(Arrays.asList(appArgs));
		appArgList.addAll(Arrays.asList(dirsToDelete));

		this.relaunchApplicationArgs = (String[]) appArgList
				.toArray(new String[appArgList.size()]);

		setNeedsRelaunch(true);
	}

	/**
	 * Finds exactly one Windows helper archive in the installer's native directory; on x86_64 the
	 * name prefix gains an extra ".x86_64" segment. The archive is unzipped into the copy and the
	 * helper renamed to the cleaner name. Zero or several matches, or an unzip failure, leave no
	 * cleaner, and cleanup then falls back to the other programs.
	 */
	private void unzipCleaner(File installerLocation, File dest){
		File nativeDir = new File(installerLocation, "native"); //$NON-NLS-1$
		String uninstallerZipName = String.format("com.ibm.cic.agent.win32%s.uninstaller.helper_", //$NON-NLS-1$
				Platform.getOSArch().equals("x86_64") ? ".x86_64" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File[] files = nativeDir.listFiles(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				return name.startsWith(uninstallerZipName);
			}
		});		
		
		if(files == null  || files.length != 1) {
			return;
		}
		IStatus status = Util.unzipFile(false, files[0], dest, true);
		if(!status.isOK()) {
			return;
		}
		File helper = new File(dest, "Win32UninstallHelper.exe"); //$NON-NLS-1$
		helper.renameTo(new File(dest, CLEANER_EXE));
	}

	/**
	 * True only while the agent installer is running from a directory holding the marker file.
	 */
	public boolean isTemporaryInstaller() {
		File installerLocation = getAgentInstallerLocation();
		if (installerLocation == null) {
			return false;
		}
		File tiFile = new File(installerLocation, TEMPORARY_INSTALLER);
		return tiFile.isFile();
	}

	/**
	 * Deletes the running temporary installer directory itself, using the cleaner extracted into
	 * it. It is only reached after isTemporaryInstaller returned true, so the location is
	 * non-null.
	 */
	private void setRelaunchForTemporaryInstallerCleanup() {
		File installerLocation = getAgentInstallerLocation();
		String[] dirsToDelete = new String[] { installerLocation.getPath() };
		File helper = new File(installerLocation, CLEANER_EXE);
		setRelaunchForCleanup(dirsToDelete, helper);
	}

	private File getAgentInstallerLocation() {
		AgentInstall agentInstall = AgentInstall.getInstance();
		if (!agentInstall.isAgentInstallerRunning()) {
			return null;
		}
		return agentInstall.getInstallerLocation();
	}

	/**
	 * Splits the launcher command property once per instance, trimming each entry. Blank entries
	 * are kept, and an empty property gives an empty array.
	 */
	private String[] getEclipseCommands() {
		if (eclipseCommands == null) {
			ArrayList commandList = new ArrayList();
			String commands = System.getProperty(PROP_COMMANDS);
			if (commands != null && commands.trim().length() != 0) {
				String[] args = commands.split("\n"); //$NON-NLS-1$
				for (String rawArg : args) {
					String arg = rawArg.trim();
					commandList.add(arg);
				}
			}
			eclipseCommands = (String[]) commandList
					.toArray(new String[commandList.size()]);
		}
		return eclipseCommands;
	}

	/**
	 * Returns the entry after the first occurrence of argName, or null when the name is absent or
	 * last. Example: "-os\nlinux\n-ws\ngtk" gives "gtk" for "-ws".
	 */
	String getArgument(String argName) {
		String[] args = getEclipseCommands();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (argName.equals(arg)) {
				if (++i < args.length) {
					return args[i];
				}
			}
		}
		return null;
	}

	private boolean isLauncherRunningJvmOutOfProc() {
		// A flag without a value cannot be detected this way: as the last entry it reads as
		// absent.
		if (getArgument("--launcher.runJvmOutOfProc") != null) //$NON-NLS-1$
			return true;
		return false;
	}

	private String getExitDataArgument() {
		return getArgument(EXIT_DATA_ARG);
	}

	private String getNlArgument() {
		return getArgument(NL_ARG);
	}

	private String getWsArgument() {
		return getArgument(WS_ARG);
	}

	private String getOsArgument() {
		return getArgument(OS_ARG);
	}

	private String getArchArgument() {
		return getArgument(ARCH_ARG);
	}

	private String getKeyringArgument() {
		return getArgument(KEYRING_ARG);
	}

	private String getPasswordArgument() {
		return getArgument(PASSWORD_ARG);
	}

	/**
	 * Rewrites the input file so its locations point into the temporary copy, and stores the
	 * rewritten file's path at the same argument index. A companion post-install input file, if it
	 * exists, is rewritten to the name derived from the new path.
	 */
	private void normalizeInput(File installerLocation, File tempInstallerLocation)
			throws IOException {
		int index = getInputFileArgumentIndex();
		if (index < 0) {
			return;
		}
		String inputArg = CmdLine.CL.replacePlatformLocationVar(relaunchApplicationArgs[index]);
		relaunchApplicationArgs[index] = normalizeInput(installerLocation,
				tempInstallerLocation, inputArg, null);

		File postInputFile = AgentInstall.getInstance()
				.getPostAgentInstallInputFile(inputArg);
		if (postInputFile.isFile()) {
			File normalizedPostInputFile = AgentInstall.getInstance()
					.getPostAgentInstallInputFile(
							relaunchApplicationArgs[index]);
			normalizeInput(installerLocation,
					tempInstallerLocation, postInputFile.getPath(),
					normalizedPostInputFile.getPath());
		}
	}

	/**
	 * Chooses where the rewritten input goes: the given path, the mirrored path inside the copy,
	 * or a new install*.xml in the copy. Example: root /media/d, copy /tmp/IM1 and input
	 * /media/d/sub/in.xml give /tmp/IM1/sub/in.xml. A load error returns the canonical input path
	 * unchanged.
	 */
	private String normalizeInput(
			File installerLocation,  // the original installer location
			File tempInstallerLocation, // the copy of the installer that locations are moved to
			String inputPath, 
			String normalizedInputPath) throws IOException {
		String rootPath = installerLocation.getPath();
		String rootPathWithSep = rootPath + File.separatorChar;
		String tempRootPath = tempInstallerLocation.getPath();
		String tempRootPathWithSep = tempRootPath + File.separatorChar;
		File inputFile = new File(inputPath);
		try {
			inputFile = inputFile.getCanonicalFile();
		} catch (IOException e) {
			ExceptionUtil.debugLogToReview(e);
		}
		inputPath = inputFile.getPath();
		File normalizedInputFile;
		if (normalizedInputPath != null) {
			normalizedInputFile = new File(normalizedInputPath);
		} else if (inputPath.startsWith(rootPathWithSep)) {
			normalizedInputFile = new File(tempRootPathWithSep
					+ inputPath.substring(rootPathWithSep.length()));
		} else {
			normalizedInputFile = FileUtil.createTempFile("install", ".xml", //$NON-NLS-1$ //$NON-NLS-2$
					tempInstallerLocation);
		}
		IInput input = new Input();
		try {
			IStatus status = input.load(inputFile);
			if (status.getSeverity() == IStatus.ERROR) {
				log.status(status);
				return inputPath;
			}
		} catch (Exception e) {
			log.error(e);
			return inputPath;
		}
		// Locations under the original root map to the same place in the copy. Other locations
		// stay as written if they do not exist, and become canonical if they do.
		input.normalizeLocations(new IInput.ILocationNormalizer() {
			public String getNormalizedLocation(String location) {
				File file = new File(location);
				String canon;
				try {
					canon = file.getCanonicalPath();
				} catch (IOException e) {
					canon = file.getPath();
				}
				if (canon.equals(rootPath)) {
					return tempRootPath;
				} else if (canon.startsWith(rootPathWithSep)) {
					return tempRootPathWithSep
							+ canon.substring(rootPathWithSep.length());
				}
				if (!file.exists()) {
					return location;
				}
				return canon;
			}
		});
		input.save(normalizedInputFile);
		return normalizedInputFile.getCanonicalPath();
	}

	/**
	 * Removes the installer state in $HOME/IBM/InstallationManagerInstaller, and
	 * the IBM directory too unless it is a symbolic link.
	 */
	private void deleteImInstallerState() {
		// The parent folder is removed with File.delete, which succeeds only when it is empty, and
		// never when it is a symbolic link.
		File ibmDir = new File(System.getProperty("user.home"), "IBM"); //$NON-NLS-1$//$NON-NLS-2$
		if (!ibmDir.isDirectory()) {
			return;
		}
		File imInstallerDir = new File(ibmDir, "InstallationManagerInstaller"); //$NON-NLS-1$
		if (imInstallerDir.isDirectory()) {
			FileUtil.rm_r(imInstallerDir, true);
			if (!PlatformUtils.isSymlink(ibmDir)) {
				ibmDir.delete();
			}
		}
	}

	/**
	 * Reads the CLSID registered for a COM ProgId through registry variable substitution. It
	 * returns null when the value is unresolved or the lookup throws.
	 */
	private String getWin32ClsidFromProgId(String progId) {
		try {
			String clsid = VariableSubstitution.getInstance()
					.performVariableSubstitutions(
							"${registry:HKCR\\" + progId + "\\CLSID\\}", false); //$NON-NLS-1$ //$NON-NLS-2$
			if (clsid == null || clsid.charAt(0) == '$') {
				return null;
			}
			return clsid;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the wscript.exe path only when it exists in the system folder and both WScript.Shell
	 * and Scripting.FileSystemObject are registered.
	 */
	private String getWin32WScriptPath() {
		String systemFolder = getWin32SystemFolder();
		if (systemFolder == null) {
			return null;
		}
		File wscript = new File(systemFolder, "wscript.exe"); //$NON-NLS-1$
		if (!wscript.isFile()) {
			return null;
		}
		String clsid = getWin32ClsidFromProgId("WScript.Shell"); //$NON-NLS-1$
		if (clsid == null) {
			return null;
		}
		clsid = getWin32ClsidFromProgId("Scripting.FileSystemObject"); //$NON-NLS-1$
		if (clsid == null) {
			return null;
		}
		return wscript.getPath();
	}

	/**
	 * Copies the bundled cleanup.js to a temporary file and returns its canonical path, or null
	 * after logging an IOException.
	 */
	private String getWin32CleanupScriptPath() {
		try {
			File tempScriptPath = FileUtil.createTempFile("cleanup", ".js"); //$NON-NLS-1$ //$NON-NLS-2$
			ClassLoader loader = getClass().getClassLoader();
			InputStream input = loader
					.getResourceAsStream("win32/cleanup.js"); //$NON-NLS-1$
			FileUtil.copyStream(input, tempScriptPath,
					new NullProgressMonitor());
			return tempScriptPath.getCanonicalPath();
		} catch (IOException e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Copies the bundled cleanup.sh into an owner-only temporary directory. On z/OS it is
	 * converted with the A2E routine, then made executable. Returns null if chmod fails or an
	 * IOException occurs.
	 */
	private String getNonWin32CleanupScriptPath() {
		try {
			File tmpDir = createSecureTempDir("cleanup", false); //$NON-NLS-1$
			File tempScriptPath = FileUtil.createTempFile("cleanup", ".sh", tmpDir); //$NON-NLS-1$ //$NON-NLS-2$
			ClassLoader loader = getClass().getClassLoader();
			InputStream input = loader.getResourceAsStream("scripts/cleanup.sh"); //$NON-NLS-1$
			FileUtil.copyStream(input, tempScriptPath,
					new NullProgressMonitor());
			if (CicCommonSettings.isZOS()) {
				ConvertUtil.convertAndReplaceFileA2E(tempScriptPath);
			}
			String pathToScript = tempScriptPath.getCanonicalPath();
			boolean status = FileUtil.chmod("u+x", false, //$NON-NLS-1$
					new String[] { pathToScript });
			return status ? pathToScript : null;
		} catch (IOException e) {
			log.error(e);
			return null;
		}
	}
	
	/**
	 * Private, so getInstance is the only way to obtain the shared instance.
	 */
	private AgentRelaunch(){

	}

	public boolean isAgentPostUpdateInProgress() {
		return isAgentPostUpdateInProgress;
	}

	/**
	 * Must be set before launchLauncher's thread checks it, after its 5-second wait in server
	 * mode.
	 */
	public void setAgentPostUpdateInProgress(boolean value) {
		this.isAgentPostUpdateInProgress = value;
	}
}
