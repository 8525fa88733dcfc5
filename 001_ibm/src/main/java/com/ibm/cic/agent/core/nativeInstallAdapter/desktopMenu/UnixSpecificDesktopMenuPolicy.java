/*
 * Writes the desktop menu on Unix systems as freedesktop .desktop files. Every element takes its
 * containing directory from its parent, so the whole tree maps onto one applications directory.
 * The menu creates that directory if needed, folder elements write and delete nothing, and each
 * entry writes or deletes its own file there. The handler's all-users flag chooses between the
 * system directory and the user's one under ${homeLocation}.
 */
package com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.Util;
import com.ibm.cic.agent.internal.adapters.nativeAdapter.Messages;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

/**
 * Freedesktop policy: every entry is a .desktop file in the applications directory, for all
 * users or in the current user's directory; the folders of the menu have no files of their own.
 */
public class UnixSpecificDesktopMenuPolicy implements IOsSpecificPolicy {

	static final String ALL_USER_DIR = "/usr/share/applications"; //$NON-NLS-1$
	static final String CURR_USER_DIR = "${homeLocation}/.local/share/applications"; //$NON-NLS-1$

	/**
	 * False for null and for whitespace-only strings.
	 */
	public static boolean notEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}

	public File getDesktopMenuDir(DesktopMenuHandler handler) {
		return new File(handler.installForAllUsers() ? ALL_USER_DIR : handler.performVariableSubstitutions(CURR_USER_DIR));
	}

	public File calculateContainingDir(AbstractDesktopElement parent, AbstractDesktopElement elem) {
		// Only the menu has a null parent, and every directory and entry inherits its parent's
		// directory. So a folder path such as A/B adds no subdirectories on disk.
		return parent == null ? getDesktopMenuDir(elem.getHandler()) : parent.getContainingDir();
	}

	public boolean createDiskFiles(DesktopMenu menu) throws CoreException {
		File dir = menu.getContainingDir();
		// mkdirs is tried only when the directory is missing, and a failed creation stops the
		// write with a CoreException.
		if (!dir.isDirectory() && !dir.mkdirs())
			throw Util.coreException(NLS.bind(Messages.cant_create_dir, dir.getAbsolutePath()));
		return true;
	}

	public boolean deleteDiskFiles(DesktopMenu menu) {
		return true;
	}

	public boolean createDiskFiles(DesktopDirectory dir) {
		return true;
	}

	public boolean deleteDiskFiles(DesktopDirectory dir) {
		return true;
	}

	/**
	 * Writes the [Desktop Entry] file, readable by all (644).
	 */
	public boolean createDiskFiles(DesktopEntry entry) throws CoreException {
		File file = getDesktopFile(entry);
		// The command and the arguments share one Exec line, separated by a single space. For
		// command /opt/app/run and arguments -x it reads Exec=/opt/app/run -x; blank arguments
		// leave just the command.
		String exec = notEmpty(entry.getArguments()) ? entry.getCommand() + ' ' + entry.getArguments() : entry.getCommand();
		try {
			BufferedWriter bout = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")); //$NON-NLS-1$
			try {
				bout.write("[Desktop Entry]\n"); //$NON-NLS-1$
				bout.write("Encoding=UTF-8\n"); //$NON-NLS-1$
				bout.write("Type=Application\n"); //$NON-NLS-1$
				bout.write("Name=" + entry.getName() + '\n'); //$NON-NLS-1$
				bout.write("Exec=" + exec + '\n'); //$NON-NLS-1$
				// Optional keys are written only when their value is not blank, so no empty Path,
				// Icon, Comment or Categories lines appear.
				if (notEmpty(entry.getWorkingDirectory()))
					bout.write("Path=" + entry.getWorkingDirectory() + '\n'); //$NON-NLS-1$
				if (notEmpty(entry.getIconPath()))
					bout.write("Icon=" + entry.getIconPath() + '\n'); //$NON-NLS-1$
				if (notEmpty(entry.getDescription()))
					bout.write("Comment=" + entry.getDescription() + '\n'); //$NON-NLS-1$
				if (notEmpty(entry.getCategories()))
					bout.write("Categories=" + entry.getCategories() + '\n'); //$NON-NLS-1$
			} finally {
				bout.close();
			}
		} catch (IOException e) {
			throw Util.coreException(e, NLS.bind(Messages.cant_create_file, file.getAbsolutePath()));
		}
		Writer out = entry.getHandler().getWriter();
		// chmod is found by name and run after the file is closed, with the handler's writer
		// taking its output.
		PlatformUtils.runProcess(new String[] { "chmod", "644", file.getAbsolutePath() }, null, null, out, out); //$NON-NLS-1$ //$NON-NLS-2$
		DesktopMenuHandler.log.debug(Messages.created_file, file.getAbsolutePath());
		return true;
	}

	public boolean deleteDiskFiles(DesktopEntry entry) {
		File file = getDesktopFile(entry);
		// A failed delete, including one for a file that does not exist, logs a warning and
		// returns false instead of throwing.
		if (!file.delete()) {
			DesktopMenuHandler.log.warning(Messages.cant_delete_file, file.getAbsolutePath());
			return false;
		}
		DesktopMenuHandler.log.debug(Messages.deleted_file, file.getAbsolutePath());
		return true;
	}

	/**
	 * The desktop file named in the data, else IM-name.desktop.
	 */
	private static File getDesktopFile(DesktopEntry entry) {
		// Example: with no desktop file in the data and the name Editor, the file is
		// IM-Editor.desktop in the containing directory.
		String name = notEmpty(entry.getDesktopFile()) ? entry.getDesktopFile() : "IM-" + entry.getName() + ".desktop"; //$NON-NLS-1$ //$NON-NLS-2$
		return new File(entry.getContainingDir(), name);
	}
}
