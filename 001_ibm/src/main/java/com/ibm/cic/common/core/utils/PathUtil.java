package com.ibm.cic.common.core.utils;

import java.io.File;

import org.eclipse.core.runtime.IPath;

public class PathUtil {

	private static final char SEGMENT_FORWARD_SLASH = '/'; //$NON-NLS-1$

	/**
	 * Separator used by concatPathSegments when none is given.
	 */
	private final static char SEGMENT_SEPARATOR = SEGMENT_FORWARD_SLASH;

	private static final char SEGMENT_BACK_SLASH = '\\'; //$NON-NLS-1$

	public static boolean isSeparator(char c) {
		if (c == SEGMENT_FORWARD_SLASH || c == SEGMENT_BACK_SLASH) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the last file name segment of the path specified as the first argument. This
	 * segment occurs after the last forward or backslash. If the path argument contains
	 * no directory separator, the whole path is returned.
	 * 
	 * @param path
	 *            the path from which to extract the simple name
	 * @return the simple name
	 */
	public static String getSimpleName(String path) {
		// A forward slash wins, so for a/b\c the result is b\c rather than c; the backslash is
		// searched only when no forward slash exists.
		int i = path.lastIndexOf(SEGMENT_FORWARD_SLASH);
		if (i == -1) {
			i = path.lastIndexOf(SEGMENT_BACK_SLASH);
		}
		return i == -1 ? path : path.substring(i + 1);
	}

	/**
	 * Returns the extension of the file specified as the first argument. If the file specification contains no
	 * extension, "" is returned.
	 * 
	 * @return the extension of the file, or "" if there is no extension
	 */
	public static String getExtension(String path) {
		String f = getSimpleName(path);
		int i = f.lastIndexOf('.');
		// A name such as .project yields project, and a trailing dot yields the empty string.
		return i == -1 ? "" : f.substring(i + 1); //$NON-NLS-1$
	}

	/**
	 * Tests to see if the path has a particular extension.
	 * @param path
	 * @param extension extension without the leading period (e.g., "jar", not ".jar")
	 * @param ignoreCase indicates if the comparision should be case insensitive
	 * @return boolean indicating if the path has the extension
	 */
	public static boolean hasExtension(String path, String extension, boolean ignoreCase) {
		String fileExt = getExtension(path);
		if (ignoreCase) {
			return fileExt.equalsIgnoreCase(extension);
		}
		return fileExt.equals(extension);
				
	}
	public static String removeSimpleName(String path) {
		int i = path.lastIndexOf(SEGMENT_FORWARD_SLASH);
		if (i == -1) {
			i = path.lastIndexOf(SEGMENT_BACK_SLASH);
		}
		// Uses the same slash precedence as getSimpleName, so the two results rejoin to the
		// original path, less the separator.
		return i == -1 ? EMPTY_STRING : path.substring(0, i);
	}
	
	/**
	 * Converts an absolute path to a path that is compatible with the base path.
	 * 
	 * @param basePath
	 * @param absPath
	 * @return converted absPath, that is compatible with the basePath
	 */
	public static IPath makeRelative(IPath basePath, IPath absPath) {
		// A base without a trailing separator is taken to name a file, so its parent directory is
		// the reference point.
		boolean isDir = basePath.hasTrailingSeparator();
		IPath baseDir;
		if (isDir) {
			baseDir = basePath;
		}
		else {
			baseDir= basePath.removeLastSegments(1);
		}

		// best return to it is the newPath
		IPath newPath = absPath;
		
		// When the base is not a prefix, the absolute path is returned unchanged.
		if (baseDir.isPrefixOf(absPath)) {
			// chop the old prefix
			newPath = absPath.removeFirstSegments(baseDir.segmentCount());
			// The device is cleared so a remaining Windows drive letter does not make the result
			// look absolute.
			newPath = newPath.setDevice(null);
		}

		return newPath;
	}

	/**
	 * Converts a relative path to a path that is compatible with the base path.
	 * 
	 * @param basePath
	 * @param relPath
	 * @return converted relPath, that is compatible with the basePath
	 */
	public static IPath makeAbsolute(IPath basePath, IPath relPath) {
		IPath absolutePath = null;

		if (relPath.isAbsolute()) {
			absolutePath = relPath;
		} else {
			boolean isDir = basePath.hasTrailingSeparator();
			IPath baseDir;
			if (isDir) {
				baseDir = basePath;
			} else {
				baseDir = basePath.removeLastSegments(1);
			}

			// A relative path is resolved against the base's directory, not the base itself when
			// that names a file.
			absolutePath= baseDir.append(relPath);
		}

		return absolutePath;
	}
	
	/**
	 * Concatenates two path segments but uses the forward slash '/' as separator.
	 * If the 'a' or 'b' segments already end and/or begin with forward slash a separator
	 * won't be added. If the 'b' segment is empty, the separator is added as well.
	 */
	public static String concatPathSegments(String a, String b) {
		return concatPathSegments(a, b, SEGMENT_SEPARATOR);
	}

	/**
	 * Concatenates two path segments. If the 'a' or 'b' segments already end
	 * and/or begin, respectively, with a separator, a separator won't be added.
	 * If the 'b' segment is empty, the separator is added as well.
	 */
	public static String concatPathSegments(String a, String b, char separator) {
		boolean aEndsWithSeparator;
		boolean bBeginsWithSeparator;

		aEndsWithSeparator = a.length() == 0 ? false : PathUtil.isSeparator(a.charAt(a.length() - 1));
		bBeginsWithSeparator = b.length() == 0 ? false : PathUtil.isSeparator(b.charAt(0));

		StringBuffer sb = new StringBuffer(a.length() + b.length() + 1);
		sb.append(a);

		// Only one side needs a separator to skip adding one, so a/ plus /b gives a//b; an empty b
		// still gets one, so "x" plus "" gives x/.
		if ((!aEndsWithSeparator) && (!bBeginsWithSeparator)) {
			sb.append(separator);
		}
		sb.append(b);
		return sb.toString();
	}

	/**
	 * These are not final, so assigning them elsewhere would change which branch massagePath
	 * takes.
	 */
	public static int PATH_CODING_TO_RESTRICTED = 1;
	public static int PATH_CODING_FROM_RESTRICTED  = 2;
	public static int PATH_CODING_LEAVE_ALONE = 3;
	
	/**
	 * Massages the path to match the optional transformations: dropping separators
	 * before a device, encoding spaces as "%20" or decoding "%20" back to spaces,
	 * and replacing backslashes by forward slashes.
	 * @param pathEncoding one of the PATH_CODING_xxx values
	 * @return String possibly modified to account for enforced rules
	 */
	public static String massagePath(String ppath, boolean dropPreDriveSlash, int pathEncoding, boolean useForwardFileSep) {
		String path = ppath;
		if (dropPreDriveSlash) {
			path = PathUtil.dropPreDeviceSlash(path);
		}
		// The three coding values are mutually exclusive; LEAVE_ALONE or any unknown value skips
		// both.
		if (pathEncoding == PATH_CODING_TO_RESTRICTED) {
			path = encodeSpaces(path);
		}
		if (pathEncoding == PATH_CODING_FROM_RESTRICTED) {
			path = decodeSpaces(path);
		}
		if (useForwardFileSep) {
			path = useForwardFileSepInPath(path);
		}
		return path;
	}
	
	private static String dropPreDeviceSlash(String path) {
		// when the path contains a device, strip the leading separators
		String result = path;
		// Any colon counts as a device marker, so /C:/dir becomes C:/dir, and all leading slashes
		// are dropped.
		if (-1 != result.indexOf(':')){
			while (result.length() > 0 && PathUtil.isSeparator(result.charAt(0))){
				result = result.substring(1);
			}
		}
		return result;
	}
	
	/**
	 * Encodes all the spaces in the path.
	 * @param path
	 * @return String modified with spaces encoded in-place
	 */
	private static String encodeSpaces(String path) {
		String retval = path;
		if (retval.indexOf(' ') != -1) {
			// replaceAll takes a regex, but a space and %20 have no special meaning there, so this
			// is a literal replacement.
			retval = retval.replaceAll(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return retval;
	}
	
	/**
	 * This is the inverse of the encodeSpaces method.
	 * @param path
	 * @return String modified from original in-place
	 */
	private static String decodeSpaces(String path) {
		String retval = path;
		if (retval.indexOf("%20") != -1) { //$NON-NLS-1$ 		
			retval =  retval.replaceAll("%20", " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return retval;
	}
	
	/**
	 * Replaces usages of \ by / in path.
	 * @param path
	 * @return given path with / instead of \
	 */
	private static String useForwardFileSepInPath(String path) {
		String retval = path;
		if (retval.indexOf('\\') != -1){
			retval = retval.replace('\\', '/');
		}
		return retval;
	}

	
	public static final String EMPTY_STRING = "";

	/**
	 * path with every '/' and '\\' turned into the separator of this platform.
	 */
	public static String fixSlashes(String path) {
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	/**
	 * The count in decimal, padded with leading zeros to the width: (6, 12) gives "000012".
	 */
	public static String formatZeroPaddedCount(int width, int count) {
		StringBuffer sb = new StringBuffer(Integer.toString(count));
		while (sb.length() < width)
			sb.insert(0, '0');
		return sb.toString();
	}
}
