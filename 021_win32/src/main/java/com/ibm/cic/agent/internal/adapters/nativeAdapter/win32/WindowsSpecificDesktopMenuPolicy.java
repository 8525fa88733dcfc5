/*
 * Places Windows program-menu shortcuts and folders on disk and creates or removes them. The menu
 * root is resolved once and cached. For the ALL_USER context the all-users programs folder is
 * preferred if a probe shows it is writable, and otherwise the current user's programs folder is
 * used. Each element's folder is derived from its parent's folder. Directories are made with
 * mkdir, and entries become .lnk or .url files through the platform provider. Creation reports
 * failure by throwing CoreException, while deletion logs a warning and returns false.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.Util;
import com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu.AbstractDesktopElement;
import com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu.DesktopDirectory;
import com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu.DesktopEntry;
import com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu.DesktopMenu;
import com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu.DesktopMenuHandler;
import com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu.IOsSpecificPolicy;
import com.ibm.cic.agent.internal.adapters.nativeAdapter.Messages;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.cic.common.core.utils.FileURLUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

public class WindowsSpecificDesktopMenuPolicy implements IOsSpecificPolicy {

	/**
	 * These suffixes mark a name as already naming a shortcut file; a name without either gets one
	 * appended, chosen by whether the command is a URL.
	 */
	public static String LINK_FILE_EXT = ".lnk"; //$NON-NLS-1$
	public static String URL_FILE_EXT = ".url"; //$NON-NLS-1$

	/**
	 * Caches the resolved menu root. Null means it is not yet resolved or no writable folder was
	 * found, in which case the next call tries again.
	 */
	File m_contextMenuDir;

	public WindowsSpecificDesktopMenuPolicy() {
		super();
	}

	public File getDesktopMenuDir(DesktopMenuHandler handler) {
		if (m_contextMenuDir == null) {
			if (handler.getContext().equals("ALL_USER")) { //$NON-NLS-1$
				// Create link in the All Programs group by default.
				String dirPath = handler.performVariableSubstitutions("${specialFolder:AllUsersPrograms}"); //$NON-NLS-1$
				File newDir = new File(dirPath);
				if (directoryIsWriteable(newDir)) {
					m_contextMenuDir = newDir;
				}
			}
			// The outer null check means this runs for every context except an ALL_USER call whose
			// all-users folder was accepted. If neither folder is writable, null is returned.
			if (m_contextMenuDir == null || handler.getContext().equals("CURR_USER")) { //$NON-NLS-1$
				String dirPath = handler.performVariableSubstitutions("${specialFolder:Programs}"); //$NON-NLS-1$
				File newDir = new File(dirPath);
				if (directoryIsWriteable(newDir)) {
					m_contextMenuDir = newDir;
				}
			}
		}
		return m_contextMenuDir;
	}

	/**
	 * Trys to test whether user has permission to write files into a directory.
	 * 
	 * @param dir
	 * @return boolean
	 */
	public boolean directoryIsWriteable(File dir) {
		boolean return_value = false;
		File theDir = dir;
		// Walks up to the nearest existing ancestor, so a folder that does not exist yet is judged
		// by the place where it would be created.
		while ((theDir != null) && (!theDir.exists())) {
			theDir = theDir.getParentFile();
		}
		if (theDir != null && theDir.isDirectory()) {
			// Probes by creating and then deleting a file. A probe file that already exists counts
			// only if it can be deleted, so a folder that allows creating files but not removing
			// them is reported as not writable.
			File testShortCut = new File(theDir, "IBMIM_dummy.lib"); //$NON-NLS-1$
			if (!testShortCut.exists()) {
				try {
					return_value = testShortCut.createNewFile();
				} catch (IOException e) {
				}
			} else {
				return_value = true;
			}
			if (return_value) {
				return_value = testShortCut.delete();
			}
		}
		if (!return_value) {
			DesktopMenuHandler.log.debug(Messages.directory_is_not_writeable,  dir.getAbsolutePath());	    
		}
		
		return return_value;
	}

	public File calculateContainingDir(AbstractDesktopElement parent, AbstractDesktopElement elem) {
		if (elem instanceof DesktopMenu) {
			// Menus are roots, so their folder comes from the handler. A child of a directory
			// lives in that directory's own subfolder, for example "Tools" under the programs
			// folder. Any other parent passes on its own containing folder.
			return getDesktopMenuDir(elem.getHandler());
		} else if (parent instanceof DesktopEntry) {
			// it is invalid to have an entry as a parent in an oo model
			throw new UnsupportedOperationException();
		} else if (parent instanceof DesktopDirectory) {
			return new File(parent.getContainingDir(), ((DesktopDirectory) parent).getName());
		} else {
			return parent.getContainingDir();
		}
	}

	public boolean createDiskFiles(DesktopDirectory dir) throws CoreException {
		boolean return_value;

		if (dir.getContainingDir() == null) {
			throw Util.coreException(NLS.bind(Messages.undefined_directory_containing_dir,  dir.getName()));
		}

		File newDir = new File(dir.getContainingDir(), dir.getName());
		if (!newDir.exists()) {
			// mkdir creates only the last level, so the parent directory's folder must already
			// exist. A folder that already exists counts as success and is still logged as
			// created.
			return_value = newDir.mkdir();
			if (!return_value) {
				throw Util.coreException(NLS.bind(Messages.cant_create_dir,  newDir.getAbsolutePath()));
			}
		} else {
			return_value = true;
		}
		DesktopMenuHandler.log.debug(Messages.created_dir,  newDir.getAbsolutePath());
		return return_value;
	}

	public boolean deleteDiskFiles(DesktopDirectory dir) {
		boolean return_value;
		if (dir.getContainingDir() == null) {
			DesktopMenuHandler.log.warning(NLS.bind(Messages.undefined_directory_containing_dir,  dir.getName()));
			return false;
		}

		File theDir = new File(dir.getContainingDir(), dir.getName());
		// Don't try to remove the dir if it is not empty.  It is probably
		// still in use
		String n[] = theDir.list();
		if (n != null && n.length == 0) {
			return_value = theDir.delete();

			if (return_value == false) {
				DesktopMenuHandler.log.warning(Messages.cant_delete_dir,  theDir.getAbsolutePath());
				return false;
			}
		}
		DesktopMenuHandler.log.debug(Messages.deleted_dir,  theDir.getAbsolutePath());
		return true;

	}

	public boolean createDiskFiles(DesktopEntry entry) throws CoreException {
		boolean return_value;
		if (entry.getContainingDir() == null) {
			throw Util.coreException(NLS.bind(Messages.undefined_desktop_item_containing_dir,  entry.getName()));
		}

		// The name and command decide whether the file is a .lnk or a .url shortcut.
		File shortcutFile = getShortcutFile(entry.getContainingDir(), entry.getName(), entry.getCommand());
		String shortcutPath = shortcutFile.getAbsolutePath();

		try {
			// This method returns true or throws. A provider lookup failure is rethrown with the
			// shortcut path, and a false result from createShortcut is turned into a CoreException
			// below.
			IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			return_value = provider.createShortcut(shortcutPath, entry.getCommand(), entry.getArguments(),
					entry.getIconPath(), entry.getIconIndex(), entry.getDescription(), entry.getWorkingDirectory());
		} catch (CoreException e) {
			return_value = false;
			throw Util.coreException(e, NLS.bind(Messages.cant_create_file,  shortcutPath));

		}

		if (!return_value) {
			throw Util.coreException(NLS.bind(Messages.cant_create_file,  shortcutPath));
		}
		DesktopMenuHandler.log.debug(Messages.created_file,  shortcutPath);
		return return_value;
	}

	public boolean deleteDiskFiles(DesktopEntry entry) {
		boolean return_value;
		if (entry.getContainingDir() == null) {
			DesktopMenuHandler.log.warning(NLS.bind(
					Messages.undefined_desktop_item_containing_dir,  entry.getName()));
			return false;
		}
		File shortcutFile = getShortcutFile(entry.getContainingDir(), entry.getName(), entry.getCommand());
		return_value = shortcutFile.delete();
		if (return_value == false) {
			// Check if there is  any additional shortcut else
			File altShortcute = getAltShortcutFile(entry.getContainingDir(), entry.getName(), entry.getCommand());	
			if (altShortcute != null) 
				return_value = altShortcute.delete(); 
		}
		if (return_value == false) {
			// The warning names the first path even when the fallback was also tried.
			DesktopMenuHandler.log.warning(Messages.cant_delete_file,  shortcutFile.getAbsolutePath());
		} else {
			DesktopMenuHandler.log.debug(Messages.deleted_file,  shortcutFile.getAbsolutePath());
		}
		return return_value;
	}

	/**
	 * Menus map to an existing programs folder and own no files, so creating them and deleting
	 * them both succeed without touching disk.
	 */
	public boolean createDiskFiles(DesktopMenu menu) {

		return true;
	}

	public boolean deleteDiskFiles(DesktopMenu menu) {

		return true;
	}
	
	/**
	 * Returns the File object of the shortcut for a Desktop Menu.
	 * 
	 * @param shortcutFolder
	 * @param name
	 * @param command
	 * @return
	 */
	private static File getShortcutFile(File shortcutFolder, String name, String command) {
		if (name.endsWith(URL_FILE_EXT) || name.endsWith(LINK_FILE_EXT)) {
			return new File(shortcutFolder, name);
			}
		else {
			// The command decides the suffix: URL commands get .url and everything else gets .lnk.
			if (FileURLUtil.isURLString(command, false))
				return new File(shortcutFolder, new StringBuffer(name).append(URL_FILE_EXT).toString());
			else
			return new File(shortcutFolder, new StringBuffer(name).append(LINK_FILE_EXT).toString());
		}
	}
	
	private static File getAltShortcutFile(File shortcutFolder, String name, String command) {
		// An alternate exists only for an unsuffixed name with a URL command, and it is the .lnk
		// counterpart of the primary .url file. Every other case returns null.
		if (name.endsWith(URL_FILE_EXT) || name.endsWith(LINK_FILE_EXT)) {
			return null;
		}
		else {
			if (FileURLUtil.isURLString(command, false))
				return new File(shortcutFolder, new StringBuffer(name).append(LINK_FILE_EXT).toString());
			else
				return null;
		}
	}
}
