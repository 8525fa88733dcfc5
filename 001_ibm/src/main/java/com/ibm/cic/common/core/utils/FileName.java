package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.internal.Util;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class FileName {

	/*
	 * get the suffix of a filename including the period, if any
	 */
	public static String getSuffix(String path) {
		// A dot before the last separator belongs to a directory name, so "a.b/c" has no suffix
		// and yields the empty string.
		int slash = path.lastIndexOf(File.separatorChar);
		int dot = path.lastIndexOf(".");
		return dot > slash ? path.substring(dot) : ""; //$NON-NLS-1$
	}
	
	/**
	 * This class contains logic to validate filenames for various OSes.
	 * 
	 * In general, the validation rules used by analogous to the Windows rules. 
	 * However, Linux does not exclude several characters that are not allowed
	 * by Windows, therefore a ".*" regular expression is used on Linux.
	 * The directory separator characters are not considered part of the 
	 * filename and are handled by validateFileName and validatePath specially.
	 * 
	 * NOTE: Name space for OS reserved names includes the current process,
	 * which means it may be a conflict between one user being able to create
	 * a file and another not being able to create a file. So the protection
	 * here is partial only. Rather than trying to be accurate 100% of the 
	 * time, we are conservative, and ensure we stay under the max file names
	 * to avoid conflict.
	 */
	
	/////////////////////////////////////////////////////////////////////////////
	//
	// The following names are reserved by the OS, and we don't know if
	// they're in use or not, so we assume they always in use and reject them.
	//
	//
	private static final String[] ALWAYS_INVALID_NAMES = { "", ".", ".." };
	/**
	 * Windows device names are compared after lower-casing and after cutting at the first dot, so
	 * "CON.txt" is rejected too. Elsewhere only the always-invalid names apply.
	 */
	private static final String[] OS_INVALID_NAMES_LIST = Util.IS_WIN32 ? 
			new String[] { "con", "prn", "aux", "nul", "com1", "com2", "com3", "com4", 
			    "com5", "com6", "com7", "com8", "com9", "lpt1", "lpt2", "lpt3", 
			    "lpt4", "lpt5", "lpt6", "lpt7", "lpt8", "lpt9", "clock$" } : 
		new String[] { }; //$NON-NLS-N$

	// Set of all invalid names on the current operating system.
	private static Set<String> createSet(String[]l1, String[]l2) {
		// Sized at four thirds of the element count so the default load factor of 0.75 is not
		// exceeded. With 3 + 23 names that is 34.
		Set<String> x = new HashSet<String>(4*(l1.length + l2.length)/3);
		for (int i=0;i<l1.length;i++) {
			x.add(l1[i]);
		}
		for (int i=0;i<l2.length;i++) {
			x.add(l2[i]);
		}
		return x;
	}
	
	/**
	 * Set of names that are reserved by the OS. These names would
	 * be very problematic if allowed to be installed.
	 */
	private static final Set<String> OS_INVALID_NAMES = createSet(ALWAYS_INVALID_NAMES, OS_INVALID_NAMES_LIST); 

	///////////////////////////////////////////////////////////////////////////////
	//
	// The following regular expressions are used for determining 
    // illegal characters in a filename.
	//
	// Determines valid characters for file names on Windows.
	private static final String FILE_PATTERN_WIN32 = "[^|/:*?<>\"\\\\]+"; //$NON-NLS-1$
	//
	// Accept everything for Linux (Don't validate)
	private static final String FILE_PATTERN_LINUX = ".*"; //$NON-NLS-1$

	// The pattern varies based on if we're in win32 or not. Subset for win32, all for non-win32
	private static final Pattern pattern = Util.IS_WIN32 ? Pattern.compile(FILE_PATTERN_WIN32) : Pattern.compile(FILE_PATTERN_LINUX); //$NON-NLS-1$
	
	// Maximum Path length for Windows filesystems
	private static final int MAX_WIN32_PATH = 256;
	
	/**
	 * Validate the given file name.  Returns IStatus.OK, if valid, otherwise
	 * returns an error status with the invalid description.
	 * 
	 * @param filename The string to check against illegal filename characters
	 * @return the IStatus representing whether or not the filename is valid
	 */
	public static IStatus validateFileName(String filename)
	{
		assert(filename != null);
		if (Util.IS_WIN32)
		{
			return validateWin32Filename(filename, false);
		} 
		else
		{
			return validateLinuxFilename(filename, false);
		}
	}
	
	/**
	 * Validate the given path name is a valid filename, either on linux or win32, depending on
	 * OS. Returns IStatus.OK, if valid, otherwise
	 * returns an error status with the invalid description.
	 * 
	 * @param path The path to validate
	 * @return the IStatus representing whether or not the path is valid
	 */
	public static IStatus validatePath(String path)
	{
		assert(path != null);
		
		if (path.length() == 0)
		{
			return createErrorStatus(Messages.FileName_ZeroPathLength, -1);
		}
		if (Util.IS_WIN32)
		{
			return validateWin32Path(path);
		} else
		{
			return validateLinuxPath(path);
		}
	}
	
	private static IStatus validateWin32Path(String path) 
	{
		// This is a plain length check on the whole string, so a 257-character path fails even
		// before its parts are inspected.
		if (path.length() > MAX_WIN32_PATH)
		{
			String msg = NLS.bind(Messages.FileName_MaxPathLength, new Integer(MAX_WIN32_PATH));
			return createErrorStatus(msg, -1);
		}
		// If path starts with a '\\' then it is a UNC path.
		// Otherwise it's a local path, or a relative path.
		if (path.startsWith("\\\\"))
		{
			return validateWin32UncPath(path);
		} else
		{
			return validateWin32LocalPath(path);
		}
	}
	
	private static IStatus validateWin32UncPath(String path)
	{
		// The UNC path must be '\\<serverName>\<shareName>\<path>
		// Where <serverName> is required, <shareName> is required,
		// and <path> is optional.
		if (path.length() == "\\\\".length()) 
		{
			return createErrorStatus(Messages.FileName_InvalidUncPath, -1);
		}
		int index = path.indexOf(File.separator, "\\\\".length());
		
		// If there is only one "\" then the share name is missing.
		if (index == -1)
		{
			return createErrorStatus(Messages.FileName_InvalidUncPath, -1);
		}
		
		// The server name must be non-empty.
		String machineName = path.substring("\\\\".length(), index);		
		// A separator right after the server ("\\srv\\") would leave the share part empty, so it
		// is rejected here.
		if (machineName.length() == 0 || path.length() == index+1)
		{
			return createErrorStatus(Messages.FileName_InvalidUncPath, -1);
		}
		// The share and everything after it are checked as one relative path, so the share must
		// itself pass the file name rules.
		return validateWin32RelativePath(path.substring(index+1));
	}
	
	private static IStatus validateWin32LocalPath(String path)
	{
		if (path.length() < 2)
		{
			return createErrorStatus(Messages.FileName_InvalidLocalPath, -1);
		}
		// Check for valid drive identifiers
		if (!Character.isLetter(path.charAt(0)) || path.charAt(1) != ':')
		{
			return createErrorStatus(Messages.FileName_InvalidLocalPath, -1);
		}
		// A bare drive such as "C:" is accepted without further checks.
		if (path.length() == 2)
		{
			return Status.OK_STATUS;
		}
		// Note path is absolute with drive identifier, we should not begin with 
		// a '\' otherwise we'll have an empty invalid filename to deal with.
		return validateWin32RelativePath(path.substring(2));
	}
	
	private static IStatus validateWin32RelativePath(String path)
	{
		// We have several separators meaning 0 or more filenames.
		// So handle that case now...
		
		// Skip a leading separator
		if (path.charAt(0) == File.separatorChar)
		{
			if (path.length() == 1)
			{
				return Status.OK_STATUS;
			}
			path = path.substring(1);
		}
		// Split and validate
		String[] filenames = path.split(File.separator + File.separator);
		for (int i=0;i<filenames.length;i++)
		{
			IStatus status = validateWin32Filename(filenames[i], true);
			if (!status.isOK())
			{
				return status;
			}
		}
		return Status.OK_STATUS;
	}
	
	private static IStatus validateWin32Filename(String filename, boolean isPartOfPath)
	{
		// If the file name is "." or ".." in a path, we accept it.
		if (isPartOfPath && (filename.equals(".") || filename.equals("..")))
		{
			return Status.OK_STATUS;
		}
		
		// Validate characters
		if (filename.trim().length() == 0)
		{
			return createErrorStatus(Messages.FileName_WhitespacesEntered, -1);
		}
		
		Matcher matcher = pattern.matcher(filename);
		if (!matcher.matches())
		{
			return createErrorStatus(Messages.FileName_IllegalCharacterWin32, -1);
		}
		
		String name = filename.toLowerCase();
		// Validate a file doesn't have a prefix that is reserved
		// e.g., CON, con.txt or lpt1.txt are all not allowed names in Windows
		int index = name.indexOf(".");
		// A name that starts with a dot keeps its full text, so ".con" is not treated as the
		// device name "con".
		if (index > 0)
		{
			name = name.substring(0, index);
		}
		if (OS_INVALID_NAMES.contains(name))
		{
			String msg = NLS.bind(Messages.FileName_IllegalNameWin32, name);
			return createErrorStatus(msg, -1);
		}
		return Status.OK_STATUS;
	}
	
	private static IStatus validateLinuxPath(String path) 
	{
		// Leading or double slashes create empty parts, which pass because no further checks are
		// made on parts of a path.
		String[] filenames = path.split(File.separator);
		for (int i=0;i<filenames.length;i++)
		{
			IStatus status = validateLinuxFilename(filenames[i], true);
			if (!status.isOK())
			{
				return status;
			}
		}
		return Status.OK_STATUS;
	}
	
	private static IStatus validateLinuxFilename(String filename, boolean isPartOfPath)
	{
		// Reject any filenames with separator
		if (filename.indexOf(File.separator) > -1)
		{
			return createErrorStatus(Messages.FileName_IllegalCharacterLinux, -1);
		}
		// If the filename is in a path, no further checks are made,
		// so . and .. are accepted there.
		if (isPartOfPath)
		{
			return Status.OK_STATUS;
		}
		
		// Validate characters...
		if (filename.trim().length() == 0)
		{
			return createErrorStatus(Messages.FileName_WhitespacesEntered, -1);
		}
		if (filename.equals(".") || filename.equals("..")) {
			return createErrorStatus(Messages.FileName_DotDotInvalid, -1);
		}
		return Status.OK_STATUS;
	}
	
	private static IStatus createErrorStatus(String message, int code)
	{
		// Every validation failure is an ERROR status carrying the plugin id. All callers here
		// pass code -1.
		return new MultiStatus(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), code, message, null, null);
	}

	/**
	 * True when every character of path is printable ASCII, the only characters the license
	 * library accepts in the path of its data.
	 */
	public static boolean validateLumFileName(String path) {
		if (path == null)
			return false;
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c < 0x20 || c > 0x7e)
				return false;
		}
		return true;
	}
}
