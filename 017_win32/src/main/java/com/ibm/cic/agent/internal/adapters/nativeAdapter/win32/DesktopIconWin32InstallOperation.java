/*
 * Creates or removes one Windows shortcut file, described by a DesktopIconWin32NativeData,
 * depending on the phase number the operation was built with. Phase 21 creates the shortcut and
 * phase 51 deletes it; any other phase does nothing. Both phases build the same target path: a
 * root special folder picked by the context value, then the substituted folder, then a file name
 * from getShortcutFile. Removal also prunes the folder chain under the root, deepest directory
 * first.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.win32.DesktopIconWin32NativeData;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class DesktopIconWin32InstallOperation extends ICommonNativeInstallOperation {

	/**
	 * Shared by every instance; used only for the warning when removal fails.
	 */
	private static Logger log = Logger.getLogger(DesktopIconWin32InstallOperation.class);
	/**
	 * Raw values are read from this on each perform call and passed through variable substitution
	 * before use.
	 */
	protected DesktopIconWin32NativeData data;

	public DesktopIconWin32InstallOperation(int phase, IInstallableUnit iu, InstallContext context, DesktopIconWin32NativeData data) {
		super(phase, iu, context);
		this.data = data;
	}

	@Override
	public void perform(IProgressMonitor monitor) throws CoreException {
		boolean result = true;
		String rawName = data.getName();
		// Name and command are resolved before the phase check because both phases need them to
		// build the shortcut file name.
		String iconName = performVariableSubstitutions(rawName);
		String rawCommand = (data.getCommand());
		String iconCommand = performVariableSubstitutions(rawCommand);
		if (getPhase() == 21) {
			IPlatformOperationsProvider winProvider = PlatformOperationsProvider.getProvider();
			String rawFolder = data.getFolder();
			String iconFolder = performVariableSubstitutions(rawFolder);
			String rawWorkingDirectory = data.getWorkingDirectory();
			String iconWorkingDirectory = performVariableSubstitutions(rawWorkingDirectory);
			String rawArguments = data.getArguments();
			String iconArguments = performVariableSubstitutions(rawArguments);
			String rawIconPath = data.getIconPath();
			String iconIconPath = performVariableSubstitutions(rawIconPath);
			int iconIconIndex = data.getIconIndex();
			String iconContext = data.getContext();
			String rawDescription = data.getDescription();
			String iconDescription = performVariableSubstitutions(rawDescription);
			
			String rootFolder = ""; //$NON-NLS-1$
			// Only the exact strings ALL_USER and CURR_USER are accepted; any other context stops
			// the operation with a CoreException before anything is touched on disk.
			if (iconContext.equals("ALL_USER")) { //$NON-NLS-1$
				rootFolder= performVariableSubstitutions("${specialFolder:AllUsersPrograms}"); //$NON-NLS-1$
			} else if (iconContext.equals("CURR_USER")) { //$NON-NLS-1$
				rootFolder= performVariableSubstitutions("${specialFolder:Programs}"); //$NON-NLS-1$
			} else {
				throw (Util.coreException(NLS.bind(Messages.error_invalid_context, iconContext)));
			}
			
			File destPath = new File(rootFolder,iconFolder);
			File shortcutFile = getShortcutFile(destPath, iconName, iconCommand);
			String shortcutFullName = shortcutFile.getAbsolutePath();

			// The folder must exist before the provider writes the shortcut into it; the boolean
			// from mkdirs is not checked, so a failure shows up only through createShortcut.
			if (!destPath.exists())
				destPath.mkdirs();
			result = winProvider.createShortcut(shortcutFullName, iconCommand, iconArguments, iconIconPath,
			iconIconIndex, iconDescription,iconWorkingDirectory);
			// A failed creation is fatal here, unlike removal, which only logs a warning.
			if (!result) {
				throw (Util.coreException(NLS.bind(Messages.desktopIcon_error, Phases.phaseToName(getPhase()), iconName)));
			}
		} else if (getPhase() == 51) {
			String rawFolder = data.getFolder();
			String iconFolder = performVariableSubstitutions(rawFolder);
			String iconContext = data.getContext();
			String rootFolder = ""; //$NON-NLS-1$
			if (iconContext.equals("ALL_USER")) { //$NON-NLS-1$
				rootFolder= performVariableSubstitutions("${specialFolder:AllUsersPrograms}"); //$NON-NLS-1$
			} else if (iconContext.equals("CURR_USER")) { //$NON-NLS-1$
				rootFolder= performVariableSubstitutions("${specialFolder:Programs}"); //$NON-NLS-1$
			} else {
				throw (Util.coreException(NLS.bind(Messages.error_invalid_context, iconContext)));
			}
			File destDir = new File(rootFolder, iconFolder);
			File shortcutFile = getShortcutFile(destDir, iconName, iconCommand);
			// The first guess uses the same naming rule as creation; if it fails, the other
			// extension is tried.
			result = shortcutFile.delete();
			if (!result) {
				// A null alternative means no other name is possible, so result stays false and
				// the warning is logged.
				shortcutFile = getAltShortcutFile(destDir, iconName, iconCommand);
				if (shortcutFile != null)
					result = shortcutFile.delete();
				if (!result) {
					log.warning(Messages.desktopIcon_error, Phases.phaseToName(getPhase()), iconName);
				}
			}
			
			// The folder is passed as a relative path so pruning walks up only the substituted
			// folder part and never deletes the root special folder itself.
			File vrootDir = new File(rootFolder);
			File dirToRemove = new File(iconFolder);
			deleteDirPath(vrootDir, dirToRemove);		
		}
		
	}

	/**
	 * Keeps a name that already ends in either extension; otherwise picks the extension from the
	 * command. For example, name Docs with a URL command gives Docs plus URL_FILE_EXT, and with
	 * any other command gives Docs plus LINK_FILE_EXT.
	 */
	private static File getShortcutFile(File dir, String name, String command) {
		File result;
		if (name.endsWith(Util.URL_FILE_EXT)|| name.endsWith(Util.LINK_FILE_EXT))
			result = new File(dir, name);
		else {
			if (FileURLUtil.isURLString(command, false))
				result = new File(dir,name + Util.URL_FILE_EXT);
			else
				result = new File(dir,name + Util.LINK_FILE_EXT);
		}
		return result;
	}
	
	/**
	 * Gives the link-extension name only in the one case where getShortcutFile chose the URL
	 * extension, which is a bare name with a URL command.
	 */
	private static File getAltShortcutFile(File dir, String name, String command) {
		if ( (!name.endsWith(Util.URL_FILE_EXT)) && (!name.endsWith(Util.LINK_FILE_EXT)) && FileURLUtil.isURLString(command, false))
			return new File(dir, name + Util.LINK_FILE_EXT);

		return null;
	}

	/**
	 * Deletes root/FolderToRemove, then recurses on its parent until the path is null or blank.
	 * For folder A\B this tries root\A\B, then root\A, and then stops because A has no parent.
	 */
	private static void deleteDirPath(File vrootDir, File FolderToRemove) {
		if (FolderToRemove == null || FolderToRemove.toString().trim().length() == 0) {
			// base case reached
			return;
		}
		File dir = new File(vrootDir, FolderToRemove.toString());
		try {
			// File.delete fails on a non-empty directory, so only directories left empty are
			// removed, and the boolean result is ignored.
			dir.getCanonicalFile().delete();
		} catch (IOException e) {
			// do not rethrow exception - quietly error out of here
		}

		// try the parent dir
		deleteDirPath(vrootDir, FolderToRemove.getParentFile());

	}

}
