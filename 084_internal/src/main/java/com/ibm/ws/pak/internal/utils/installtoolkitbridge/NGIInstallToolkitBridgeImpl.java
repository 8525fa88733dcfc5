package com.ibm.ws.pak.internal.utils.installtoolkitbridge;

import com.ibm.io.file.NativeFile;
import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * This is the implementation of InstallToolkitBridge function using com.ibm.io.file.NativeFile
 * class in NGI to provide InstallTookit capability.
 * 
 * It is dependent on com.ibm.io.file.NativeFile.
 * 
 */
public class NGIInstallToolkitBridgeImpl implements InstallToolkitBridgeImpl{

	/**
	 * Guards against loading the native library more than once for this instance; it is only set
	 * after initializeLibrary returns.
	 */
	private boolean isJNIInitialized = false;
	
	private void initializeJNINativeLibrary( String sJNILibraryPath) {
		
		if( isJNIInitialized ) {
		
			return;
		}
		
		// Must run before any NativeFile query below, since the partition, free-space and
		// permission calls rely on the native library being loaded.
		NativeFile.initializeLibrary( new File( sJNILibraryPath ), null, true );
		
		Logr.debug("Native file function is initialized : " + NativeFile.isNativeFileFunctionalityAvailable() );
	
		isJNIInitialized = true;
		
	}
	
	
	/**
	 * NGIInstallToolkitBridgeImpl constructor. Stores the properties and initializes the native library.
	 * 
	 * @param properties
	 * @throws InstallToolkitBridgeException
	 */
	public NGIInstallToolkitBridgeImpl(Properties properties)
			throws InstallToolkitBridgeException {
		// The properties are stored before the library is loaded, so a failure in loading still
		// leaves resolveMacro lookups usable on a half-built object only if it escapes.
		super();
		m_properties = properties;
		initializeJNINativeLibrary( com.ibm.ws.pak.internal.NIFConstants.getJNILib() );

	}

	public long getPartitionFreeSpace(String sPartitionName)
			throws InstallToolkitBridgeException {
			
		try {
		
			NativeFile nf = new NativeFile( new File(sPartitionName) );
			
			return nf.getFreeSpace();
			
		} catch( Exception e) {
	
			Logr.warn(className, "getPartitionFreeSpace", e.getMessage(), e);   //$NON-NLS-1$
			throw new InstallToolkitBridgeException( e );
		}
		
	}

	/**
	 * Returns "" when no partition name is a prefix of the path, and also when the array is empty.
	 */
	public String getPartitionName(String sAbsolutePath,
			String[] aPartitionNames) throws InstallToolkitBridgeException {
		/* The path passed in is converted to unix format first. Then it is shortened to the string length
		 of each partition name and compared to see if it matches. The longest matching partition name wins.
		*/

		String sPartitionFound = "";
		
		try {
			
			String	sPathToUseForQuery = new File(sAbsolutePath).getCanonicalPath();
		
			// Slashes are normalised so a Windows path such as C:\ws\a can be compared against
			// partition names given with forward slashes.
			sPathToUseForQuery = convertToUnixSlash( sPathToUseForQuery );
			
			
			for( int i=0; i<aPartitionNames.length; i++) {
		        
		        // Empty partition names are skipped so they never count as a match; shorter paths
		        // cannot contain the name as a prefix.
		        if( sPathToUseForQuery.length() >= aPartitionNames[i].length() && aPartitionNames[i].length() > 0) {
		        	
		            // The prefix is cut to the partition name's length and canonicalised; for
		            // "/opt/x" and partition "/opt" the prefix "/opt" matches, but "/optx" does
		            // not because a separator must follow the prefix.
		            if( new File(sPathToUseForQuery.substring(0,aPartitionNames[i].length())).getCanonicalPath().equals(aPartitionNames[i])
		            		&& isAtSeparatorBoundary( sPathToUseForQuery, aPartitionNames[i] ) ) {
		            	
		                // Keeps the longest match, so "/opt/ibm" wins over "/" for "/opt/ibm/x".
		                if( aPartitionNames[i].length() > sPartitionFound.length() ) {
		               
		                	sPartitionFound = aPartitionNames[i];
		                
		                }
		            
		            }
		        
		        }
		    
		    }
		
			
			return sPartitionFound;
		
		} catch( Exception e) {
			Logr.warn(className, "getPartitionName", e.getMessage(), e);   //$NON-NLS-1$
			throw new InstallToolkitBridgeException( e );
		}
		
	}

	public String[] getPartitionNames() throws InstallToolkitBridgeException {
		
	
		try {
		
			NativeFile[] fs = NativeFile.getFileSystems(); 
			
			String []sa_FilenSystem = new String[fs.length];

            for(int i=0; i<fs.length; i++) {
           
            	sa_FilenSystem[i] = fs[i].getPath();

            }
			
			return sa_FilenSystem;
		
		} catch( Exception e) {
			Logr.warn(className, "getPartitionNames", e.getMessage(), e);   //$NON-NLS-1$
			throw new InstallToolkitBridgeException( e );
		}
		
	}

