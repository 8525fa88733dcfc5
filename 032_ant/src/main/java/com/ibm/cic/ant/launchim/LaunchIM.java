/*
 * Ant task that runs an installer launcher silently and turns its exit code into a build result.
 * The launcher and silent-install.ini are both looked up under IMDir/eclipse. The response file is
 * passed with -input, and a log file with -log if one is set. Two reader threads copy the
 * process's stdout and stderr into the Ant log while the task waits for the process to exit. A
 * non-zero exit code fails the build unless failonerror is false.
 */
package com.ibm.cic.ant.launchim;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.Platform;

public class LaunchIM extends Task {

	private static final String ECLIPSE = "eclipse"; //$NON-NLS-1$
	private File fIMDir;
	private File fResponse;
	private File fLog;
	private boolean fFail = true;

	public void setIMDir(File dir) {
		fIMDir = dir;
	}
	
	public void setLogFile(File f) {
		fLog = f;
	}
	
	public void setResponseFile(File f) {
		fResponse = f;
	}
	
	/**
	 * Validation all parameters.
	 * @throws BuildException
	 */
	private void validate() throws BuildException {
		// Every check runs before the exception is thrown, so when both IMDir and the response
		// file are missing, both messages are logged.
		boolean invalid = false;
		if (fIMDir == null) {
			log("You must specify the IMDir parameter."); //$NON-NLS-1$
			invalid = true;
		}
		
		
		if (fResponse == null) {
			log("You must specify a response file to use."); //$NON-NLS-1$
			invalid = true;
		}
		
		if (invalid) {
			throw new BuildException("Invalid Parameters."); //$NON-NLS-1$
		}
	}
	
	/**
	 * Should the task fail the build if something goes wrong.
	 * @param value
	 */
	public void setFailOnError(boolean value) {
		fFail = value;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		validate();
		File launcher = findPlatformLauncher();
		String[] args= null;
		// The array is sized 7 when a log file is set and 5 otherwise, so slots 5 and 6 exist only
		// when they are filled below.
		if (fLog != null) {
			args = new String[7];
		} else {
			args = new String[5];
		}
		args[0] = launcher.getAbsolutePath();
		args[1] = "--launcher.ini"; //$NON-NLS-1$
		args[2] = findSilentInstallIni(); 
		args[3] = "-input"; //$NON-NLS-1$
		args[4] = fResponse.getAbsolutePath();
		if (fLog != null) {
			args[5] = "-log"; //$NON-NLS-1$
			args[6] = fLog.getAbsolutePath();
		}
	
		try {
			// Passing an argument array rather than one string keeps each path a single argument
			// even if it contains spaces.
			Process p = Runtime.getRuntime().exec(args);
			int retcode = 0;
			log("Invoking IM"); //$NON-NLS-1$
			log("     launcher: " + launcher.getAbsolutePath()); //$NON-NLS-1$
			log("     response file: " + fResponse.getAbsolutePath()); //$NON-NLS-1$
			log("     command line: " + getCMDLine(args)); //$NON-NLS-1$

            try {
                // Both streams are drained on their own threads so the child cannot stall on a
                // full output pipe while waitFor blocks.
                StdStreamReader stdOut = new StdStreamReader(p.getInputStream(), Project.MSG_INFO);
				StdStreamReader stdErr = new StdStreamReader(p.getErrorStream(), Project.MSG_ERR);
				stdOut.start();
				stdErr.start();
				retcode = p.waitFor();
				if (retcode != 0) {
					log("IM return code=" + retcode, Project.MSG_ERR); //$NON-NLS-1$
				} else {
					log("IM return code=" + retcode, Project.MSG_INFO); //$NON-NLS-1$
				}
				if (stdOut.isAlive()) {
					log("Interrupting stdout console thread.", Project.MSG_INFO); //$NON-NLS-1$
					stdOut.interrupt();
				}
				if (stdErr.isAlive()) {
					log("Interrupting stdErr console thread.", Project.MSG_INFO); //$NON-NLS-1$
					stdErr.interrupt();
				}
            } catch (InterruptedException e) {
                throw new BuildException(e);
            }
            // With failonerror false, a non-zero code is only logged at error level above.
            if (fFail && retcode != 0) {
				throw new BuildException("Install failed."); //$NON-NLS-1$
			}
		} catch (IOException e) {
			throw new BuildException(e);
		}
	}
	
	private String findSilentInstallIni() throws BuildException {
		// The result is IMDir/eclipse/silent-install.ini, and a missing file throws before the
		// process is started.
		File ret = new File(fIMDir, ECLIPSE);
		ret = new File(ret, "silent-install.ini"); //$NON-NLS-1$
		if (!ret.exists()) {
			throw new BuildException("Failed to locate silent-install.ini " + ret.getAbsolutePath()); //$NON-NLS-1$
		}
		return ret.getAbsolutePath();	
	}
	
	private File findPlatformLauncher() throws BuildException {
		// Only win32 selects IBMIMc.exe; every other OS value selects IBMIM in the same directory.
		String OS = Platform.getOS();
		if (Platform.OS_WIN32.equals(OS)) {
			File ret = new File(fIMDir, ECLIPSE);
			ret = new File(ret, "IBMIMc.exe"); //$NON-NLS-1$
			if (! ret.exists()) {
				throw new BuildException("Failed to locate launcher at " + ret.getAbsolutePath()); //$NON-NLS-1$
			}
			return ret;
		} else {
			File ret = new File(fIMDir, ECLIPSE);
			ret = new File(ret, "IBMIM"); //$NON-NLS-1$
			if (! ret.exists()) {
				throw new BuildException("Failed to locate launcher at " + ret.getAbsolutePath()); //$NON-NLS-1$
			}
			return ret;			
		}
	}
	
	/**
	 * Each argument is followed by a space, so {"a","b"} gives "a b ", which is used for logging
	 * only.
	 */
	private String getCMDLine(String[] args) {
		StringBuffer cmd = new StringBuffer();
		for (int i=0; i <  args.length; i++) {
			cmd.append(args[i]);
			cmd.append(' ');
		}
		return cmd.toString();
	}
	
	/**
	 * Copies the lines of a process stream to the task log at a given level.
	 */
	private class StdStreamReader extends Thread {

		private InputStream fStream;
		private int fLevel;

		public StdStreamReader(InputStream stream, int level) {
			fLevel = level;
			fStream = stream;
		}
				
		/**
		 * Lines are logged at the level given to the constructor until the stream ends, and a read
		 * error is logged at error level instead of being rethrown.
		 */
		public void run() {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(fStream));
				String lineOut = null;
				while ((lineOut = reader.readLine()) != null) {
					log(lineOut, fLevel);
				}
			} catch (IOException e) {

                log(e, Project.MSG_ERR);
            }
        }
	}
}
