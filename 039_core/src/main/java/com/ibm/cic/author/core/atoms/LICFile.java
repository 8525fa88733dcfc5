/*
 * Reads a license file line by line and keeps the values of six known keys. The private
 * constructor reads the file at once. read returns the object only when reading finished without
 * an I/O error, and otherwise returns null. Each stored line that starts with a known key has the
 * text after its last '=' kept in that key's field. Getters return these fields, which are null
 * when a key was absent. isPerm treats a numeric duration above 1095 as permanent.
 */
package com.ibm.cic.author.core.atoms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class LICFile {
	
	private File fFile;
	private boolean fValid = false;
	private ArrayList fLines;

	private static final String PROP_DURATION = "LicenseDuration";
	private static final String PROP_END_DATE = "LicenseEndDate";
	private static final String PROP_PROD_ID = "ProductID";
	private static final String PROP_PROD_VER = "ProductVersion";
	private static final String PROP_PROD_NAME = "ProductName";
	private static final String PROP_VENDOR = "VendorName";

	private String fProdName;
	private String fProdVer;
	private String fProdId;
	private String fDuration;
	private String fEndDate;
	private String fVendor;
	
	private LICFile(File f) {
		fFile = f; 
		fLines = new ArrayList(); 
		readContents();
	}
	
	private void readContents() {
		try {
			FileInputStream fin = new FileInputStream(fFile); 
			// Bytes are read 128 at a time, and each byte is appended as a single char.
			byte buffer[] = new byte[128];
			int read = fin.read(buffer);
			StringBuffer line = new StringBuffer();
			while (read > 0) {
				for (int i = 0; i < read; i++) {
					// A line ends only at '\r', and '\n' bytes are dropped, so "A=1\r\n" yields
					// "A=1". Text after the last '\r' is never stored or parsed.
					if (buffer[i] == '\r') {
						String newLine = line.toString();
						fLines.add(newLine);
						if (newLine.startsWith(PROP_DURATION)) {
							fDuration = getPropValue(newLine);
						} else if (newLine.startsWith(PROP_PROD_ID)) {
							fProdId = getPropValue(newLine);
						} else if (newLine.startsWith(PROP_PROD_VER)) {
							fProdVer = getPropValue(newLine);
						} else if (newLine.startsWith(PROP_PROD_NAME)) {
							fProdName = getPropValue(newLine);
						} else if (newLine.startsWith(PROP_VENDOR)) {
							fVendor = getPropValue(newLine);
						} else if (newLine.startsWith(PROP_END_DATE)) {
							fEndDate = getPropValue(newLine);
						}
						line.setLength(0);
					} else if (buffer[i] != '\n') {
						line.append((char) buffer[i]);
					}
				}
				read = fin.read(buffer);
			}
			
			fin.close();
			fin = null;
			// fValid becomes true only after the whole file was read and closed.
			fValid = true;
		} catch (FileNotFoundException e) {
			fValid = false;
		} catch (IOException e) {
			fValid = false;
		}
	}
	
	
	private String getPropValue(String line) {
		// Without an '=', idx is 0 and "" is returned. "Key=" gives idx equal to the length, which
		// also returns "". "A=b=c" returns "c".
		int idx = line.lastIndexOf('=') + 1;
		if (idx > 0 && idx < line.length()) {
			return line.substring(idx);
		} else {
			return "";
		}
	}
	
	public String getDuration() {
		return fDuration;
	}
	
	public String getProductName() {
		return fProdName;
	}
	
	public String getLUMVersion() {
		return fProdVer;
	}
	
	public String getProductId() {
		return fProdId;
	}
	
	public String getVendor() {
		return fVendor;
	}
	
	public String getEndDate() {
		return fEndDate;
	}
	
	public static LICFile read(File f) {
		LICFile ret = new LICFile(f);
		if (ret.fValid) {
			return ret;
		}
		return null;
	}
	
	public boolean isPerm() {
		// A missing or empty duration counts as not permanent.
		if (fDuration == null || fDuration.length() < 1) return false;
		// parseInt throws NumberFormatException for non-numeric text. "1095" gives false and
		// "1096" gives true.
		if (Integer.parseInt(fDuration) <= 1095) return false;
		return true;
	} 

	public File getFile() {
		return fFile;
	}
}
