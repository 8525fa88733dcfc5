package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.volrepo.DiskTagFile;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * The agent as its own installer: knows whether the running agent is an installation kit (the
 * installer, started through one of the kit tool ids) or the command line of a kit that does not
 * install the agent (IM lite), what agent is installed already, and carries out a reinstall of the
 * agent (-reinstallIM): the installed agent directory is renamed and its install registry data
 * copied aside, and both are restored if the agent was not installed again.
 */
public class AgentInstall {

	private static final Logger log = Logger.getLogger(AgentInstall.class, AgentActivator.getDefault());

	/** tool ids of the installation kit launchers */
	private static final Set<String> INSTALLER_TOOL_IDS = new HashSet<String>(Arrays.asList(new String[] { "install", "installc", //$NON-NLS-1$ //$NON-NLS-2$
			"userinst", "userinstc", "groupinst", "groupinstc", "silentinstall", "isilentinstall", "iusersilentinstall" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	/** tool ids of the command line tools of a kit, which run the agent without installing it */
	private static final Set<String> IM_LITE_TOOL_IDS = new HashSet<String>(Arrays.asList(new String[] { "iimcl", "iimutilsc" })); //$NON-NLS-1$ //$NON-NLS-2$

	/** appended to the agent directory and registry files while a reinstall keeps them aside */
	static final String REINSTALL_BACKUP_SUFFIX = ".reinstallBackup"; //$NON-NLS-1$

	/** appended to an input file to name the input the installed agent runs after installing itself */
	static final String POST_AGENT_INSTALL_INPUT_SUFFIX = ".postAgentInstall"; //$NON-NLS-1$

	private static AgentInstall instance = null;

	private File originalImDir = null;
	private File backupImDir = null;
	private File[] registryFiles = null;
	private IRepositoryInfo installerRepositoryInfo = null;

	public static synchronized AgentInstall getInstance() {
		if (instance == null) {
			instance = new AgentInstall();
		}
		return instance;
	}

	private static String getToolId() {
		return CmdLine.CL.getParam1StrVal("-toolId"); //$NON-NLS-1$
	}

	public boolean isAgentInstallerRunning() {
		String toolId = getToolId();
		return toolId != null && INSTALLER_TOOL_IDS.contains(toolId);
	}

	public boolean isIMLiteRunning() {
		String toolId = getToolId();
		return toolId != null && IM_LITE_TOOL_IDS.contains(toolId);
	}

	/** @return the directory of the running installer (the kit) */
	public File getInstallerLocation() {
		return Agent.getInstance().getAgentSelfLocation();
	}

	public Version getInstallerVersion() {
		return AgentSettings.getRunningAgentVersion();
	}

	public Version getInstallerInternalVersion() {
		return AgentSettings.getRunningAgentInternalVersion();
	}

	public boolean isAgentInstalled() {
		return AgentRegistry.getInstance().getInstalledAgentLocation() != null;
	}

	public Version getInstalledAgentVersion() {
		return AgentRegistry.getInstance().getInstalledAgentVersion();
	}

	public Version getInstalledAgentInternalVersion() {
		return AgentRegistry.getInstance().getInstalledAgentInternalVersion();
	}

	/** A reinstall is asked for and the installer runs. */
	public boolean reinstallIM() {
		return CmdLine.CL.reinstallIM() && isAgentInstallerRunning();
	}

	/**
	 * A kit's command line can not reinstall the agent.
	 */
	public IStatus checkForIMLite() {
		if (isIMLiteRunning() && CmdLine.CL.reinstallIM()) {
			return Statuses.ERROR.get(Messages.AgentInstall_reinstallImOnlyForImInstaller);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Checks the installer against the agent installed already: a reinstall needs the installer,
	 * an installed agent and an installed agent that is not newer than the installer; the
	 * installer must use the application data location of the installed agent.
	 */
	public IStatus checkForAgentInstall() {
		if (CmdLine.CL.reinstallIM()) {
			if (!isAgentInstallerRunning()) {
				return Statuses.ERROR.get(Messages.AgentInstall_reinstallImOnlyForImInstaller);
			}
			if (!isAgentInstalled()) {
				return Statuses.ERROR.get(Messages.AgentInstall_reinstallImOnlyWhenImInstalled);
			}
			if (getInstalledAgentVersion().compareTo(getInstallerVersion()) > 0) {
				return Statuses.ERROR.get(NLS.bind(Messages.AgentInstall_reinstallImWhenInstalledImIsNewer, getInstalledAgentVersion(), getInstallerVersion()));
			}
		}
		if (isAgentInstallerRunning() && isAgentInstalled()) {
			File installedAppData = AgentRegistry.getInstance().getInstalledAgentAppDataLocation();
			String appData = CicCommonSettings.getApplicationDataLocation();
			if (installedAppData != null && appData != null && !FileUtil.filesAreSame(installedAppData, new File(appData))) {
				return Statuses.ERROR.get(NLS.bind(Messages.AgentInstall_imInstalledAlreadyWithDifferentAppDataLocation,
						AgentRegistry.getInstance().getInstalledAgentLocation(), installedAppData));
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * For a reinstall, renames the installed agent directory and copies its install registry
	 * files aside, so restoreOriginalIM can put them back.
	 */
	public IStatus backupOriginalIM(File installLocation, File[] registryData) {
		if (!reinstallIM()) {
			return Status.OK_STATUS;
		}
		log.info(Messages.AgentInstall_reinstallIm);
		File backup = new File(installLocation.getParentFile(), installLocation.getName() + REINSTALL_BACKUP_SUFFIX);
		if (installLocation.exists()) {
			FileUtil.rm_r(backup, true);
			if (!installLocation.renameTo(backup)) {
				return Statuses.ERROR.get(NLS.bind(Messages.AgentInstall_reinstallImRenameImDirFailed, installLocation, backup));
			}
			log.info(NLS.bind(Messages.AgentInstall_reinstallImRenameImDirSucceeded, installLocation, backup));
			originalImDir = installLocation;
			backupImDir = backup;
		}
		try {
			for (int i = 0; i < registryData.length; i++) {
				if (registryData[i].isFile()) {
					Files.copy(registryData[i].toPath(), backupFile(registryData[i]).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			registryFiles = registryData;
			log.info(Messages.AgentInstall_reinstallImBackupInstallRegistryDataSucceeded);
		} catch (IOException e) {
			return Statuses.ERROR.get(e, NLS.bind(Messages.AgentInstall_reinstallImBackupInstallRegistryDataFailed, e.getMessage()));
		}
		return Status.OK_STATUS;
	}

	private static File backupFile(File file) {
		return new File(file.getPath() + REINSTALL_BACKUP_SUFFIX);
	}

	/**
	 * Ends a reinstall: when the agent was installed again the saved copies are removed,
	 * otherwise the original agent directory and install registry data are put back.
	 */
	public IStatus restoreOriginalIM() {
		if (originalImDir == null && registryFiles == null) {
			return Status.OK_STATUS;
		}
		IStatus status = Agent.getInstance().getAgentOffering() != null ? removeBackup() : restoreBackup();
		originalImDir = null;
		backupImDir = null;
		registryFiles = null;
		return status;
	}

	private IStatus removeBackup() {
		if (backupImDir != null) {
			if (!FileUtil.rm_r(backupImDir, true)) {
				return Statuses.WARNING.get(NLS.bind(Messages.AgentInstall_reinstallImRemoveOrigImDirFailed, backupImDir));
			}
			log.info(NLS.bind(Messages.AgentInstall_reinstallImRemoveOrigImDirSucceeded, backupImDir));
		}
		if (registryFiles != null) {
			for (int i = 0; i < registryFiles.length; i++) {
				File backup = backupFile(registryFiles[i]);
				if (backup.exists() && !backup.delete()) {
					return Statuses.WARNING.get(NLS.bind(Messages.AgentInstall_reinstallImRemoveBackupInstallRegistryDataFailed, backup));
				}
			}
			log.info(Messages.AgentInstall_reinstallImRemoveBackupInstallRegistryDataSucceeded);
		}
		return Status.OK_STATUS;
	}

	private IStatus restoreBackup() {
		if (backupImDir != null) {
			FileUtil.rm_r(originalImDir, true);
			if (!backupImDir.renameTo(originalImDir)) {
				return Statuses.ERROR.get(NLS.bind(Messages.AgentInstall_reinstallImRestoreImDirFailed, backupImDir, originalImDir));
			}
			log.info(NLS.bind(Messages.AgentInstall_reinstallImRestoreImDirSucceeded, originalImDir));
		}
		if (registryFiles != null) {
			try {
				for (int i = 0; i < registryFiles.length; i++) {
					File backup = backupFile(registryFiles[i]);
					if (backup.isFile()) {
						Files.move(backup.toPath(), registryFiles[i].toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
				log.info(Messages.AgentInstall_reinstallImRestoreInstallRegistryDataSucceeded);
			} catch (IOException e) {
				return Statuses.ERROR.get(e, NLS.bind(Messages.AgentInstall_reinstallImRestoreInstallRegistryDataFailed, e.getMessage()));
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * @return the agent's install location, also while a reinstall keeps it renamed aside
	 */
	public File getLogicalInstallLocation(File installLocation) {
		if (backupImDir != null && FileUtil.filesAreSame(installLocation, backupImDir)) {
			return originalImDir;
		}
		return installLocation;
	}

	/** The installer runs from a disk of a set of several disks. */
	public boolean isInstallFromMultipleDisks() {
		if (!isAgentInstallerRunning()) {
			return false;
		}
		File location = getInstallerLocation();
		return DiskTagFile.getFile(location).exists()
				|| (location.getParentFile() != null && DiskTagFile.getFile(location.getParentFile()).exists());
	}

	/** Copies the installer to a temporary directory and relaunches from there. */
	public IStatus relaunchWithTemporaryInstaller(IProgressMonitor monitor) {
		return AgentRelaunch.getInstance().setRelaunchWithTemporaryInstaller(getInstallerLocation(), new String[0], monitor);
	}

	public IStatus cancelRelaunchWithTemporaryInstaller() {
		return AgentRelaunch.getInstance().cancelRelaunchWithTemporaryInstaller();
	}

	/**
	 * Remembers a repository inside the running installer, which is removed from the repository
	 * group when the session ends.
	 */
	public void checkAndSetInstallerContext(IRepositoryInfo repInfo) {
		if (!isAgentInstallerRunning() || repInfo == null || repInfo.getLocationStr() == null) {
			return;
		}
		try {
			String repo = new File(repInfo.getLocationStr()).getCanonicalPath();
			String installer = getInstallerLocation().getCanonicalPath();
			if (repo.equals(installer) || repo.startsWith(installer + File.separator)) {
				installerRepositoryInfo = repInfo;
			}
		} catch (IOException e) {
			log.debug(e);
		}
	}

	public void removeInstallerArtifactRepository() {
		if (installerRepositoryInfo == null) {
			return;
		}
		IRepositoryGroup group = Agent.getInstance().getRepositoryGroup();
		IRepository repository = group.findRepository(installerRepositoryInfo);
		if (repository != null) {
			group.removeRepository(repository);
		}
		installerRepositoryInfo = null;
	}

	/**
	 * @return the file holding the input the installed agent runs after installing itself
	 */
	public File getPostAgentInstallInputFile(String inputFile) {
		return new File(inputFile + POST_AGENT_INSTALL_INPUT_SUFFIX);
	}

	/**
	 * Records the job that installs the agent as the input the installed agent runs after the
	 * restart, beside the response file in use or else in the application data location.
	 */
	public IStatus setPostAgentInstallInput(AgentJob job) {
		String input = CmdLine.CL.getResponseFile();
		if (input == null) {
			input = new File(CicCommonSettings.getApplicationDataLocation(), "agentInstall.xml").getPath(); //$NON-NLS-1$
		}
		CommandRecorder recorder = new CommandRecorder();
		recorder.recordJobs(new AgentJob[] { job }, true);
		return recorder.saveToFile(getPostAgentInstallInputFile(input));
	}
}
