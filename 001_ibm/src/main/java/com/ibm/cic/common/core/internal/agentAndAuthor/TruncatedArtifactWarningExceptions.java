package com.ibm.cic.common.core.internal.agentAndAuthor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The artifacts whose content may be shorter than the size their metadata gives without a
 * truncation warning: a properties file of artifact path (as written in an artifact sizes file)
 * = smallest length accepted.
 */
public class TruncatedArtifactWarningExceptions {

	/**
	 * @return the path (String) to length (Long) of the file read from the stream, which is
	 *         closed; entries whose length is no number are left out
	 */
	public static Map readLocationTruncationExceptions(String location, InputStream in) throws IOException {
		Properties props = new Properties();
		try {
			props.load(in);
		} finally {
			in.close();
		}
		Map exceptions = new LinkedHashMap();
		for (Iterator i = new TreeMap(props).entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			try {
				exceptions.put(e.getKey(), Long.valueOf(((String) e.getValue()).trim()));
			} catch (NumberFormatException ex) {
				// not a length: not an exception of this file
			}
		}
		return exceptions;
	}

	/**
	 * Writes the path to length map to the file, with the header as its comment (none when null).
	 */
	public static void saveLocationTruncationExceptions(File file, String header, Map exceptions) throws IOException {
		Properties props = new Properties();
		for (Iterator i = exceptions.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			props.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
		}
		OutputStream out = new FileOutputStream(file);
		try {
			props.store(out, header);
		} finally {
			out.close();
		}
	}
}
