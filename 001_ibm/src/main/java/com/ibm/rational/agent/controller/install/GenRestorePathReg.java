/*
 * Builds config/restorePath.reg, a REGEDIT4 file that sets the machine-wide Path to the current
 * process PATH with the first RASERVER_HOME\bin entry removed. main takes the install directory,
 * getEnvPath reads PATH through the Windows shell, and generatePathRestoreReg strips the entry and
 * writes the file; on non-Windows systems no file is produced.
 */
package com.ibm.rational.agent.controller.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class GenRestorePathReg{
	
	private static FileWriter regFileWriter = null;
	private static File regFile = null;
    private static String sep = System.getProperty("file.separator");
    private static String RASERVER_HOME = null;
    private final static String ENV_PATH = "[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment]";
    
	
    public static void main(String[] args){
    	try{
    		 RASERVER_HOME = args[0];
    		 String path = getEnvPath(); 		
    		 if(path == null){
    			 return;
    		 }
    		 System.out.println("Generating RestorePath.reg...");
    		 generatePathRestoreReg(path);
     	}catch(Throwable e){
     		e.printStackTrace();
     	}
    }
    
    public static String getEnvPath() throws Throwable {
    	Process p = null;
	    Runtime r = Runtime.getRuntime(); 
	    String OS = System.getProperty("os.name").toLowerCase();
	    // Outside these Windows names there is no Path to read, and null is returned.
	    if(OS.indexOf("windows 9") > -1) {
	       p = r.exec("command.com /c echo %PATH%");
	    } else if( (OS.indexOf("nt") > -1) || (OS.indexOf("windows") > -1)) {
	       p = r.exec("cmd.exe /c echo %PATH%");
	    }
	    if(p == null) return null;
	    
        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
        return br.readLine();
    }
    
    public static void generatePathRestoreReg(String path) throws Throwable {
    	
    	String restorePath = null;
    	try{
    		// The 5 added to the home length covers the separator, "bin" and the following ";";
    		// with home C:\RAC (6 characters) the whole entry C:\RAC\bin; spans 11 characters from
    		// idx.
    		int idx = path.indexOf(RASERVER_HOME + sep + "bin");
    		if(idx == -1){
    			restorePath = path;
    		}else if(idx + RASERVER_HOME.length() + 5 > path.length()){
    			// The last entry, with no separator after it: it goes with the separator before it.
    			restorePath = path.substring(0, Math.max(0, idx - 1));
    		}else if(idx == 0){
    			// At idx 0 this drops the first bin entry and its following separator.
    			restorePath = path.substring(idx + RASERVER_HOME.length() + 5);
    		}else{
    			// Middle entry: for C:\A;C:\RAC\bin;C:\B, idx is 5 and the text from 16 on is
    			// kept, giving C:\A;C:\B.
    			restorePath = path.substring(0, idx) 
    								+ path.substring(idx + RASERVER_HOME.length() + 5);
    		}
    		
 			// Generate the new RestorePath.reg
 			regFile = new File(RASERVER_HOME + sep + "config" + sep + "restorePath.reg");
 			regFileWriter = new FileWriter(regFile, false);
 			regFileWriter.write("REGEDIT4");
 			regFileWriter.write("\n");	
 			regFileWriter.write(ENV_PATH);
 			regFileWriter.write("\n");	
 			regFileWriter.write("\"Path\"=");
 			// Backslashes are doubled for the .reg string syntax; if no entry was found the PATH
 			// is written back unchanged.
 			regFileWriter.write("\"" + restorePath.replaceAll("\\\\", "\\\\\\\\") + "\"");
 			regFileWriter.flush();
 			regFileWriter.close();
     	}catch(Exception e){		}

    }
}
