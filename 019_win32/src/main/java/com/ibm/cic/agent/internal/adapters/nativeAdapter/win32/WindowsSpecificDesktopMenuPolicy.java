/*
 * Decides where Windows desktop menu folders and shortcut files go, and creates or removes them on
 * disk. The menu root is resolved from a user option or a special-folder variable, checked for
 * writability, and cached. Directories and entries take their location from their parent through
 * calculateContainingDir before their disk files are created. Entries become .lnk shortcuts, or
 * .url when the command is a URL string, and are written through the platform operations provider.
 * On deletion the other extension is tried as a fallback, and directories are removed only when
 * empty.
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
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.agent.internal.adapters.nativeAdapter.Messages;
import com.ibm.cic.common.core.utils.FileURLUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

public class WindowsSpecificDesktopMenuPolicy implements IOsSpecificPolicy {
	
	public static String LINK_FILE_EXT = ".lnk"; //$NON-NLS-1$
	public static String URL_FILE_EXT = ".url"; //$NON-NLS-1$

	/**
	 * Cached menu root. It stays null until a writable directory is found, so getDesktopMenuDir
	 * resolves it again on every call while it is null.
	 */
	File m_contextMenuDir;

	public WindowsSpecificDesktopMenuPolicy() {
	}

	public File getDesktopMenuDir(DesktopMenuHandler handler) {
		if (m_contextMenuDir == null) {
			File newDir;
			// A non-empty user option wins; only a null or empty value falls back to the all-users
			// or per-user Programs special folder.
			String dirPath = AgentUserOptions.CIC_START_MENU_ROGRAMS.value();
			if (dirPath == null || dirPath.length() == 0) {
				if (handler.installForAllUsers()) {
					dirPath = handler.performVariableSubstitutions("${specialFolder:AllUsersPrograms}"); //$NON-NLS-1$
				} else {
					dirPath = handler.performVariableSubstitutions("${specialFolder:Programs}"); //$NON-NLS-1$
				}
			}
			newDir = new File(dirPath);
			// The path is cached only when the check succeeds; otherwise null is returned and
			// nothing is remembered.
			if (directoryIsWriteable(newDir)) {
				m_contextMenuDir = newDir;
			}
		}
		return m_contextMenuDir;
	}
	
	/**
	 * Walks up to the nearest existing ancestor and probes it by creating and deleting a dummy
	 * file. A dummy file that already exists counts as writable and is removed. On success the
	 * missing levels are made with mkdirs. For example, if only C:\A exists for C:\A\B\C, the
	 * probe runs in C:\A and then B and C are created.
	 */
	public boolean directoryIsWriteable(File dir) {
		boolean return_value = false;
		File theDir = dir;
		while (theDir != null && !theDir.exists()) {
			theDir = theDir.getParentFile();
		}
		if (theDir != null && theDir.isDirectory()) {
			File testShortCut = new File(theDir, "IBMIM_dummy.lib"); //$NON-NLS-1$
			if (!testShortCut.exists()) {
				try {
					return_value = testShortCut.createNewFile();
				} catch (IOException e) {
					// do nothing
				}
			} else {
				return_value = true;
			}
			if (return_value) {
				return_value = testShortCut.delete();
			}
		}
		if (!return_value) {
			// The warning names the requested directory, not the ancestor that was probed.
			DesktopMenuHandler.log.warning(Messages.directory_is_not_writeable
					, dir.getAbsolutePath());
		} else {
			// create the missing directory below the writeable ancestor
			if (!dir.exists()) {
				return_value = dir.mkdirs();
			}
		}
		return return_value;
	}


	/**
	 * Calculate environment dependent containing directory
	 */
	public File calculateContainingDir(AbstractDesktopElement parent,
			AbstractDesktopElement elem) {
		// A menu is the root, so its location does not depend on the parent.
		if (elem instanceof DesktopMenu) {
			return getDesktopMenuDir(elem.getHandler());
		}
		if (parent instanceof DesktopEntry) {
			// Entries are leaf shortcuts and cannot contain other elements.
			throw new UnsupportedOperationException();
		}
		if (parent instanceof DesktopDirectory) {
			// Children of a directory live inside that directory's own folder, which is the
			// parent's containing dir plus the parent's name.
			return new File(parent.getContainingDir(),
					((DesktopDirectory) parent).getName());
		}
		// Under any other parent, the child shares the parent's containing directory.
		return parent.getContainingDir();
	}

	/**
	 * Create environment dependent directory
	 */
	public boolean createDiskFiles(DesktopDirectory dir) throws CoreException {

		if (dir.getContainingDir() == null)
			throw Util.coreException(Messages.bind(Messages.undefined_directory_containing_dir
					, dir.getName()));

		File newDir = new File(dir.getContainingDir(), dir.getName());
		// An existing folder is reused, so repeating the call still returns true. mkdir does not
		// create ancestors, so the containing directory must already exist.
		if (!newDir.exists()) {
			if (!newDir.mkdir())
				throw Util.coreException(Messages.bind(Messages.cant_create_dir
						, newDir.getAbsolutePath()));

			DesktopMenuHandler.log.debug(Messages.created_dir
					, newDir.getAbsolutePath());

		}
		return true;
	}

	/**
	 * Delete environment dependent directory
	 */
	public boolean deleteDiskFiles(DesktopDirectory dir) {

		if (dir.getContainingDir() == null) {
			DesktopMenuHandler.log.warning(Messages.bind(
					Messages.undefined_directory_containing_dir
					, dir.getName()));
			return false;
		}

		File theDir = new File(dir.getContainingDir(), dir.getName());
		// delete the menu folder only if it is empty
		String[] n = theDir.list();
		if (n != null && n.length == 0) {
			if (!theDir.delete()) {
				DesktopMenuHandler.log.warning(Messages.cant_delete_dir
						, theDir.getAbsolutePath());
				return false;
			}
			DesktopMenuHandler.log.debug(Messages.deleted_dir
					, theDir.getAbsolutePath());
		}
		return true;
	}

	/**
	 * Create environment dependent file
	 */
	public boolean createDiskFiles(DesktopEntry entry) throws CoreException {
		if (entry.getContainingDir() == null) {
			throw Util.coreException(Messages.bind(Messages.undefined_desktop_item_containing_dir
					, entry.getName()));
		}
		
		// The extension (.url or .lnk) is chosen by getShortcutFile from the name and the command.
		File shortcutFile = getShortcutFile(entry.getContainingDir(), entry.getName(), entry.getCommand());
		String shortcutPath = shortcutFile.getAbsolutePath();
		boolean return_value;
		try {
			IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			return_value = provider.createShortcut(shortcutPath, entry.getCommand() ,entry.getArguments() ,entry.getIconPath()
					,entry.getIconIndex() ,entry.getDescription() ,entry.getWorkingDirectory());
		}
		catch (CoreException e)
		{
			return_value = false;
			throw Util.coreException(e,Messages.bind(Messages.cant_create_shrtcut_file
					, shortcutPath ,entry.getCommand()));
		}
		// The provider can report failure without throwing, and that case raises the same error as
		// the exception path.
		if (!return_value) {
			throw Util.coreException(Messages.bind(Messages.cant_create_shrtcut_file
					, shortcutPath ,entry.getCommand()));
		}
		DesktopMenuHandler.log.debug(Messages.created_file
				, shortcutPath);
		return return_value;
	}

	/**
	 * Delete environment dependent file
	 */
	public boolean deleteDiskFiles(DesktopEntry entry) {

		if (entry.getContainingDir() == null) {
			DesktopMenuHandler.log
					.warning(Messages.bind(Messages.undefined_desktop_item_containing_dir
							, entry.getName()));
			return false;
		}
		File shortcutFile = getShortcutFile(entry.getContainingDir(), entry.getName(), entry.getCommand()); 
		// The primary name is tried first. For URL commands the .lnk variant is tried next. The
		// log always shows the primary path, even when the alternate was the one deleted.
		boolean return_value = shortcutFile.delete();
		if (!return_value) {
			File altShortcute = getAltShortcutFile(entry.getContainingDir(), entry.getName(), entry.getCommand());
			if (altShortcute != null)
				return_value = altShortcute.delete();
		}
		if (!return_value) {
			DesktopMenuHandler.log.warning(Messages.cant_delete_file
					, shortcutFile.getAbsolutePath());
		} else {
			DesktopMenuHandler.log.debug(Messages.deleted_file
					, shortcutFile.getAbsolutePath());
		}

		return return_value;
	}

	/**
	 * The menu root has no files of its own; its folder is prepared by getDesktopMenuDir.
	 */
	public boolean createDiskFiles(DesktopMenu menu) {
		// nothing to do
		return true;
	}

	public boolean deleteDiskFiles(DesktopMenu menu) {
		// nothing to do
		return true;
	}

	/**
	 * The shortcut file will be a URL if we have a URL head and not already ending with the current exts
	 */
	private static File getShortcutFile(File shortcutFolder, String name, String command)
	{
		// A name that already ends in .url or .lnk is kept as given. Otherwise "Help" with a URL
		// command gives Help.url, and "Help" with a program path gives Help.lnk.
		if (name.endsWith(URL_FILE_EXT) || name.endsWith(LINK_FILE_EXT))
			return new File(shortcutFolder, name);
		
		if (FileURLUtil.isURLString(command, false))
			return new File(shortcutFolder, name + URL_FILE_EXT); 

		return new File(shortcutFolder, name + LINK_FILE_EXT); 
	}
	
	/**
	 * Returns the .lnk counterpart only for a URL command whose name has no known extension. For
	 * example, "Help" with a URL command gives Help.lnk. In every other case there is no alternate
	 * name, so null is returned.
	 */
	private static File getAltShortcutFile(File shortcutFolder, String name, String command)
	{
		if (name.endsWith(URL_FILE_EXT) || name.endsWith(LINK_FILE_EXT))
			return null;
		
		if (FileURLUtil.isURLString(command, false))
			return new File(shortcutFolder, name + LINK_FILE_EXT); 

		return null; 
	}
}
