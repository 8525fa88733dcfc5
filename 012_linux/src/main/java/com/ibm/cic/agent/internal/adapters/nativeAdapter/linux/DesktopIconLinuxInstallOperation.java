package com.ibm.cic.agent.internal.adapters.nativeAdapter.linux;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.Util;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.nativeAdapterData.linux.DesktopIconLinuxNativeData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Writes or removes the .desktop launcher entries for one installable unit; phase 21 creates them
 * and phase 51 deletes them, any other phase does nothing.
 */
public class DesktopIconLinuxInstallOperation extends ICommonNativeInstallOperation {
	protected DesktopIconLinuxNativeData data;

	private Writer out;

	/*
	 * Location of a directory that stores the .desktop files for all users
	 */
	static String ALL_USER_DIR = "/usr/share/applications"; //$NON-NLS-1$

	/*
	 * Location of a directory that stores the .desktop files for current user
	 * for KDE desktop
	 */
	static String CURR_USER_DIR_KDE = "${homeLocation}/.local/share/applications"; //$NON-NLS-1$

	/*
	 * Location of a directory that stores the .desktop files for the current
	 * user for gnome desktop
	 */
	static String CURR_USER_DIR_GNOME = "${homeLocation}/.gnome2/vfolders/applications"; //$NON-NLS-1$

	public DesktopIconLinuxInstallOperation(int phase, IInstallableUnit iu,
			InstallContext context, DesktopIconLinuxNativeData data, Writer out) {
		super(phase, iu, context);
		this.data = data;
		this.out = out;
	}

	protected IStatus doPerform(IProgressMonitor pm) throws CoreException {
		boolean ok = true;

		// perform variable substitutions
		String name = performVariableSubstitutions(data.getName());
		String context = data.getContext();
		String desktopFileName = performVariableSubstitutions(data
				.getDesktopFile());

		// 21 and 51 are the install and uninstall phase codes passed by
		// NativeLinuxInstallAdapter.install; they must stay in step with that call.
		if (getPhase() == 21) {
			String workingDirectory = performVariableSubstitutions(data
					.getWorkingDirectory());
			String command = performVariableSubstitutions(data.getCommand());
			String arguments = performVariableSubstitutions(data
					.getArguments());
			String iconPath = performVariableSubstitutions(data.getIconPath());
			String categories = data.getCategories();
			String description = performVariableSubstitutions(data
					.getDescription());
			Properties props = new Properties();

			props.setProperty("Name", name); //$NON-NLS-1$

			// for working directory
			if (notEmpty(workingDirectory))
				props.setProperty("Path", workingDirectory.trim()); //$NON-NLS-1$

			// for command. Append arguments too, if any.
			if (notEmpty(arguments))
				props.setProperty("Exec", command.trim() + " " //$NON-NLS-1$ //$NON-NLS-2$
						+ arguments.trim());
			else
				props.setProperty("Exec", command.trim()); //$NON-NLS-1$

			if (notEmpty(iconPath))
				props.setProperty("Icon", iconPath.trim()); //$NON-NLS-1$

			if (notEmpty(description))
				props.setProperty("Comment", description.trim()); //$NON-NLS-1$

			// Categories is neither substituted nor null-checked, so a missing value throws here
			// rather than being skipped like Icon or Comment.
			props.setProperty("Categories", categories.trim()); //$NON-NLS-1$

			// determine desktop file name
			if (!notEmpty(desktopFileName)) {
				// Install and uninstall must derive the same fallback name, e.g. name "Editor"
				// gives "IM-Editor.desktop", or uninstall deletes the wrong file.
				desktopFileName = "IM-" + name + ".desktop"; //$NON-NLS-1$ //$NON-NLS-2$
			}

			// determine location of .desktop file
			if (context.equals("ALL_USER")) { //$NON-NLS-1$
				File linkFile = new File(ALL_USER_DIR, desktopFileName);
				createDesktopFile(linkFile, props);
			} else if (context.equals("CURR_USER")) { //$NON-NLS-1$
				// For the current user the same entry is written twice, once under the gnome
				// directory and once under the KDE directory, so either desktop finds it.
				File linkFile = new File(
						performVariableSubstitutions(CURR_USER_DIR_GNOME),
						desktopFileName);
				createDesktopFile(linkFile, props);

				linkFile = new File(
						performVariableSubstitutions(CURR_USER_DIR_KDE),
						desktopFileName);
				createDesktopFile(linkFile, props);
			} else
				throw Util.coreException(NLS.bind(Messages.error_invalid_context,
						context));
		} else if (getPhase() == 51) {
			// determine desktop file name
			if (!notEmpty(desktopFileName)) {
				// Kept identical to the install-phase fallback so the file created there is the
				// one deleted here.
				desktopFileName = "IM-" + name + ".desktop"; //$NON-NLS-1$ //$NON-NLS-2$
			}

			// An unknown context throws during install but is silently ignored during uninstall.
			if (context.equals("ALL_USER")) { //$NON-NLS-1$
				File linkFile = new File(ALL_USER_DIR, desktopFileName);

				// delete
				linkFile.delete();
			} else if (context.equals("CURR_USER")) { //$NON-NLS-1$
				File linkFile = new File(
						performVariableSubstitutions(CURR_USER_DIR_GNOME),
						desktopFileName);

				// delete
				linkFile.delete();

				linkFile = new File(
						performVariableSubstitutions(CURR_USER_DIR_KDE),
						desktopFileName);

				// delete
				linkFile.delete();
			}
		}

		// ok is never set false in this method, so failures surface only through exceptions thrown
		// above.
		if (!ok)
			throw Util.coreException(NLS.bind(Messages.desktopIcon_error,
					Phases.phaseToName(getPhase()), name));
		return Status.OK_STATUS;
	}

