/*
 * Rewrites launcher .ini files named on the command line so that their leading options match
 * whether the current user has administrator rights, and for non-admins it renames uninstaller
 * programs. run takes the launcher folder name from the first argument, then picks a processor for
 * each later path by its file name. Each processor renames the file to a "1.ini" copy and
 * recreates the original with its fixed options first. It then appends the old lines minus those
 * options, and finally deletes the copy or moves it back. init sets isAdmin and accessRightsParam,
 * which every processor reads, so it runs before any file is touched.
 */
package com.ibm.cic.agent.nativeAdminFixup;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.common.core.utils.NativeUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NativeAdminFixup {
	private static final String PLUGIN_ID = "com.ibm.cic.agent.nativeAdminFixup";
	
	
	public static final String INI_EXT = ".ini";
	public static final String ACCESS_RIGHTS = "-accessRights";
	public static final String ACCESS_RIGHTS_ADMIN = "admin";
	
	public static final String CMD_TOOL_ID = "-toolId";
	public static final String CMD_LAUNCHER_LIBRARY = "--launcher.library";
	public static final String ACCESS_RIGHTS_NON_ADMIN = "nonAdmin";
	public static final String RENAME_NON_ADMIN_UNINSTALL = "-renameNonAdminUninstall";

	public static final String CLEAN = "-clean"; 
	
	/**
	 * Holds the value written after -accessRights; init overwrites this default from the detected
	 * rights.
	 */
	private String accessRightsParam = ACCESS_RIGHTS_ADMIN;
	private boolean isAdmin = true;
	/**
	 * Set only from args[0], and written after --launcher.library by processToolsFile.
	 */
	private String launcherFolderName;
	
	/**
	 * A CoreException from any failed rewrite stops the loop in run, so later arguments are not
	 * processed; only the stack trace is printed.
	 */
	public static void main(String[] args) {
		NativeAdminFixup crecs = new NativeAdminFixup();
		try {
			crecs.run(args);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	public void run(String[] args) throws CoreException {
		// init runs before the argument check, so admin status is queried even when no arguments
		// are given.
		init(); // check if admin
		if (args.length > 0) {
			launcherFolderName = args[0];
		} else {
			return;
		}
		// Example: args {"lib", "IBMIM.ini", "-renameNonAdminUninstall", "dir", "a.ini"} sets
		// launcherFolderName to "lib", rewrites IBMIM.ini, renames in "dir" only for non-admins,
		// and gives a.ini the access-rights line.
		for (int i = 1; i < args.length; i++) {
			if (RENAME_NON_ADMIN_UNINSTALL.equals(args[i]))
			{
			    // the next argument is the directory whose uninstall files get renamed to userinst for non-admins
			    i++;
				// The directory argument is consumed even for admins, so it is never treated as an
				// ini path; if the flag is the last argument, i passes the end and the loop stops.
				if (i < args.length && isAdmin == false)
				{
			        File dir = new File(args[i]); 
			        doNonAdminRenames(dir);
				}
			}
			else
			{
				File f = new File(args[i]);
				String fname = f.getName();
				// Matching uses the exact, case-sensitive file name, not the whole path.
				if (fname.equals("IBMIM.ini")) {
					processIBMIMini(f);
				}
				else if (fname.equals("silent-install.ini")) {
					processSilentInstallini(f);
				}
				else if (fname.equals("imutilsc.ini")) {
					processToolsFile(f, "imutilsc");
				}
				else if (fname.equals("imcl.ini")) {
					processToolsFile(f, "imcl");
				}
				else {
					// all others just get the "-accessRights" line rewritten with the current access rights.
					updateAdminSwitch(f);
				}				
			}			
		}		
	}
	
	private void doNonAdminRenames(File dir)
	{
        if (dir.isDirectory() )
        {
            // The .ini is renamed only when its matching .exe existed. Existing targets are
            // deleted first because File.renameTo may fail when the target exists. The results of
            // delete and renameTo are not checked.
            File uninstExe = new File(dir, "uninstall.exe");
            if (uninstExe.exists())
            {
                File newExe = new File(dir, "userinst.exe");
                if (newExe.exists())
                    newExe.delete();
                uninstExe.renameTo(newExe);
                
                File uninstIni = new File(dir, "uninstall.ini");
                if (uninstIni.exists())
                {
	                File newIni = new File(dir, "userinst.ini");
	                if (newIni.exists())
	                    newIni.delete();
	                uninstIni.renameTo(newIni);
	            }
            }
            
            // The console uninstaller pair is handled independently of the GUI pair above.
            File uninstCExe = new File(dir, "uninstallc.exe");
            if (uninstCExe.exists())
            {
                File newExe = new File(dir, "userinstc.exe");
                if (newExe.exists())
                    newExe.delete();
                uninstCExe.renameTo(newExe);
                
                File uninstIni = new File(dir, "uninstallc.ini");
                if (uninstIni.exists())
                {
	                File newIni = new File(dir, "userinstc.ini");
	                if (newIni.exists())
	                    newIni.delete();
	                uninstIni.renameTo(newIni);
	            }
            }
        }
	}
	
	/**
	 * Replace the admin switch with nonAdmin if necessary and create a new iniFile.
	 */
	private void updateAdminSwitch(File iniFile) throws CoreException {
		// Becomes true only after every old line has been copied; the finally block uses it to
		// choose between deleting and restoring the copy.
		boolean updated = false;
		// Rename the iniFile 
		String path = iniFile.getAbsolutePath();
		File ini_file1 = createAndOpenTmpFile(iniFile);
		// re-created
		File ini_file = new File(path);
		
		BufferedReader input = null;
		BufferedWriter output = null;
		try {
			// The reader is opened before the writer, so if the renamed copy is missing the
			// FileNotFoundException fires before FileWriter truncates or creates the original.
			input = new BufferedReader(new FileReader(ini_file1));
			output = new BufferedWriter(new FileWriter(ini_file));
			
			// Written as two lines, "-accessRights" then the value, at the top of the new file.
			String[] outputCommands = {ACCESS_RIGHTS, accessRightsParam};
			
			writeOutputCommands(outputCommands, output);
			writeToOutputsIgnoringCommands(input, outputCommands, output);
			updated = true;
			
		} catch (IOException e) {
			// error always throws, so the finally block below restores the copy before the
			// CoreException leaves run.
			error("updateAdminSwitch(): can't update '" + iniFile.getAbsolutePath() + "' file."); //$NON-NLS-1$ //$NON-NLS-2$
		}	
		finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
				// The moved-aside copy is deleted only after both streams are closed and the rewrite
				// succeeded; otherwise it is moved back. If close throws, the copy stays on disk.
				if (updated)
					ini_file1.delete();
				else
					restoreTmpFile(ini_file1, path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * The path is cut by the length of ".ini" and "1.ini" is appended, e.g. C:\IM\imcl.ini becomes
	 * C:\IM\imcl1.ini. Any name has its last four characters replaced in this way.
	 */
	private File createAndOpenTmpFile(File iniFile) {
		String path = iniFile.getAbsolutePath();
		path = path.substring(0, path.length() - INI_EXT.length());
		String pathTmp = path + "1"+INI_EXT;
		File ini_file1 = new File(pathTmp);
		// The renameTo result is ignored, so the returned File may not exist.
		iniFile.renameTo(ini_file1);
		return ini_file1;
	}
	
	/**
	 * Deletes the partly written original and moves the copy back; does nothing if the copy is
	 * absent.
	 */
	private void restoreTmpFile(File ini_file1, String path) {
		if (ini_file1.exists()) {
			File ini_file = new File(path);
			ini_file.delete();
			ini_file1.renameTo(ini_file);
		}
	}
	
	private void writeOutputCommands(String[] outputCommands, BufferedWriter output) throws IOException {
		 // One entry per line, so each option and its value sit on separate lines, which is the
		 // layout the skip logic expects.
		 for (int i = 0; i < outputCommands.length; i++) {
			output.write(outputCommands[i]);
			output.newLine();
		}
	}


	private void processIBMIMini(File iniFile) throws CoreException {
		boolean updated = false;
		String path = iniFile.getAbsolutePath();
		BufferedReader input = null;
		BufferedWriter output = null;
		
		File ini_file1 = createAndOpenTmpFile(iniFile);
			
		try {
			// re-created
			File ini_file = new File(path);
			
			input = new BufferedReader(new FileReader(ini_file1));
			output = new BufferedWriter(new FileWriter(ini_file));
			
			// The values "ibmim" and accessRightsParam are in the ignore list too, so a line such
			// as "admin" standing alone anywhere in the old file is also dropped.
			String[] outputCommands = {CLEAN, CMD_TOOL_ID, "ibmim", 
					ACCESS_RIGHTS, accessRightsParam};
			
			writeOutputCommands(outputCommands, output);
			writeToOutputsIgnoringCommands(input, outputCommands, output);
			updated = true;
			
		} catch (IOException e) {
			error("addToolId(): can't update .ini file."); //$NON-NLS-1$
		}	
		finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
				if (updated)
					ini_file1.delete();
				else
					restoreTmpFile(ini_file1, path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	private void processToolsFile(File iniFile, String toolId) throws CoreException {
		boolean updated = false;
		String path = iniFile.getAbsolutePath();
		BufferedReader input = null;
		BufferedWriter output = null;
		
		File ini_file1 = createAndOpenTmpFile(iniFile);
			
		try {
			// re-created
			File ini_file = new File(path);
			
			input = new BufferedReader(new FileReader(ini_file1));
			output = new BufferedWriter(new FileWriter(ini_file));
			
			// Example: for imcl.ini with launcherFolderName "lib" and a non-admin user, the file
			// begins -toolId, imcl, -accessRights, nonAdmin, --launcher.library, lib.
			String[] outputCommands = {
					CMD_TOOL_ID, toolId, 
					ACCESS_RIGHTS, accessRightsParam, 
					CMD_LAUNCHER_LIBRARY, launcherFolderName};
			
			writeOutputCommands(outputCommands, output);
			writeToOutputsIgnoringCommands(input, outputCommands, output);
			updated = true;
			
		} catch (IOException e) {
			error("addToolId(): can't update .ini file."); //$NON-NLS-1$
		}	
		finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
				if (updated)
					ini_file1.delete();
				else
					restoreTmpFile(ini_file1, path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Single-writer form with no second ignore list.
	 */
	private void writeToOutputsIgnoringCommands(BufferedReader input, String[] ignore1, BufferedWriter out1) throws IOException {
		writeToOutputsIgnoringCommands(input, ignore1, null, out1, null);
	}
	
	/**
	 * Copies every input line, trimmed, except lines equal (ignoring case) to an entry of ignore1
	 * or ignore2; kept lines go to each non-null writer. A match on -toolId, --launcher.library or -accessRights
	 * also drops the one line after it, even if that line is not a value. Writers are flushed
	 * after every input line.
	 */
	private void writeToOutputsIgnoringCommands(BufferedReader input, String[] ignore1, String[] ignore2, BufferedWriter out1, BufferedWriter out2) throws IOException {
		String ln = null;
		int skip_line = 0; // the cmd is somtimes expected to also be on the next line, so include this to remember that the next line should be skipped.
		while ((ln = input.readLine()) != null) {
			// check skip first
			if (skip_line > 0) {
				// The skipped line is dropped without trimming or matching, even if it is itself
				// an option.
				skip_line --; // set back to 0.
				continue;
			}
			// Kept lines are written trimmed, so indentation and trailing spaces are lost.
			ln = ln.trim();
			boolean found = false;
			if (ignore1 != null) {
				for (int i = 0; i < ignore1.length && found == false; i++) {
					// ignore case
					if (ln.equalsIgnoreCase(ignore1[i])) {
						found = true;
						// -clean takes no value, so no line is skipped after it. Trace: old lines
						// "-clean", "-toolId", "old", "-vm", "java" give: "-clean" dropped,
						// "-toolId" dropped, "old" skipped, and "-vm" and "java" kept.
						if (ln.equalsIgnoreCase(CMD_LAUNCHER_LIBRARY) || ln.equalsIgnoreCase(CMD_TOOL_ID) || ln.equalsIgnoreCase(ACCESS_RIGHTS)) {
							skip_line = 1; // for these commands, the next line is known to be where the param for the command is written as well.
						}
					}
				}
			}
			if (found == false && ignore2 != null) {
				for (int i = 0; i < ignore2.length && found == false; i++) {
					// ignore case
					if (ln.equalsIgnoreCase(ignore2[i])) {
						found = true;
						if (ln.equalsIgnoreCase(CMD_LAUNCHER_LIBRARY) || ln.equalsIgnoreCase(CMD_TOOL_ID) || ln.equalsIgnoreCase(ACCESS_RIGHTS)) {
							skip_line = 1; // for these commands, the next line is known to be where the param for the command is written as well.
						}
					}
				}
			}
			if (found ==  false) {
				if (out1 != null) {
					out1.write(ln);
					out1.newLine();
				}
				if (out2 != null) {
					out2.write(ln);
					out2.newLine();
				}
			}
			// Flushed on every input line, skipped or not.
			if (out1 != null)
				out1.flush();
			if (out2 != null)
				out2.flush();
		}
	}
	
	private void processSilentInstallini(File iniFile) throws CoreException {
		boolean updated = false;
		String path = iniFile.getAbsolutePath();
		BufferedReader input = null;
		BufferedWriter output1 = null;
		
		File ini_file1 = createAndOpenTmpFile(iniFile);
		
		try {
			// re-created
			File ini_file = new File(path);
			
			input = new BufferedReader(new FileReader(ini_file1));
			output1 = new BufferedWriter(new FileWriter(ini_file));
			
			// The same layout as IBMIM.ini, but with the tool id "silentinstall".
			String[] outputCommands1 = {CLEAN, CMD_TOOL_ID, "silentinstall", 
				ACCESS_RIGHTS, accessRightsParam};
						
			writeOutputCommands(outputCommands1, output1);
			
			writeToOutputsIgnoringCommands(input, outputCommands1, null, output1, null);
			updated = true;
			
			
		}  catch (IOException e) {
			error("addToolId(): can't update .ini file."); //$NON-NLS-1$
		}	
		finally {
			try {
				if (input != null)
					input.close();
				if (output1 != null)
					output1.close();
				if (updated)
					ini_file1.delete();
				else
					restoreTmpFile(ini_file1, path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void init() {
		// accessRightsParam is derived only from isAdmin, so the two fields always agree after
		// init.
		isAdmin = isAdministrator();
		if (isAdmin) {
			accessRightsParam = ACCESS_RIGHTS_ADMIN;
		} else {
			accessRightsParam = ACCESS_RIGHTS_NON_ADMIN;
		}
	}
	
	private boolean isAdministrator() {
		try {
			return PlatformOperationsProvider.isAdministrator();
		} catch (java.lang.NoSuchMethodError e) {
			if (NativeUtils.isAdministrator()) {
				return true;
			} else {
				return false;
			}
		}
	}


	/**
	 * Never returns normally; callers run it inside catch blocks and rely on finally for cleanup.
	 */
	private void error(String msg) throws CoreException {
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, msg);
		throw new CoreException(status);
	}
}
