/*
 * Creates or deletes a desktop launcher file for an installable unit, depending on the install
 * phase. doPerform substitutes variables into the icon data, picks the target files, and builds a
 * Properties map of Desktop Entry keys. It then hands that map to createDesktopFile for each
 * target. createDesktopFile writes the keys in sorted order as UTF-8, then setFilePermission finds
 * chmod through getCmd and runs it through exec. The process output from exec goes to the writer
 * passed to the constructor.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.aix;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.aix.DesktopIconNativeData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Custom opertation to allow handling of the DesktopIcon data category
 * 
 * Creates a desktop icon file for the desktop environment
 */
public class DesktopIconInstallOperation extends ICommonNativeInstallOperation {

	/**
	 * Icon settings from the unit's adapter data; getData also returns this object.
	 */
	private final DesktopIconNativeData data;
	/**
	 * Receives the output of the chmod runs; it is supplied by the caller and is never closed in
	 * this class.
	 */
	private final Writer out;
	/**
	 * The per-user directories contain ${homeLocation}, which performVariableSubstitutions
	 * resolves when they are used, so these are templates rather than ready paths.
	 */
	static String ALL_USER_DIR = "/usr/share/applications"; //$NON-NLS-1$
	static String CURR_USER_DIR_KDE = "${homeLocation}/.local/share/applications"; //$NON-NLS-1$
	static String CURR_USER_DIR_GNOME = "${homeLocation}/.gnome2/vfolders/applications"; //$NON-NLS-1$

	private static final Logger log = Logger.getLogger(DesktopIconInstallOperation.class, NativeAdapterPlugin.getDefault());

	public DesktopIconInstallOperation(int phase, IInstallableUnit iu, InstallContext context, DesktopIconNativeData data, Writer out) {
		super(phase, iu, context);
		this.data = data;
		this.out = out;
	}

	protected CommonAdapterData getData() {
		return data;
	}

	/**
	 * Phase 21 writes the .desktop file, for all users or in the GNOME and KDE directories of the
	 * current user; phase 51 deletes it. The file is the data's desktop file, else IM-name.desktop.
	 */
	protected IStatus doPerform(IProgressMonitor monitor) {
		String name = performVariableSubstitutions(data.getName());
		String desktopFileName = performVariableSubstitutions(data.getDesktopFile());
		// Example: name Foo with no desktop file set gives IM-Foo.desktop.
		if (!notEmpty(desktopFileName))
			desktopFileName = "IM-" + name + ".desktop"; //$NON-NLS-1$ //$NON-NLS-2$
		// An all-users install targets one file; otherwise two files with the same name are
		// targeted, the GNOME one first and then KDE.
		File[] files = data.installForAllUsers() ? new File[] { new File(ALL_USER_DIR, desktopFileName) }
				: new File[] { new File(performVariableSubstitutions(CURR_USER_DIR_GNOME), desktopFileName),
						new File(performVariableSubstitutions(CURR_USER_DIR_KDE), desktopFileName) };
		if (getPhase() == 21) {
			Properties props = new Properties();
			props.setProperty("Name", name); //$NON-NLS-1$
			String workingDirectory = performVariableSubstitutions(data.getWorkingDirectory());
			if (notEmpty(workingDirectory))
				props.setProperty("Path", workingDirectory.trim()); //$NON-NLS-1$
			// Example: command " /opt/app/run " with arguments " -x " gives Exec=/opt/app/run -x,
			// while empty or blank arguments leave just the trimmed command.
			String command = performVariableSubstitutions(data.getCommand()).trim();
			String arguments = performVariableSubstitutions(data.getArguments());
			props.setProperty("Exec", notEmpty(arguments) ? command + " " + arguments.trim() : command); //$NON-NLS-1$ //$NON-NLS-2$
			String iconPath = performVariableSubstitutions(data.getIconPath());
			if (notEmpty(iconPath))
				props.setProperty("Icon", iconPath.trim()); //$NON-NLS-1$
			String description = performVariableSubstitutions(data.getDescription());
			if (notEmpty(description))
				props.setProperty("Comment", description.trim()); //$NON-NLS-1$
			// Categories is taken as given, without variable substitution, unlike the other
			// fields.
			if (notEmpty(data.getCategories()))
				props.setProperty("Categories", data.getCategories().trim()); //$NON-NLS-1$
			for (int i = 0; i < files.length; i++)
				createDesktopFile(files[i], props);
		} else if (getPhase() == 51) {
			// Deleting a file that does not exist just returns false, so this step also runs when
			// an earlier write did not happen.
			for (int i = 0; i < files.length; i++)
				files[i].delete();
		}
		// Phases other than 21 and 51 do nothing and still return OK.
		return Status.OK_STATUS;
	}

