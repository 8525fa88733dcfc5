package com.ibm.cic.pu.offering.utils;

import com.ibm.cic.common.core.api.utils.PlatformUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.Collection;

/**
 * The following application removes the PU appdata directory if needed.
 * 
 * Arguments:
 *   -action            The action : install, uninstall, rollback, etc
 *   -sharedAppDataPath The path to the common app data shared_appdata directory
 *   -profileName       The profile name
 */

public class RemoveAppData {

	public static final String IM_ACTION_INSTALL = "install"; //$NON-NLS-1$
	public static final String IM_ACTION_UNINSTALL = "uninstall"; //$NON-NLS-1$
	public static final String IM_ACTION_UPDATE = "update"; //$NON-NLS-1$
	public static final String IM_ACTION_ROLLBACK = "rollback"; //$NON-NLS-1$
	public static final String IM_ACTION_REINSTALL = "reinstall"; //$NON-NLS-1$
	public static final String IM_ACTION_NONE = "none"; //$NON-NLS-1$

	public void run(String[] args, PrintWriter	writer) {
		writer.write("Starting PU app data remover app.\n"); //$NON-NLS-1$

		String action = null;  
		String sharedAppDataPath = null;
		String profileName = null;

		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				try {
					if (arg.equalsIgnoreCase("-action")) { //$NON-NLS-1$
						// Advancing past the end throws ArrayIndexOutOfBoundsException, which is
						// reported below and ends the loop because i is then beyond args.length.
						// Unrecognised arguments are skipped silently.
						i++;
						action = args[i];
					}
					else if (arg.equalsIgnoreCase("-sharedAppDataPath")) { //$NON-NLS-1$
						i++;
						sharedAppDataPath = args[i];
					}
					else if (arg.equalsIgnoreCase("-profileName")) { //$NON-NLS-1$
						i++;
						profileName = args[i];
					}
				}catch (ArrayIndexOutOfBoundsException e) {
					writer.write(new StringBuffer("Missing required value for option ").append(arg).append("\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}

		writer.write(
				new StringBuffer("action is ") //$NON-NLS-1$
				.append(action)
				.append(" and sharedAppDataPath is ") //$NON-NLS-1$
				.append(sharedAppDataPath)
				.append(" and profileName is ") //$NON-NLS-1$
				.append(profileName)
				.toString());

		// All three options are required. The arguments are compared case-insensitively, but the
		// action value itself is matched exactly.
		if (action == null || sharedAppDataPath == null || profileName == null) {
			writer.write("Removing Packaging Utility app data location unsuccessful due to invalid parameters.\n"); //$NON-NLS-1$
		} else {

			// Only the uninstall action removes data; install, update, rollback and other actions
			// only log the parameters.
			if (action.equals(IM_ACTION_UNINSTALL)) {
				boolean successful = true;
				try {
					File sharedAppDataFile = new File(sharedAppDataPath);
					String fixedProfileName = fixupProfileName(profileName);
					// An empty profile name is rejected here because the child path would then
					// resolve to the shared app data directory itself, and the whole shared
					// directory would be removed.
					if (fixedProfileName == null || fixedProfileName.length() == 0) {
						successful = false;
					} else {
						File fileToRemove = new File(sharedAppDataFile, fixedProfileName);
						//remove the profile's data folder and everything under it
						writer.write(new StringBuffer("Removing Packaging Utility app data location at '") //$NON-NLS-1$
								.append(
										fileToRemove.getAbsolutePath())
										.append("'.\n") //$NON-NLS-1$
										.toString());
						successful = rm_r(fileToRemove, true);
					}
				} catch (Exception e) {
					successful = false;
					writer.write(
							new StringBuffer(
									"Removing Packaging Utility app data location unsuccessful due to exception: ") //$NON-NLS-1$
									.append(e)
									.append("\n") //$NON-NLS-1$
									.toString());
				}
				if (successful) {
					writer.write("Removing Packaging Utility app data location successful.\n"); //$NON-NLS-1$
				} else {
					writer.write("Removing Packaging Utility app data location not successful.\n"); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Function to get the directory name used by Packaging Utility to store
	 * the app data for a profile: the profile name without spaces and "IBM".
	 *  
	 * @param profileName
	 * @return profile name that PU should use to store its app data
	 */	
	private static String fixupProfileName(String profileName) {
		if (profileName == null) {
			return null;
		}
		String returnString = profileName;
		// For example, "IBM Packaging Utility" becomes "PackagingUtility". Spaces are removed
		// first, and "IBM" is then removed wherever it appears, case-sensitively.
		returnString = returnString.replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		returnString = returnString.replaceAll("IBM", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return returnString;
	}

	/**
	 * Recursively removes the given file, and its children (if the root is a
	 * directory).
	 * 
	 * @param f
	 * @param removeRoot false if we should not remove the top level directory.
	 * @return true if the given file or directory was removed
	 */
	public static boolean rm_r(File f, boolean removeRoot) {
		return rm_r(f, removeRoot, null, null);
	}

	/**
	 * Recursively removes the given file, and its children (if the root is a
	 * directory). Save non-deleted files in a collection.
	 * 
	 * @param f
	 * @param removeRoot
	 * @param notDeleted Collection of non-deleted files
	 * @param deleted Collection of deleted files 
	 * @return true if the given file or directory was removed (or did not exist).
	 */
	public static boolean rm_r(File f, boolean removeRoot, Collection notDeleted, Collection deleted) {
		// Not really a file or directory.
		boolean isSymLink = PlatformUtils.isSymlink(f.getAbsolutePath());
		// A dangling symlink reports exists() as false but must still be deleted, so only a path
		// that is neither existing nor a link counts as already gone and returns true.
		if (!f.exists() && !isSymLink) {
			return true;
		}

		// A symlink to a directory is deleted as a plain file, so the link is removed without
		// recursing into or emptying the target it points to.
		if (f.isDirectory() && !isSymLink) {
			File[] subfiles = f.listFiles();
			boolean deletedChildren = true;
			// listFiles() returns null on an I/O error or denied access, in which case no children
			// are visited and the root delete below is still attempted.
			if (subfiles != null) {
				for (int i = 0; i < subfiles.length; i++) {
					// Each child is recursed with removeRoot true so that every nested directory
					// is emptied and then deleted bottom-up.
					deletedChildren &= rm_r(subfiles[i], true, notDeleted, deleted);
				}
			}
			if (removeRoot) {
				if (f.delete()) {
					if (deleted != null) {
						deleted.add(f);
					}
					return true;
				} else {
					if (notDeleted != null)
						notDeleted.add(f);
				}
			}
			// Reached when removeRoot is false or the root could not be deleted, so keeping the
			// top directory always reports false even if every child was removed.
			return false;
		} // end directory section

		// just a regular file.
		return deleteAndTrack(f, notDeleted, deleted);
	}

	/**
	 * @param f File to delete
	 * @param notDeleted Optional collection of non-deleted files.
	 * @param deleted Optional collection of deleted files.
	 * @return true if the file was deleted
	 */
	private static boolean deleteAndTrack(File f, Collection notDeleted, Collection deleted) {
		boolean deletedFile = f.delete();
		if (deletedFile) {
			if (deleted != null) {
				deleted.add(f);
			}
		} else {
			if (notDeleted != null)
				notDeleted.add(f);
		}
		return deletedFile;
	}
}
