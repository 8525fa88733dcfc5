/*
 * Writes a license's lines into a nodelock file, either at its end or at its top. Appending opens
 * the file in append mode. Inserting at the top first copies the file to a sibling path ending in
 * .bak, truncates the original, writes the new lines, then streams the backup back in line by
 * line, so older entries keep their order below the new ones. If the file does not exist yet, the
 * top-insert methods append instead, which creates it. I/O errors are printed rather than thrown,
 * except in write(File, LicData).
 */
package com.ibm.cic.licensing.lum.enroll;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Writes license data to files such as the nodelock file.
 */
public class LicWriter {
	
	/**
	 * The FileOutputStream truncates the file. The PrintWriter overload closes the writer when it
	 * is done.
	 */
	public static void write(File file, LicData data) throws IOException {
        PrintWriter writer = new PrintWriter (new OutputStreamWriter( new FileOutputStream(file)));
        write(writer, data);
    }
	
	/**
	 * Writes a fixed header line, then each newline-separated line of the data's string form. The
	 * writer is closed at the end, so the caller cannot reuse it.
	 */
	public static void write(PrintWriter writer, LicData data)
    {
        writer.println("# IBM Rational Software Development Platform");
        
        String[] lines = data.toString().split("\n");
        for(int i=0; i<lines.length; i++){
        	String line = lines[i];
        	writer.println(line);
        }

        writer.close();
    }
	
	/**
	 * The comment line goes before the nodelock line, which is the pairing NodelockReader relies
	 * on when it rebuilds entries.
	 */
	public static void append(String filename, LicData data) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(filename, /*append*/true));
            bw.write(data.toCommentLine());
            bw.newLine();
            bw.write(data.toNodeLockLine());
            bw.newLine();
            bw.flush();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ioe) {
                    // ignore
                }
            }
        }
	}
	
	/**
	 * Appends one raw line. The enroller uses it to add only a comment line for a try-and-buy
	 * license.
	 */
	public static void append(String nodelockFilePath, String text){
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(nodelockFilePath, /*append*/true));
            bw.write(text);
            bw.newLine();
            bw.flush();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ioe) {
                    // ignore
                }
            }
        }
	}

	/**
	 * Uses the same backup-and-rewrite as the LicData overload below, but puts a single
	 * caller-supplied line on top.
	 */
	public static void topInsert(String nodelockFilePath, String text) {
		
		
		File nodelockfile = new File(nodelockFilePath);
		File nodelockbakfile = new File(new StringBuilder(nodelockFilePath)
											.append(".bak")
											.toString());
		
		if(!nodelockfile.exists()){
			append(nodelockFilePath, text);	// just add it in
		} else {
			// backup what's there, insert new data at line 1, append back in the old data
			{
				// The backup must exist before the next lines truncate the original, because the
				// old content is read back from it. The .bak file is left in place afterwards.
				LicEnroller.copy(nodelockfile, nodelockbakfile);
				BufferedWriter bw = null;
				BufferedReader br = null;
		        try {
		            bw = new BufferedWriter(new FileWriter(nodelockfile, /*append*/false));
		            
		            bw.write(text);
		            bw.newLine();
		            
		            // Each old line is rewritten with the platform line separator, whatever ending
		            // it had in the file.
		            br = new BufferedReader(new FileReader(nodelockbakfile),4096);
		            String line = null;
		            while((line=br.readLine())!=null){
		            	bw.write(line);
		            	bw.newLine();
		            }
		            
		            bw.flush();
		            
		        } catch (IOException ioe) {
		            ioe.printStackTrace();
		        } finally {
		            if (bw != null) {
		                try {
		                    bw.close();
		                } catch (IOException ioe) {
		                    // ignore
		                }
		            }
		            if (br != null) {
		                try {
		                    br.close();
		                } catch (IOException ioe) {
		                    // ignore
		                }
		            }
		        }
			}
		}
		
	}

	/**
	 * Puts this license's two lines ahead of all existing lines. For example, a file holding
	 * entries A then B becomes new, A, B.
	 */
	public static void topInsert(String filename, LicData data) {
		
		File nodelockfile = new File(filename);
		File nodelockbakfile = new File(new StringBuilder(filename)
											.append(".bak")
											.toString());
		
		if(!nodelockfile.exists()){
			append(filename, data);	// just add it in
		} else {
			// backup what's there, insert new data at line 1, append back in the old data
			{
				LicEnroller.copy(nodelockfile, nodelockbakfile);
				BufferedWriter bw = null;
				BufferedReader br = null;
		        try {
		            bw = new BufferedWriter(new FileWriter(nodelockfile, /*append*/false));
		            
		            bw.write(data.toCommentLine());
		            bw.newLine();
		            bw.write(data.toNodeLockLine());
		            bw.newLine();
		            
		            br = new BufferedReader(new FileReader(nodelockbakfile),4096);
		            String line = null;
		            while((line=br.readLine())!=null){
		            	bw.write(line);
		            	bw.newLine();
		            }
		            
		            bw.flush();
		            
		        } catch (IOException ioe) {
		            ioe.printStackTrace();
		        } finally {
		            if (bw != null) {
		                try {
		                    bw.close();
		                } catch (IOException ioe) {
		                    // ignore
		                }
		            }
		            if (br != null) {
		                try {
		                    br.close();
		                } catch (IOException ioe) {
		                    // ignore
		                }
		            }
		        }
			}
		}
		
	}

}
