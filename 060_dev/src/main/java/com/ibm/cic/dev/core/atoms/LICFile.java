/*
 * Parses a text file of key=value lines. It keeps every terminated line and picks out product id,
 * version, name, vendor, duration and end date by line prefix. The private constructor reads the
 * whole file at once, and read returns the object only if reading ended without an I/O error,
 * otherwise null. Getters return null for any key that never appeared. isPerm treats a numeric
 * duration above 1095 as permanent.
 */
package com.ibm.cic.dev.core.atoms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a LUM *.lic file and provides some accesses to the file contents.
 */
public class LICFile {

	private File fFile;
	private boolean fValid;
	private ArrayList fLines;

	private static final String PROP_DURATION = "LicenseDuration";//$NON-NLS-1$
	private static final String PROP_END_DATE = "LicenseEndDate";//$NON-NLS-1$
	private static final String PROP_PROD_ID = "ProductID";//$NON-NLS-1$
	private static final String PROP_PROD_VER = "ProductVersion";//$NON-NLS-1$
	private static final String PROP_PROD_NAME = "ProductName";//$NON-NLS-1$
	private static final String PROP_VENDOR = "VendorName";//$NON-NLS-1$

	private String fProdName;
	private String fProdVer;
	private String fProdId;
	private String fDuration;
	private String fEndDate;
	private String fVendor;

	private LICFile(File f) {
		this.fFile = f;
		fLines = new ArrayList();

		readContents();
	}

	private void readContents() {
		try {
			// Reads 128 bytes at a time and casts each byte directly to a char, so no character
			// encoding is applied.
			FileInputStream fin = new FileInputStream(fFile);
			byte[] buffer = new byte[128];
			int read = fin.read(buffer);
			StringBuffer line = new StringBuffer();
			while (read > 0) {
				for (int i = 0; i < read; i++) {
					// Only a carriage return (13) ends a line, and line feeds (10) are dropped. As
					// a result, CRLF and bare CR both work, but a file using only LF yields no
					// lines. Text after the last carriage return is never stored or parsed.
					if (buffer[i] == 13) {
						// new line terminator
						String newLine = line.toString();
						fLines.add(newLine);
						// Matching is by prefix, so "ProductIDX=1" also sets the product id. A
						// later line with the same prefix overwrites the earlier value.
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
					} else if (buffer[i] != 10) { // new line prefix,
						line.append((char) buffer[i]);
					}
					// program as though new line is just
					// the \r
				}
				read = fin.read(buffer);
			}
			fin.close();
			fin = null;
			this.fValid = true;
		} catch (FileNotFoundException e) {
			this.fValid = false;
		} catch (IOException e) {
			this.fValid = false;
		}
	}

	/**
	 * Takes the text after the last '=', so "ProductID=A=B" gives "B". A line with no '=', or one
	 * ending in '=', gives the empty string.
	 */
	private String getPropValue(String line) {
		// last index of the = should be the value
		int idx = line.lastIndexOf('=') + 1;
		if (idx > 0 && idx < line.length()) {
			return line.substring(idx);
		}
		return ""; //$NON-NLS-1$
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

	/**
	 * 
	 * @param f
	 * @return LICFile object or null if file is not found or not valid.
	 */
	public static LICFile read(File f) {
		LICFile ret = new LICFile(f);
		if (ret.fValid) {
			return ret;
		}
		return null;
	}

	public boolean isPerm() {
		// The duration must be a whole number, or parseInt throws NumberFormatException. For
		// example "1096" is permanent, "1095" is not, and a null or empty duration is not.
		if (this.fDuration != null && this.fDuration.length() >= 1) {
			if (Integer.parseInt(this.fDuration) > 1095) {
				return true;
			}
			return false;
		}
		return false;
	}

	public File getFile() {
		return fFile;
	}
}
