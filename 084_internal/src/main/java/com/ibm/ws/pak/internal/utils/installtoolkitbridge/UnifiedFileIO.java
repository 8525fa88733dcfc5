package com.ibm.ws.pak.internal.utils.installtoolkitbridge;

import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.filesystems.PlatformConstants;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * This is an abstraction of file IO calls. It provides a unified IO layer so that a program 
 * can invoke IO calls and partition and permission queries are delegated to an 
 * InstallToolkitBridgeImpl.
 *  
 */
public class UnifiedFileIO {

	/**
	 * Returns the either the singleton object what was created previously 
	 * or create a new one if this is the first time. Only can pass in a 
	 * non-null parameter 
	 * 
	 *
	 * @param itbi          Call back for the ISMP function.
	 * @return              A singleton UnifiedFileIO object. 
	 */
	public static UnifiedFileIO getSingleton( InstallToolkitBridgeImpl itbi ) {
		
		 // Only the first call's itbi is kept; later arguments are ignored. The check is not
		 // synchronised, so concurrent first calls may each build an instance.
		 if( m_ufioSingleton == null ) {
			 
			 m_ufioSingleton = new UnifiedFileIO( itbi );
			
		}
		
		return m_ufioSingleton;
	}
	
	
	/**
	 * Return a file output stream for the given path. Not supported on OS/400.
	 * 
	 * @param sFilePath
	 * @param fAppend
	 * @return
	 */
	public OutputStream writeFile(String sFilePath, boolean fAppend) throws java.io.IOException {
		
		if (PlatformConstants.isCurrentPlatformOS400()) {
			throw new IOException(PakCoreMessages.PAK_CORE_S_OS400_IS_NOT_SUPPORTED);
		}
		else {
			return new FileOutputStream(new File(sFilePath), fAppend);
		}
	}


	/**
	 * Create and return a temp directory for use. 
	 * 
	 */
	public File createTempDir() throws java.io.IOException {
		
		// A unique temp file name is reserved, then deleted and reused as a directory name. If
		// mkdir does not create a new directory at that name, an IOException is thrown.
		File fileTmpDir = File.createTempFile(S_TEMP_FILE_PREFIX, null);
		
		fileTmpDir.delete();

		if (!fileTmpDir.mkdir()) {
			throw new IOException(fileTmpDir.getAbsolutePath());
		}

		return fileTmpDir;
	}


	/**
	 * Returns a list of Files under Directory dir.
	 * 
	 * @param dir
	 * @return
	 */
	public Vector getFilesInDirectoryRecursive(File dir) {
		
		// Grab all files under dir, we'll handle each one recursively as follows:
		// If file is a normal file, then add it to the return list
		// If file is a directory, we will recursivley call this method to add
		// all the files beneath this directory to the returnVector.  However, we
		// will also need to add the directory to the returnVector, since the recursive
		// call does not add the directory itself.
		File[] files = dir.listFiles();

		// Each directory is added before its children, giving a pre-order list with parents ahead
		// of their contents.
		Vector filesReturn = new Vector();

		// listFiles returns null for an unreadable or non-directory path, which makes this loop
		// throw NullPointerException.
		for( int i=0; i<files.length; i++ ) {
			if( files[i].isDirectory() ) {
				filesReturn.add( files[i] );
				Vector vectorChildFiles = getFilesInDirectoryRecursive(files[i]);
				filesReturn.addAll( vectorChildFiles );
			}
			else {
				filesReturn.add(files[i]);
			}
		}
		return filesReturn;
	}
	
	/**
	 * Return the list of full pathnames of the file systems that have storage capacity. 
	 * 
	 * This function only calls the corresponding implementation in InstallToolkitBridgeImpl
	 * or level of indirection.
	 *
	 * @return              The full paths of all the file systems that have storage capacity.
	 * @throws              InstallToolkitBridgeException
	 */
	