	public void setPermissions(String sFilePath, int nPermissions)
			throws InstallToolkitBridgeException {
		
		try {
			
			NativeFile nf = new NativeFile( new File(sFilePath) );
			
			// nPermissions is a decimal number read as three digits: 754 gives user 7, group 5,
			// world 4. Values above 999 put more than one digit into the user part.
			int nUserPermission = nPermissions / 100;
			
			int nGroupPermission = (nPermissions-nUserPermission*100) / 10;
			
			int nWorldPermission = nPermissions-nUserPermission*100 - nGroupPermission*10;
	
			// User, group and world are set one at a time, so a failure part way leaves earlier
			// settings applied.
			nf.setUserPermissions( nUserPermission );
			
			nf.setGroupPermissions( nGroupPermission );
			
			nf.setWorldPermissions( nWorldPermission );
		
		} catch( Exception e) {
			
			Logr.warn(className, "setPermissions", e.getMessage(), e);   //$NON-NLS-1$
			throw new InstallToolkitBridgeException( e );
			 
		}
		
	}

	public int getPermissions(String sFilePath)
			throws InstallToolkitBridgeException {
		
		try {
			
			NativeFile nf = new NativeFile( new File(sFilePath) );
			
			// Packs the three permission digits back into the decimal form setPermissions takes,
			// e.g. 7, 5, 5 gives 755.
			return nf.getUserPermissions()*100 + nf.getGroupPermissions()*10 + nf.getWorldPermissions();
		
		} catch( Exception e) {
			
			Logr.warn(className, "getPermissions", e.getMessage(), e);   //$NON-NLS-1$
			throw new InstallToolkitBridgeException( e );	
		}
	}

	public void log(int nLevel, String sMessage) {
		
		System.out.println( sMessage );
		
	}

	/**
	 * Resolve the macro according to the ITB id passed in. 
	 * 
	 * ITB:J resolves to a system property, ITB:N to a canonical path; all others are looked up in the Properties passed in.
	 * 
	 * @param sMacroID
	 * @param sMacroText
	 * @param documentPluginDefinitions
	 * 
	 * @return  The resolved value
	 */
	public String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions) {
			
		Logr.methodEntry( className, "resolveMacro");
		
		// Assumes sMacroID starts with a four-character prefix such as "ITB:"; a shorter id throws
		// StringIndexOutOfBoundsException.
		String sISMPMacroName = sMacroID.substring("ITB:".length());

		Logr.debug("sMacroID :" + sMacroID);
		Logr.debug("sMacroText :" + sMacroText);

		// Whitespace is trimmed before any lookup, so " user.home " resolves like "user.home".
		sMacroText = sMacroText.trim();


		if(sISMPMacroName.equals(J_RESOLVER)) {

			Logr.methodReturn(className, "resolveMacro", System.getProperty( sMacroText ));

			// Returns null when the system property is not set.
			return System.getProperty( sMacroText );
		} 
		else if(sISMPMacroName.equals(N_RESOLVER)) {

			try {
				Logr.methodReturn(className, "resolveMacro", new File(sMacroText).getCanonicalPath() );

				return new File(sMacroText).getCanonicalPath();
			}
			catch( IOException e) {

				Logr.methodReturn(className, "resolveMacro", sMacroText );

				// If the path cannot be canonicalised, the trimmed text is returned unchanged
				// rather than failing.
				return sMacroText;
			}

		}

		else if(sISMPMacroName.equals(PSA_RESOLVER)) {
			// Remove the blank space after ',' in
			// ITB:PSA(message,"BBMAB3003W: Some desc.")
			int index = sMacroText.indexOf(COMMA);

			// we want to keep comma
			index = index + 1;

			// Join String before and after comma ,
			String sNewMacroText = sMacroText.substring(0, index).concat(sMacroText.substring(index).trim());

			// With ITB:PSA, "message, \"X\"" becomes "message,\"X\"", and that joined text is then
			// the key looked up in the properties. With no comma, indexOf gives -1, index becomes
			// 0 and the whole text is only trimmed.
			sMacroText = sNewMacroText;
		}

		Logr.methodReturn(className, "resolveMacro", m_properties.getProperty( sMacroText ));

		// Returns null when no property has this key.
		return m_properties.getProperty( sMacroText );

		
	}
	
	private boolean isAtSeparatorBoundary( String sPath, String sPartitionName ) {
		int nLen = sPartitionName.length();
		char cLast = sPartitionName.charAt( nLen - 1 );
		return nLen == sPath.length() || sPath.charAt( nLen ) == C_UNIX_SLASH
				|| cLast == C_UNIX_SLASH || cLast == File.separatorChar;
	}

	private String convertToUnixSlash( String sPath) {
		
		String    sReturn  = sPath;
		
	    if( C_UNIX_SLASH != File.separatorChar ) {
	          sReturn = sReturn.replace( File.separatorChar, C_UNIX_SLASH );
	    }

	    return sReturn;
		
	}

	private Properties                                    m_properties = null; 
	
	private final static char COMMA = ',';                 
	
	private final static char   C_UNIX_SLASH = '/';

	private final static String J_RESOLVER   = "J";           //$NON-NLS-1$

	private final static String N_RESOLVER   = "N";           //$NON-NLS-1$
	
	private final static String PSA_RESOLVER = "PSA";         //$NON-NLS-1$
	
	final private static String className = "NGIInstallToolkitBridgeImpl"; //$NON-NLS-1$

}
