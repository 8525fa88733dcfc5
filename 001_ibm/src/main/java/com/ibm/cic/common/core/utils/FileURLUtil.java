package com.ibm.cic.common.core.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class FileURLUtil {
	private static final String FILE_STR = "file"; //$NON-NLS-1$
	
	/**
	 * Converts the urlString to a file path string.
	 * This does not validate that it refers to an actual file. 
	 * This method also handles ids without file portion - for examples 'c:/tmp'
	 *
	 * @param urlString
	 * @return
	 * @throws MalformedURLException
	 */
	public static String toFileString(String urlString) throws MalformedURLException
	{
		String path;
		try {
			// handle both 'file:/c:/abc' and 'c:/abc' type strings
			// use URI first to handle paths with space.  URI throws
			// URISyntaxExcpetion if there are spaces.
			URI uri = new URI(urlString);
			if (FILE_STR.equalsIgnoreCase(uri.getAuthority())) {
				//file://c:/abc
				path = uri.getPath();
			} else if (FILE_STR.equalsIgnoreCase(uri.getScheme())) {
				// a real file url 
				path = uri.getSchemeSpecificPart();
			} else {
				//c:/abc
				path = uri.toString();
			}
		} catch (URISyntaxException e) {
			URL url;
			try {
				// handle urls with host
				url = new URL(urlString);
			} catch (MalformedURLException e2) {
				// does not have a host
				// c:/abc or file://c:/abc
				File file = new File(urlString);
				try {
					url = toUnescapedFileURL(file);
				} catch (MalformedURLException e1) {
					throw e1;
				}
			}
			path = url.getFile();
		}
		
		// massage the paths of the format '/c:/a/b/c'.  map to windows drive
		// and directly backslashed.
		String mpath = PathUtil.massagePath(path, true, PathUtil.PATH_CODING_LEAVE_ALONE, true); 
		return mpath;
	}
	
	/**
	 * Converts the url string to a file handle. 
	 * This does not validate that it refers to an actual file. 
	 * A getFile() also does pretty much the same thing, but this method handles ids without file portion - for examples 'c:/tmp'
	 * @param urlString
	 * @return
	 * @throws MalformedURLException
	 */
	public static File toFile(String urlString) throws MalformedURLException
	{
		String fileStr = toFileString(urlString);
		return new File (fileStr);
	}

	/**
	 * Converts a repository service location string to a file handle.
	 * The location is first turned into a file url string (see toFileURL)
	 * and then into a file path.
	 * @param location
	 * @return
	 * @throws MalformedURLException
	 */
	public static File locationToFile(String location) throws MalformedURLException {
		String urlString = toFileURLString(location);
		String fileStr = toFileString(urlString);
		return new File(fileStr);
	}
	
	/**
	 * Returns whether url is a file url, i.e. its protocol is 'file'
	 * or a local windows drive letter. See isFileScheme
	 * @param url
	 * @return
	 */
	public static boolean isFile(URL url)
	{
		String scheme = url.getProtocol();
		return isFileScheme(scheme);
	}

	/**
	 * Returns whether the string represents a URL String 
	 * @param string
	 * @param fileSchemeIsURL whether a file scheme counts as a url
	 * @return
	 */
	public static boolean isURLString(String string, boolean fileSchemeIsURL)
	{
		URL url;
		try {
			url = new URL(string);
		} catch (MalformedURLException e) {
			// not url format
			return false;
		}
		String scheme = url.getProtocol();
		if (scheme == null || scheme.length() == 0) {
			// not url string
			return false;
		}
		if (fileSchemeIsURL) {
			// yes, file is a valid url
			return true;
		}
		// decide whether file is considered a url
		return !isFileScheme(scheme);
	}

	/**
	 * Returns a file handle if url refers to a file url or null otherwise.
	 * See isFile
	 * @param url
	 * @return
	 */
	public static File toFile(URL url)
	{
		if (!isFile(url)) {
			return null;
		}
		try {
			return toFile(url.toString());
		} catch (MalformedURLException e) {
			// ?? should not reach here.
		}
		return null;
	}
	
	/**
	 * Returns the location as a url. If the location is not a valid url,
	 * it is treated as a file path and converted to a file url.
	 * @param location
	 * @return
	 * @throws MalformedURLException
	 */
	public static URL toFileURL(String location) throws MalformedURLException {
		URL url;
		try {
			// handle urls with host
			url = new URL(location);
		} catch (MalformedURLException e2) {
			// does not have a host
			// c:/abc or file://c:/abc
			File file = new File(location);
			try {
				url = file.toURI().toURL();
			} catch (MalformedURLException e1) {
				throw e1;
			}
		}
		return url;
	}

	/**
	 * Returns the location as a valid file url string. See toFileURL
	 * for url details.
	 * @param location
	 * @return
	 * @throws MalformedURLException
	 */
	public static String toFileURLString(String location) throws MalformedURLException {
		URL url = toFileURL(location);
		return url.toString();
	}
	
	/**
	 * Returns whether url string is a file url/scheme
	 * @param urlString
	 * @return
	 */
	public static boolean isFileLocation(String urlString)
	{
		String scheme;
		try {
			// try URI first as URL does not understand space in urls
			// handle both 'file:/c:/abc' and 'c:/abc' type strings
			URI uri = new URI(urlString);
			scheme = uri.getScheme(); // has scheme
			if (scheme == null || scheme.length() == 0) {
				scheme = uri.getAuthority();
			}
		} catch (URISyntaxException e) {
			// file path with spaces?
			URL url;
			try {
				url = new URL(urlString);
			} catch (MalformedURLException e2) {
				// not a url format, assume it is file.
				return true;
			}
			scheme = url.getProtocol();
		}
		return isFileScheme(scheme);
	}

	/**
	 * Returns whether scheme refers to the default file scheme ('file'
	 * or a local windows drive letter
	 * @param scheme
	 * @return
	 */
	public static boolean isFileScheme(String scheme) {
		// A null or empty scheme counts as a file, so plain paths without a scheme are files.
		if (scheme == null || scheme.length() == 0 || FILE_STR.equalsIgnoreCase(scheme)) {
			// a missing scheme or 'file' is treated as a file
			return true;
		}
		// or it could be local windows drive letter
		File[] roots = File.listRoots();
		for (int i = 0; i < roots.length; i++) {
			File root = roots[i];
			String path = root.toString(); //C:\, we want C
			int ic = path.indexOf(':');
			// Only roots shaped like "C:\" pass, with letters before a colon followed by exactly
			// one separator. That lets "c:/abc", parsed with scheme "c", count as a file.
			if (ic == -1 || ic == 0 || path.length() != ic + 2 || !PathUtil.isSeparator(path.charAt(ic + 1))) {
				continue; //invalid
			}
			String drive = path.substring(0, ic);
			if (drive.equalsIgnoreCase(scheme)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The file: URL of file with its path as it is (not escaped); a directory's URL ends with a
	 * slash.
	 */
	public static URL toUnescapedFileURL(File file) throws MalformedURLException {
		String path = file.getAbsolutePath().replace(File.separatorChar, '/');
		if (!path.startsWith("/")) //$NON-NLS-1$
			path = "/" + path; //$NON-NLS-1$
		if (file.isDirectory() && !path.endsWith("/")) //$NON-NLS-1$
			path += "/"; //$NON-NLS-1$
		return new URL("file", null, path); //$NON-NLS-1$
	}
}