	public String[] getPartitionNames() throws InstallToolkitBridgeException { 
		return m_itbi.getPartitionNames();
	}
	
	/**
	 * Return the first portion of the pathname that represents a file system partition.
	 * 
	 * 
	 * @param sPath         A fully qualified absolute pathname.
	 * @param asPartitionNames   An array of all the partition names that potentially matches the path,
	 *                              which is provided by previously calling getPartitionNames().
	 * @return              The actual file system partition name which sPath resides.
	 *                      It is the longest partition name that matches the first part of sPath. 
	 * @throws InstallToolkitBridgeException
	 */
	public String getPartitionName(String sPath, String[] asPartitionNames) throws InstallToolkitBridgeException {
		
		try {
		
			// Get thie canonical path so that the '.' and '..' syntax in the path will be resolved. A C:\ds\..\ws should be 
			// resolved to C:\ws instead of just matching C:\ds for example, and come up with the wrong partition name.
			String	sPathToUseForQuery = new File(sPath).getCanonicalPath();
		
			// The path is canonicalised here and again by the implementation, so both layers see
			// the same resolved form.
			return m_itbi.getPartitionName( sPathToUseForQuery, asPartitionNames );
		
		} catch( IOException e) {
			Logr.warn(className, "getPartitionName", e.getMessage(), e);   //$NON-NLS-1$
			throw new InstallToolkitBridgeException( e );
			
		}

	}
	
	
	/**
	 * Return the free space of the file system partition the the sPartitionName 
	 * represents. 
	 * 
	 * This function only calls the corresponding implementation in InstallToolkitBridgeImpl
	 * or level of indirection.
	 * 
	 * @param sPartitionName    Name of the partition to be queried. It is one of the names returned by getPartitionNames().
	 * @return				  	Free space associated with the partition.
	 * @throws 					InstallToolkitBridgeException
	 */
	public long getPartitionFreeSpace(String sPartitionName) throws InstallToolkitBridgeException { 
		return m_itbi.getPartitionFreeSpace(sPartitionName);
	}

	/**
	 * Sets the permissions for owner, group, and world according to the permissions 
	 * passed in. The valid range of the permission value passed in is from 000 to 777.
	 * 
	 * @param sFilePath      Pathname of the file that the permission will be set on.
	 * @param nPermissions   Decimal integer representation of the POSIX file permissions 
	 *                       consisting of three digits XYZ where X = user; Y = group; Z = world.
     *                       
	 * @throws InstallToolkitBridgeException
	 */
	public void setPermissions(String sFilePath, int nPermissions)
			throws InstallToolkitBridgeException {
		// nPermissions is decimal, not octal: pass 755, not 0755 (which is 493).
		m_itbi.setPermissions( sFilePath, nPermissions );
	}
	
	
	
	/**
	 * Gets the permissions for owner, group and world according to the permission set
	 * for the file that sFilePath represents.
	 * 
	 * @param sFilePath      Pathname of the file whose permission will be read.
	 * @return               Decimal integer representation of the POSIX file permissions 
     *                       consisting of three digits XYZ where X = user; Y = group; Z = world.
	 * @throws               InstallToolkitBridgeException
	 */
	public int getPermissions(String sFilePath) throws InstallToolkitBridgeException {
		return m_itbi.getPermissions( sFilePath );
	}
	

	
	
	/**
	 * Private constructor for creating the singleton UnifiedFileIO object
	 *
	 */
	private UnifiedFileIO( InstallToolkitBridgeImpl itbi ) {
		
		m_itbi = itbi;
		
	}
	
	private InstallToolkitBridgeImpl     m_itbi                 = null;
	
	private static UnifiedFileIO         m_ufioSingleton        = null;
	
	private static final String          S_TEMP_FILE_PREFIX     = ".~$";  //$NON-NLS-1$
	
	final private static String className =  "UnifiedFileIO"; //$NON-NLS-1$
	

}
