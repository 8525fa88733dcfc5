package com.ibm.cic.dev.core.tools;

import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;
import com.ibm.cic.dev.xml.core.FileUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public class DevCoreTools {
	
	private static final String FTP = "ftp:"; //$NON-NLS-1$
	private static final String HTTPS = "https:"; //$NON-NLS-1$
	private static final String HTTP = "http:"; //$NON-NLS-1$

	private static final String ARTIFACT = "artifact:/"; //$NON-NLS-1$
	private static final String KEY_NATIVE = "native/"; //$NON-NLS-1$
	private static final String KEY_PLUGIN = "plugin/"; //$NON-NLS-1$
	private static final String KEY_FEATURE = "feature/"; //$NON-NLS-1$
	private static final String KEY_FILE = "file/"; //$NON-NLS-1$
	
	private static final String URL_SEP = "/"; //$NON-NLS-1$
	
	/**
	 * An all-whitespace string is not empty here.
	 */
	public static boolean isEmpty(String str) {
		if (str == null || str.equals("")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	/**
	 * Given a properties file, found at "f", open that file and load the Properties
	 * into "properties".
	 * 
	 * @param f
	 * the source properties file
	 * 
	 * @param properties
	 * the properties instance to load the file into
	 * 
	 * @return an IStatus object that indicates whether this process was successful or not.
	 * The message on failure will indicate the cause of the failure.
	 * 
	 * @see Properties
	 */
	public static final IStatus openPropertiesFile(File f, Properties properties) {
		FileInputStream fin = null;
		BufferedInputStream bin = null;
		try {
			fin = new FileInputStream(f);
			bin = new BufferedInputStream(fin);
			properties.load(bin);
			return Status.OK_STATUS;
		}
		catch (IOException ex) {
			IStatus ret = new Status(IStatus.ERROR,
					"com.ibm.cic.dev.xml.core", ex.getLocalizedMessage(), ex); //$NON-NLS-1$
			return ret;
		}
		finally {
			FileUtility.safeStreamClose(bin); // this will also close fin since bin wraps fin
			FileUtility.safeStreamClose(fin);
			fin = null;
			bin = null;
		}
	}
	
	public static IStatus writeProperties(IFile toFile, Properties props, IProgressMonitor monitor) {
		try {
			File f = toFile.getLocation().toFile();
			IStatus stat = writeProperties(f, props);
			// Refresh runs after the write so the workspace sees the new contents; a failed write
			// status is still returned after the refresh.
			toFile.refreshLocal(IResource.DEPTH_ONE, monitor);
			return stat;
		}
		catch (CoreException e) {
			return e.getStatus();
		}
	}

	public static IStatus writeProperties(File toFile, Properties props) {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(toFile);
			// A null comment means no comment line is written, though store still writes its
			// timestamp line.
			props.store(fout, null);
		}
		catch (Exception ex) {
			CoreException e = wrapException(ex);
			return e.getStatus();
		}
		finally {
			FileUtility.safeStreamClose(fout);
			fout = null;
		}
		return Status.OK_STATUS;
	}
	
	public static String appendURLSegment(String url, String segment) {
		StringBuffer ret = new StringBuffer(url);
		if (!url.endsWith(URL_SEP))
			ret.append(URL_SEP);
		ret.append(segment);
		return ret.toString();
	}
	
	public static CoreException wrapException(Exception ex) {
		IStatus stat = new Status(IStatus.ERROR, 
				"com.ibm.cic.dev.core", ex.getMessage(), ex); //$NON-NLS-1$
		return new CoreException(stat);
	}
	
	public static CoreException wrapException(String msg, Exception ex) {
		IStatus stat = new Status(IStatus.ERROR, 
				"com.ibm.cic.dev.core", msg, ex); //$NON-NLS-1$
		return new CoreException(stat);
	}
	
	/**
	 * Determine whether the passed in value is a URL (matches a protocol identifier of
	 * http, https, or ftp).
	 * @param value
	 * the string to check
	 * 
	 * @return whether it's a URL of a recognizable type
	 */
	public static boolean isURL(String value) {
		if (value == null)
			return false;
		// Only the scheme prefix is checked, case-sensitively, so "HTTP:" is not a URL here and
		// "http:" alone is.
		if (value.startsWith(HTTP) || value.startsWith(HTTPS) || value.startsWith(FTP))
			return true;
		return false;
	}

	/**
	 * Determine whether or not the URL begins with an HTTP identifier.  It must be an HTTP
	 * URL (it can be a secure HTTP URL namely HTTPS) but it must be HTTP based protocol
	 * @param value
	 * the value to check
	 * 
	 * @return whether or not the string starts with either HTTP or HTTPS
	 */
	public static boolean isHTTPUrl(String value) {
		if (value == null)
			return false;
		if (value.startsWith(HTTP) || value.startsWith(HTTPS))
			return true;
		return false;
	}

	public static String getKey(ISimpleArtifact af) {
		return getKey(af.getType(), af.getId(), af.getVersion());
	}
	
	/**
	 * Builds "artifact:/<type>/<id>[/<version>]", e.g. type 2, id "x", version 1.2.0 gives
	 * "artifact:/feature/x/1.2.0".
	 */
	public static String getKey(byte simpleArtifactType, String id, Version v) {
		StringBuffer keyBuf = new StringBuffer(ARTIFACT);
		// Type codes 1 to 4 select plugin, feature, native and file; any other value appends no
		// type segment and the id follows "artifact:/" directly.
		switch(simpleArtifactType) {
		case 1:
			keyBuf.append(KEY_PLUGIN);
			break;
		case 2:
			keyBuf.append(KEY_FEATURE);
			break;
		case 3:
			keyBuf.append(KEY_NATIVE);
			break;
		case 4:
			keyBuf.append(KEY_FILE);
			break;
		}
		keyBuf.append(id);
		// A null version is valid
		if (v != null) {
			// A null version leaves the key as type plus id with no trailing separator, e.g.
			// "artifact:/plugin/a.b" instead of "artifact:/plugin/a.b/1.0.0".
			keyBuf.append('/');
			keyBuf.append(v.toString());
		}
		return keyBuf.toString();
	}
	
	/**
	 * Returns the greatest version by compareTo, keeping the first of equal ones; an empty array
	 * gives null, a null array or null element throws.
	 */
	public static Version getHighest(Version[] vers) {
		if (vers.length > 0) {
			Version highest = vers[0];
			for (int i = 1; i < vers.length; i++) {
				if (vers[i].compareTo(highest) > 0)
					highest = vers[i];
			}
			return highest;
		}
		return null;
	}
	
	/**
	 * Tokens are trimmed but empty runs between delimiters are skipped, so "a,,b " with "," gives
	 * ["a", "b"]; a null value throws.
	 */
	public static String[] tokenize(String value, String delim) {
		StringTokenizer tok = new StringTokenizer(value, delim);
		int sz = tok.countTokens();
		String[] ret = new String[sz];
		for (int i = 0; i < ret.length; i++)
			ret[i] = tok.nextToken().trim();
		return ret;
	}
	
	/**
	 * Cuts at the last delimiter only, e.g. "a/b/c" with '/' gives "a/b"; with no delimiter the
	 * input is returned unchanged.
	 */
	public static String stripSegment(String in, char delim) {
		int idx = in.lastIndexOf(delim);
		if (idx > -1)
			return in.substring(0, idx);
		return in;
	}
}
