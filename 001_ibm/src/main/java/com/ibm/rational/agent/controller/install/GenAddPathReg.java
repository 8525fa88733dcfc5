/*
 * Builds config/addRACPath.reg under the install directory given as the first argument, a REGEDIT4
 * file that sets the machine-wide Path to RASERVER_HOME's bin directory followed by the current
 * PATH. main stores the home, getEnvPath reads PATH from a shell and records the separator in
 * pathSep, and generatePathAddReg writes the file, so getEnvPath must run before it.
 */
package com.ibm.rational.agent.controller.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class GenAddPathReg{
    private static String pathSep = null;
    private static String RASERVER_HOME = null;
    private static String sep = System.getProperty("file.separator");
    private static File regFile = null;
    private static FileWriter regFileWriter = null;
    private final static String ENV_PATH = "[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment]";
	
    public static void generatePathAddReg(String path) throws Throwable {    	    	
		try{
			// Generate the new addRACPath.reg
			regFile = new File(RASERVER_HOME + sep + "config" + sep + "addRACPath.reg");
			// Failures while writing are swallowed here, so no error reaches main.
			regFileWriter = new FileWriter(regFile, false);
			regFileWriter.write("REGEDIT4");
			regFileWriter.write("\n");	
			regFileWriter.write(ENV_PATH);
			regFileWriter.write("\n");	
			regFileWriter.write("\"Path\"=");
			// Backslashes are doubled because .reg string values escape them; with home C:\RAC and
			// PATH C:\Windows this writes "Path"="C:\\RAC\\bin;C:\\Windows".
			regFileWriter.write("\"" + (RASERVER_HOME + sep + "bin" + pathSep + path).replace("\\", "\\\\") + "\"");
			regFileWriter.flush();
			regFileWriter.close();
		}catch(Exception e){		}

    }
	
    public static String getEnvPath() throws Throwable {
    	Process p = null;
	    Runtime r = Runtime.getRuntime(); 
	    String OS = System.getProperty("os.name").toLowerCase();
	    // Lower-cased os.name is matched by substring; anything not recognised as Windows prints
	    // PATH with printenv.
	    if(OS.indexOf("windows 9") > -1) {
	       p = r.exec("command.com /c echo %PATH%");
	       pathSep = ";";
	    } else if( (OS.indexOf("nt") > -1) || (OS.indexOf("windows") > -1)) {
	       p = r.exec("cmd.exe /c echo %PATH%");
	       pathSep = ";";
	    } else {
	       p = r.exec("printenv PATH");
	       pathSep = ":";
	    }
	    
        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // Only the first line of the command's output is returned.
        return br.readLine();
    }
    
    public static void main(String[] args){
    	try{
    		RASERVER_HOME = args[0];
    		String path = getEnvPath();
    		System.out.println("Generating AddPath.reg...");
    		generatePathAddReg(path);
    	}catch(Throwable e){
    		e.printStackTrace();
    	}
    	
    }

}
