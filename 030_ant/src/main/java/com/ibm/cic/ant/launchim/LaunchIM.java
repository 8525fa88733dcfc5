/*
 * Runs the installer's command-line launcher in silent mode with a response file, copies its
 * console output into the Ant log, and fails the build on a nonzero exit code when failOnError is
 * true. execute first checks the required parameters. It then finds the launcher and
 * silent-install.ini under IMDir/eclipse and builds the argument array. It starts the process
 * along with two reader threads, one for stdout at info level and one for stderr at error level,
 * and blocks until the process exits.
 */
package com.ibm.cic.ant.launchim;

import com.ibm.cic.ant.CicTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.Platform;

public class LaunchIM extends CicTask {

	
	private static final String ECLIPSE = "eclipse";
	private File fIMDir;
	private File fResponse;
	/**
	 * Defaults to true, so a nonzero exit code fails the build unless setFailOnError(false) is
	 * called.
	 */
	private boolean fFail = true;
	private File fLog;

	public LaunchIM() {
		super();
	}
	
	
	
	/**
	 * Sets where the top of the IBM Installation manager is located
	 * @param file
	 */
	public void setIMDir(File file) {
		fIMDir = file;
	}
	
	public void setLogFile(File f){
		fLog = f;
	}
	
	public void setResponseFile(File f){
		this.fResponse = f;
	}
	
	
	/**
	 * Logs every missing parameter before throwing, so a run missing both IMDir and the response
	 * file reports both.
	 */
	private void validate() throws BuildException
	{
		boolean invalid = false;
		
		if (fIMDir == null){
			log ("You must specify the IMDir parameter.");
			invalid = true;
		}
		if (fResponse == null){
			log ("You must specify a response file to use.");
			invalid = true;
		}
		
		if (invalid){
			throw new BuildException("Invalid Parameters.");
		}
	}
	
	public void setFailOnError(boolean value){
		fFail = value;
	}
	
	public void execute() throws BuildException {
		this.validate();
		
		File launcher = findPlatformLauncher();
		// Seven slots when a log file is set, to hold the extra "-log" and path pair; otherwise
		// five.
		String[] args = (String[])null;
		if (fLog != null){
			args= new String[7];
		} else{
			args= new String[5];
		}
		args[0] = launcher.getAbsolutePath();
		args[1] = "--launcher.ini";
		// Throws if silent-install.ini is missing, before any process is started.
		args[2] = findSilentInstallIni();
		args[3] = "-input";
		args[4] = this.fResponse.getAbsolutePath();
		if (fLog != null){
			args[5] = "-log";
			args[6] = this.fLog.getAbsolutePath();
		}
		
		try {
			// Each array element is passed as its own argument, so paths containing spaces stay
			// whole.
			Process p = Runtime.getRuntime().exec(args);
			int retcode = 0;
			this.log("Invoking IM");
			this.log("     launcher: " + launcher.getAbsolutePath());
			this.log("     response file: " + this.fResponse.getAbsolutePath());
			this.log("     command line: " + getCMDLine(args));
			
			try {
				// Both output streams are read on their own threads while waitFor blocks; a child
				// process whose output pipe is never drained can stall.
				StdStreamReader stdOut = new StdStreamReader(p.getInputStream(), Project.MSG_INFO);
				StdStreamReader stdErr = new StdStreamReader(p.getErrorStream(), Project.MSG_ERR);
				stdOut.start();
				stdErr.start();
				
				retcode = p.waitFor();
				if (retcode!=0){
					log("IM return code=" + retcode, Project.MSG_ERR);
				} else {
					log("IM return code=" + retcode, Project.MSG_INFO);
				}
				// Readers still running after the exit are interrupted but not joined, so
				// remaining output may still be logged after execute returns.
				if (stdOut.isAlive()){
					log("Interrupting stdout console thread.", Project.MSG_INFO);
					stdOut.interrupt();
				}
				if (stdErr.isAlive()){
					log("Interrupting stdErr console thread.", Project.MSG_INFO);
					stdErr.interrupt();
				}
			} catch (InterruptedException e) {
				throw new BuildException(e);
			}
			// With failOnError set to false, a nonzero code is only logged at error level.
			if (fFail && retcode != 0){
				throw new BuildException("Install failed.");
			}
		} catch (IOException e) {
			throw new BuildException(e);
		}
		
	}
	
	
	

	private String findSilentInstallIni() throws BuildException {
		File ret = new File(this.fIMDir, ECLIPSE);
		ret = new File(ret, "silent-install.ini"); //$NON-NLS-1$
		
		if (!ret.exists()){
			throw new BuildException("Failed to locate silent-install.ini " + ret.getAbsolutePath()); //$NON-NLS-1$
		}
		
		return ret.getAbsolutePath();
		
	}



	/**
	 * Uses IBMIMc.exe when Platform.getOS() returns "win32" and IBMIM on any other OS, both under
	 * IMDir/eclipse. Throws if the file is absent.
	 */
	private File findPlatformLauncher() throws BuildException {
		
		String OS = Platform.getOS();
		if ("win32".equals(OS)){ //$NON-NLS-1$
			File ret = new File(this.fIMDir, ECLIPSE);
			ret = new File(ret, "IBMIMc.exe"); //$NON-NLS-1$
			if (!ret.exists())
				throw new BuildException("Failed to locate launcher at " + ret.getAbsolutePath()); //$NON-NLS-1$
			return ret;
		} else {
			File ret = new File(this.fIMDir, ECLIPSE);
			ret = new File(ret, "IBMIM"); //$NON-NLS-1$
			if (!ret.exists())
				throw new BuildException("Failed to locate launcher at " + ret.getAbsolutePath());				 //$NON-NLS-1$
			return ret;

		}
	}
	
	/**
	 * Builds the command line for logging only, and leaves a trailing space: {"a","b"} gives "a b
	 * ".
	 */
	private String getCMDLine(String[] args){
		StringBuffer cmd = new StringBuffer();
		
		for (int i = 0; i < args.length; i++) {
			cmd.append(args[i]);
			cmd.append(' ');
		}
		return cmd.toString();
	}
	
	/**
	 * Copies each line of one stream into the task log at the level given to its constructor. An
	 * IOException is logged at error level and ends the thread.
	 */
	private class StdStreamReader extends Thread{
		private InputStream fStream;
		private int fLevel;
		
		public StdStreamReader(InputStream stream, int level){
			fLevel = level;
			fStream = stream;
		}
		
		@Override
		public void run(){
			BufferedReader reader;
			try {
				reader = new BufferedReader(new InputStreamReader(fStream));
				String lineOut = null;
				while ( (lineOut=reader.readLine()) != null){
					LaunchIM.this.log(lineOut ,fLevel);
				}
			} catch (IOException e) {
				LaunchIM.this.log(e, Project.MSG_ERR);
			}
		}
	}
}