	/**
	 * Returns false for null and for whitespace-only strings, e.g. "  " counts as empty.
	 */
	static boolean notEmpty(String s) {
		if (s == null)
			return false;
		if (s.trim().length() > 0)
			return true;
		return false;
	}

	/*
	 * Create a .desktop file with properties in 'props'
	 */
	void createDesktopFile(File desktopFile, Properties props)
			throws CoreException {
		// create parent directory
		File dir = desktopFile.getParentFile();
		// mkdirs failures are not checked; the FileOutputStream below then fails and is reported
		// as a file creation error.
		if (!dir.exists())
			dir.mkdirs();

		// Write to .desktop file
		try {
			FileOutputStream fout = new FileOutputStream(desktopFile);
			// The file is written as UTF-8 to match the Encoding=UTF-8 key added below.
			OutputStreamWriter owriter = new OutputStreamWriter(fout, Charset //$NON-NLS-1$
					.forName("UTF-8")); //$NON-NLS-1$
			BufferedWriter bout = new BufferedWriter(owriter);

			// write header
			bout.write("[Desktop Entry]"); //$NON-NLS-1$
			bout.newLine();

			// add encoding property
			props.setProperty("Encoding", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$

			// add type property
			props.setProperty("Type", "Application"); //$NON-NLS-1$ //$NON-NLS-2$

			// sort the keys in property
			TreeSet sortedSet = new TreeSet(props.keySet());
			// Keys are written in sorted order, so the file content is stable regardless of
			// Properties hash order.
			String[] propKeys = (String[]) sortedSet.toArray(new String[0]);

			for (int i = 0; i < propKeys.length; i++) {
				String key = propKeys[i];
				String value = props.getProperty(key);

				bout.write(key + "=" + value); //$NON-NLS-1$
				bout.newLine();
			}
			// The writer is closed only on success; if a write throws, the stream is left open.
			bout.close();
		} catch (FileNotFoundException e) {
			throw Util.coreException(
					NLS.bind(Messages.error_create_file, desktopFile));
		} catch (IOException e) {
			throw Util.coreException(
					NLS.bind(Messages.error_create_file, desktopFile));
		}

		// set permission
		setFilePermission(desktopFile, "644"); //$NON-NLS-1$
	}

	/*
	 * Set permission to a file by executing chmod.<br> Returns true if
	 * successful, false otherwise
	 */
	private boolean setFilePermission(File file, String perm) {
		// just return if file doesn't exist
		if (!file.exists())
			return false;

		// The canonical path is passed to chmod so symlinks and relative parts are resolved first.
		String file_canonical_path;
		try {
			file_canonical_path = file.getCanonicalPath();
		} catch (IOException e) {
			// there's no point to continue.
			return false;
		}
		// chmod command
		String cmd[] = getCmd(perm, /* recursive */false,
				new String[] { file_canonical_path });
		// something went wrong
		if (cmd == null)
			return false;

		// exec and get result
		if (!exec(cmd, null))
			return false;

		return true;
	}

	/*
	 * Exec a command and send both output and error stream to the log writer.
	 * Returns true if the command exits with status 0.
	 */
	private boolean exec(String[] cmd, File workingDirectory) {
		// exec and get result
		int result = PlatformUtils.runProcess(cmd, null, workingDirectory,
				out, out);
		// Any nonzero exit status, including a failure to start the process if runProcess reports
		// it that way, counts as failure.
		if (result != 0)
			return false;
		return true;
	}

	/*
	 * Get a String[] of command, ready to be exec(2)-ed, assembled from the
	 * supplied arguments. It sets all files in the 'fileList' to the same
	 * permission value 'perm'. If 'recursive' flag is true, it will recursively
	 * change permission of files under a directory. If none of chmod can be
	 * found in the system, it returns null.
	 */
	private String[] getCmd(String perm, boolean recursive, String[] fileList) {
		// /bin/chmod is preferred; /usr/bin/chmod is the fallback on systems where it lives only
		// there.
		List cmd = new ArrayList();

		// null if chmod can't be located in the system
		if (new File("/bin/chmod").exists()) //$NON-NLS-1$
			cmd.add("/bin/chmod"); //$NON-NLS-1$
		else if (new File("/usr/bin/chmod").exists()) //$NON-NLS-1$
			cmd.add("/usr/bin/chmod"); //$NON-NLS-1$
		else
			return null;

		// recursive mode
		if (recursive)
			cmd.add("-R"); //$NON-NLS-1$

		// permission
		cmd.add(perm);

		// files to change permission
		for (int i = 0; i < fileList.length; i++) {
			cmd.add(fileList[i]);
		}

		return (String[]) cmd.toArray(new String[0]);
	}

	protected CommonAdapterData getData() {
		return data;
	}
}