	/**
	 * False for null and for whitespace-only strings such as " ".
	 */
	static boolean notEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Helper method for creating a desktop file
	 * 
	 * @param desktopFile
	 *            file to write
	 * @param props
	 *            properties to write into file. These will appear in sorted order
	 * @return true if the creation was successsful, false otherwise
	 */
	boolean createDesktopFile(File desktopFile, Properties props) {
		// Stays false on the exception paths, which log a warning naming the file instead of
		// throwing.
		boolean return_value = false;
		File parentFile = desktopFile.getParentFile();
		// Creates missing directories, such as the GNOME or KDE folders under the home location,
		// so the writer can open the file.
		if (!parentFile.exists())
			parentFile.mkdirs();

		try {
			BufferedWriter writer = new BufferedWriter(Encodings.UTF8.writer(desktopFile));
			writer.write("[Desktop Entry]"); //$NON-NLS-1$
			writer.newLine();

			// sort properties
			props.setProperty("Encoding", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			props.setProperty("Type", "Application"); //$NON-NLS-1$ //$NON-NLS-2$
			// The TreeSet orders keys by String order, for example Categories, Comment, Encoding,
			// Exec, Icon, Name, Path, Type, all written after the [Desktop Entry] header.
			TreeSet keySet = new TreeSet(props.keySet());
			for (String key : (String[]) keySet.toArray(new String[0])) {
				String value = props.getProperty(key);
				writer.write(key + "=" + value); //$NON-NLS-1$
				writer.newLine();
			}
			// Closing before chmod flushes the buffered content to disk before the permission
			// change runs.
			writer.close();

			// Mode 644 gives the owner read-write access and everyone else read-only access.
			setFilePermission(desktopFile, "644"); //$NON-NLS-1$
			return_value = true;

			return return_value;
		} catch (FileNotFoundException e) {
			log.warning(Messages.error_create_file, new Object[] { desktopFile });
		} catch (IOException e) {
			log.warning(Messages.error_create_file, new Object[] { desktopFile });
		}

		return return_value;
	}

	/**
	 * Returns false if the file is missing, its canonical path cannot be resolved, no chmod is
	 * found, or chmod exits with a nonzero code.
	 */
	private boolean setFilePermission(File file, String perm) {
		if (!file.exists()) {
			return false;
		}

		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			return false;
		}

		// Example: /bin/chmod, 644, /usr/share/applications/IM-Foo.desktop.
		String[] cmds = getCmd(perm, false, new String[] { canonicalPath });
		if (cmds == null) {
			return false;
		}
		if (!exec(cmds, null))
			return false;
		return true;
	}

	// execute cmd and wait for completion
	private boolean exec(final String[] args, File workingDirectory) {
		// Both output streams of the process are written to out, and any nonzero exit code counts
		// as failure.
		int status = PlatformUtils.runProcess(args, null, workingDirectory, out, out);
		if (status != 0) {
			return false;
		}
		return true;
	}

	private String[] getCmd(String perm, boolean recursive, String[] fileList) {
		List cmdList = new ArrayList();
		// Prefers /bin/chmod, falls back to /usr/bin/chmod, and returns null when neither exists.
		if (new File("/bin/chmod").exists()) { //$NON-NLS-1$
			cmdList.add("/bin/chmod"); //$NON-NLS-1$
		} else if (new File("/usr/bin/chmod").exists()) { //$NON-NLS-1$
			cmdList.add("/usr/bin/chmod"); //$NON-NLS-1$
		} else {
			return null;
		}
		// -R is placed before the mode, matching chmod's option order; the only caller here always
		// passes false.
		if (recursive) {
			cmdList.add("-R"); //$NON-NLS-1$
		}
		cmdList.add(perm);

		for (String element : fileList) {
			cmdList.add(element);
		}
		return (String[]) cmdList.toArray(new String[0]);
	}
}
