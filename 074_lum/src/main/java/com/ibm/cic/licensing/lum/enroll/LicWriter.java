/*
 * Writes license entries into a nodelock file, either at its end or before all existing lines.
 * LicEnroller.enroll uses the String append for a try-and-buy tag line and the LicData top insert
 * for nodelock licenses. The LicData variants write toCommentLine and then toNodeLockLine, while
 * the String variants write one line. I/O errors are printed and not rethrown, so callers cannot
 * tell whether a write happened.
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

public class LicWriter {

	public static void write(File file, LicData data) throws IOException {
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file)));
		
		write(writer, data);
	}
	
	/**
	 * The writer is closed here, so the caller must not use it again. PrintWriter reports write
	 * errors without throwing.
	 */
	public static void write(PrintWriter writer, LicData data) {
		writer.println("# IBM Rational Software Development Platform");
		String[] lines = data.toString().split("\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			writer.println(line);
		}
		
		writer.close();
	}
	
	/**
	 * Append mode creates the file if it is missing. The tag line goes first so that it sits
	 * directly above the license line it describes.
	 */
	public static void append(String filename, LicData data) {
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(filename, true)); //append
			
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
				} catch (IOException ioe2) {
				}
			}
		}
	}
	
	public static void append(String nodelockFilePath, String text) {
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(nodelockFilePath, true)); //append
			
			bw.write(text);
			bw.newLine();
			bw.flush();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException ioe2) {
				}
			}
		}
	}
	
	/**
	 * An existing file is first copied to a .bak file beside it, then truncated and rewritten as
	 * the text followed by each line of the copy. The copy must finish before truncation, or the
	 * old lines would be lost. Each line ends with the platform separator, and the .bak file stays
	 * on disk.
	 */
	public static void topInsert(String nodelockFilePath, String text) {
		File nodelockfile = new File(nodelockFilePath);
		File nodelockbakfile = new File(nodelockFilePath + ".bak");
		
		if(!nodelockfile.exists()) {
			LicWriter.append(nodelockFilePath, text);
			return;
		}
		
		LicEnroller.copy(nodelockfile, nodelockbakfile);
		BufferedWriter bw = null;
		BufferedReader br = null;
		
		try {
			bw = new BufferedWriter(new FileWriter(nodelockfile, false));
			bw.write(text);
			bw.newLine();
		
			br = new BufferedReader(new FileReader(nodelockbakfile),4096);
			
			String line=null;
			
			while((line=br.readLine())!=null) {
				bw.write(line);
				bw.newLine();
			}
			
			bw.flush();
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} 
		finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException ioe2) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException ioe2) {
				}
			}
		}
				
	}
	
	/**
	 * Same steps as the String variant, but the data's tag line and license line go before the old
	 * contents, in that order.
	 */
	public static void topInsert(String filename, LicData data) {
		File nodelockfile = new File(filename);
		File nodelockbakfile = new File(filename + ".bak");
		
		if(!nodelockfile.exists()) {
			LicWriter.append(filename, data);
			return;
		}
		
		LicEnroller.copy(nodelockfile, nodelockbakfile);
		BufferedWriter bw = null;
		BufferedReader br = null;
		
		try {
			bw = new BufferedWriter(new FileWriter(nodelockfile, false));
			bw.write(data.toCommentLine());
			bw.newLine();
			
			bw.write(data.toNodeLockLine());
			bw.newLine();
		
			br = new BufferedReader(new FileReader(nodelockbakfile),4096);
			
			String line=null;
			
			while((line=br.readLine())!=null) {
				bw.write(line);
				bw.newLine();
			}
			
			bw.flush();
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} 
		finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException ioe2) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException ioe2) {
				}
			}
		}
				
	}
	
}
