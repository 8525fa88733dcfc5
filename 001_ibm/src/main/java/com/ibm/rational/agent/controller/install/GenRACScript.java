/*
 * Writes or patches the scripts that start and stop the agent controller, given the install
 * directory and a Java executable as the two arguments. On Windows, main writes bin\RAStart.bat
 * and bin\RAStop.bat from scratch; those batch files add or remove the service and run AddPathReg
 * or RestorePathReg with that Java and with bin as the native library path. On Linux it edits the
 * existing bin/RAStart.sh and bin/RAStop.sh in place through replaceTextInfile. Every method reads
 * the two static fields set by main, so none can run before it.
 */
package com.ibm.rational.agent.controller.install;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class GenRACScript{
	
    private static String RASERVER_HOME = null;
    private static String RAC_JAVAPATH = null;
    private static String sep = System.getProperty("file.separator");
    private static File scriptFile = null;
    private static FileWriter scriptFileWriter = null;

    public static void generateRAStartWin() throws Throwable {
    	
    	System.out.println("Generating RAStart.bat...");
		try{	
			// The two arguments are written into the batch file as set lines; the commands below
			// refer to them only through %RASERVER_HOME% and %JAVA_PATH%.
			scriptFile = new File(RASERVER_HOME + sep + "bin" + sep + "RAStart.bat");
			scriptFileWriter = new FileWriter(scriptFile, false);
			scriptFileWriter.write("@echo off");	
			scriptFileWriter.write("\n");			
			scriptFileWriter.write("set RASERVER_HOME=" + RASERVER_HOME);	
			scriptFileWriter.write("\n");
			scriptFileWriter.write("set JAVA_PATH=" + RAC_JAVAPATH);		
			scriptFileWriter.write("\n");
			// find sets errorlevel 0 when the service name appears among the started services and
			// 1 when it does not, so the goto below jumps to :ret0 (already running, print a
			// message) or :ret1 (add and start the service, then update Path).
			scriptFileWriter.write("net start | find /i " + "\"IBM Rational Agent Controller\"" + " > NUL");
			scriptFileWriter.write("\n");
			scriptFileWriter.write("goto ret%errorlevel%");
			scriptFileWriter.write("\n");
			scriptFileWriter.write(":ret1");
			scriptFileWriter.write("\n");
			scriptFileWriter.write("echo Adding IBM Rational Agent Controller service...");	
			scriptFileWriter.write("\n");
			scriptFileWriter.write("\"%RASERVER_HOME%\\bin\\manageservice.exe\" add " 
										+ "\"IBM Rational Agent Controller\" \"%RASERVER_HOME%\"");
			scriptFileWriter.write("\n");
			scriptFileWriter.write("net start \"IBM Rational Agent Controller\"");					
			scriptFileWriter.write("\n");
			scriptFileWriter.write("echo Updating environment path for IBM Rational Agent Controller...");	
			scriptFileWriter.write("\n");			
			scriptFileWriter.write("\"%JAVA_PATH%\" " 
										+ "-Djava.library.path=\"%RASERVER_HOME%\\bin\" -classpath \"%RASERVER_HOME%\\lib\\com.ibm.rational.agent.controller.install.jar\" "
										+ "com.ibm.rational.agent.controller.install.AddPathReg \"%RASERVER_HOME%\"");
			scriptFileWriter.write("\n");
			scriptFileWriter.write("echo Done!");	
			scriptFileWriter.write("\n");
			// Skips the :ret0 message after a successful install.
			scriptFileWriter.write("goto end");
			scriptFileWriter.write("\n");	
			scriptFileWriter.write(":ret0");						
			scriptFileWriter.write("\n");
			scriptFileWriter.write("echo There is IBM Rational Agent Controller " + 
										"service running already. Please run corresponding 'RAStop.bat' to stop and remove the " +
										"RAC service then try again.");	
			scriptFileWriter.write("\n");				
			scriptFileWriter.write(":" + "end");			
			scriptFileWriter.write("\n");					
			scriptFileWriter.flush();
			scriptFileWriter.close();
		}catch(Exception e){		}

	}
	public static void generateRAStopWin() throws Throwable {
		
		System.out.println("Generating RAStop.bat...");
		try{
			scriptFile = new File(RASERVER_HOME + sep + "bin" + sep + "RAStop.bat");
			scriptFileWriter = new FileWriter(scriptFile, false);
			scriptFileWriter.write("@echo off");	
			scriptFileWriter.write("\n");					
			scriptFileWriter.write("set RASERVER_HOME=" + RASERVER_HOME);	
			scriptFileWriter.write("\n");
			scriptFileWriter.write("set JAVA_PATH=" + RAC_JAVAPATH);					
			scriptFileWriter.write("\n");	
			scriptFileWriter.write("net stop \"IBM Rational Agent Controller\"");				
			scriptFileWriter.write("\n");
			// The script jumps to the label matching net stop's errorlevel; :ret2 prints that the
			// service was already stopped and then joins :ret0, which removes the service and
			// takes its bin entry out of Path.
			scriptFileWriter.write("goto ret%errorlevel%");
			scriptFileWriter.write("\n");	
			scriptFileWriter.write(":ret2");				
			scriptFileWriter.write("\n");
			scriptFileWriter.write("echo IBM Rational Agent Controller was stopped already.");	
			scriptFileWriter.write("\n");			
			scriptFileWriter.write("goto ret0");
			scriptFileWriter.write("\n");	
			scriptFileWriter.write(":ret0");					
			scriptFileWriter.write("\n");
			scriptFileWriter.write("echo Removing IBM Rational Agent Controller service...");	
			scriptFileWriter.write("\n");
			scriptFileWriter.write("\"%RASERVER_HOME%\\bin\\manageservice.exe\" remove " 
										+ "\"IBM Rational Agent Controller\"");
			scriptFileWriter.write("\n");					
			scriptFileWriter.write("echo Removing IBM Rational Agent Controller from environment path...");		
			scriptFileWriter.write("\n");
			scriptFileWriter.write("\"%JAVA_PATH%\" " 
											+ "-Djava.library.path=\"%RASERVER_HOME%\\bin\" -classpath \"%RASERVER_HOME%\\lib\\com.ibm.rational.agent.controller.install.jar\" "
											+ "com.ibm.rational.agent.controller.install.RestorePathReg \"%RASERVER_HOME%\"");	
			scriptFileWriter.write("\n");
			scriptFileWriter.write("echo Done!");	
			scriptFileWriter.write("\n");					
			scriptFileWriter.flush();
			scriptFileWriter.close();
		}catch(Exception e){		}

	}	
	
	public static void setRAStartLinuxScript() throws Throwable {
		try{
			// Only the matched text is replaced, so a template line RASERVER_HOME= becomes
			// RASERVER_HOME=/opt/rac for home /opt/rac, and anything already after the equals sign
			// stays after the inserted value.
			replaceTextInfile(RASERVER_HOME+sep+"bin"+sep+"RAStart.sh", "RASERVER_HOME=", "RASERVER_HOME="+RASERVER_HOME);
			replaceTextInfile(RASERVER_HOME+sep+"bin"+sep+"RAStart.sh","JAVA=","JAVA="+RAC_JAVAPATH);
		}catch(Exception e){		}
	}
	public static void setRAStopLinuxScript() throws Throwable {
		try{
			replaceTextInfile(RASERVER_HOME+sep+"bin"+sep+"RAStop.sh", "RASERVER_HOME=", "RASERVER_HOME="+RASERVER_HOME);
			replaceTextInfile(RASERVER_HOME+sep+"bin"+sep+"RAStop.sh","JAVA=","JAVA="+RAC_JAVAPATH);

		}catch(Exception e){		}
	}
	/**
	 * Rewrites fname by reading every line, applying replaceAll with oldPattern taken as a regular
	 * expression, and writing the lines back joined by \n with one after the last. The whole file
	 * is held in memory first; if reading fails nothing is written, and any error is dropped
	 * silently.
	 */
	public static void replaceTextInfile(String fname, String oldPattern, String newPattern) {
     StringBuffer sb = new StringBuffer();
     try {
         FileInputStream fis = new FileInputStream(fname);
         BufferedReader reader=new BufferedReader(new InputStreamReader(fis));
         
         for(String line=null;(line=reader.readLine())!=null; ){
			 line = line.replaceAll(oldPattern, newPattern);
			 sb.append(line+"\n");            
         }
         reader.close();
         // Opening a FileWriter truncates the file, which is why the reader is closed and all
         // content buffered beforehand.
         BufferedWriter out = new BufferedWriter(new FileWriter(fname));
         out.write(sb.toString());
         out.close();
     } catch (Throwable e) {
         ;
     }
	} 
	
	public static void main(String[] args){
    	try{
    		// A missing argument throws ArrayIndexOutOfBoundsException, which the catch below
    		// prints.
    		RASERVER_HOME = args[0];
    		RAC_JAVAPATH = args[1];
    		
    		if(RASERVER_HOME == null || RAC_JAVAPATH == null){
    			return;
    		}
    		
    		// Any lower-cased os.name containing "windows" or "nt" gets the batch files; otherwise
    		// one containing "linux" gets the shell scripts patched, and other systems get
    		// nothing.
    		String OS = System.getProperty("os.name").toLowerCase();
    		// The os.name substring tests decide whether the .bat scripts
    		// are generated.
    		if((OS.indexOf("windows 9") > -1) || (OS.indexOf("nt") > -1) || 
    				(OS.indexOf("windows 20") > -1) || (OS.indexOf("windows xp") > -1) ||
    				(OS.indexOf("windows") > -1)) {
    				generateRAStartWin();
    				generateRAStopWin();
    		} else if( OS.indexOf("linux") > -1) {
    				setRAStartLinuxScript();
    				setRAStopLinuxScript();
    		}

    	}catch(Throwable e){
    		e.printStackTrace();
    	}
    	
    }

}
