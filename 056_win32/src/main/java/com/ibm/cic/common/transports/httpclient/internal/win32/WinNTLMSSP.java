package com.ibm.cic.common.transports.httpclient.internal.win32;

import com.ibm.cic.common.logging.Logger;

/**
 * This class uses natively imported functions from the SSPI (Security Support Provider Interface) DLL by which Microsoft Windows offers API to be called by applications.
 * Methods may return voids or values that should be taken in consideration as failures to return the requested response.
 *  
 */
public class WinNTLMSSP {

	/**
	 * Public and static because the static initializer logs through it before any instance exists.
	 */
	public static final Logger log = Logger.getLogger(WinNTLMSSP.class);

	private static final String EMPTY_STRING = "";  //$NON-NLS-1$

	/*
	 * A long (Win64) descriptor referencing the credentials handle
	 * used to generate NTLM messages.
	 */
	private volatile long crdHandle;

	/*
	 * A long (Win64) descriptor referencing the security context
	 */
	private volatile long ctxHandle;

	private String username = null;
	private String password = null;
	private String domain = null;

	/**
	 * Guarded by the class lock in loadWindowsDLL and unloadWindowsDLL; isLoaded reads it only
	 * after taking that lock.
	 */
	private static boolean javaLibraryInitialized = false;
	
	/**
	 * Records only whether System.loadLibrary succeeded; native initialize() is tracked separately
	 * by javaLibraryInitialized.
	 */
	static boolean jniLibraryLoaded = false;
	
	// We never want to throw an exception here, because an exception in a static
	// initializer would leave this class unusable.
	static {
		try {
			// An UnsatisfiedLinkError is caught and logged, so the class still loads; later native
			// calls then fail on their own.
			System.loadLibrary("winNTLMSSP"); //$NON-NLS-1$
			jniLibraryLoaded = true;
		} catch (UnsatisfiedLinkError e){
			log.error(Messages.WinNTLMSSP_unableToLoadNativeLibrary, new Object[]{e});
		}
	}

	private static native void initialize() throws WindowsCallFailedWithLastErrorCodeException;

	private static native void unload();


	/**
	 * @return <code>true</code> if this library has been successfully loaded
	 * and can be used, <code>false</code> otherwise.
	 */
	public static boolean isLoaded() {

		// Ensure initialization has been attempted before reporting the state
		try {
			// Any failure, including a link error from an unloaded library, is swallowed so this
			// method only reports false.
			WinNTLMSSP.loadWindowsDLL();
		} catch (Throwable e) {
			// Only logged, we only wanted to ensure "initialize()" has potentially been called
			log.error(e);
		}

		return javaLibraryInitialized;

	}

	/**
	 * Initialize the native winNTLMSSP library.
	 * 
	 * @throws WindowsCallFailedWithLastErrorCodeException if this function
	 * was not successful.
	 */
	public static synchronized void loadWindowsDLL() throws WindowsCallFailedWithLastErrorCodeException {
		// Idempotent: initialize() runs once until unloadWindowsDLL resets the flag; if it throws,
		// the flag stays false and the next call retries.
		if (!javaLibraryInitialized) {
			WinNTLMSSP.initialize();
			javaLibraryInitialized = true;
		}
	}

	/**
	 * Unload the windows library.
	 */
	public static synchronized void unloadWindowsDLL() {
		// Does nothing unless initialize() succeeded, so unload() is never paired with a failed or
		// missing initialize().
		if (javaLibraryInitialized) {
			WinNTLMSSP.unload();
			javaLibraryInitialized = false;
		}
	}

	/**
	 * Constructor. Empty values are treated as <code>null</code>.
	 * 
	 * @param <code>username</code> may be a NULL (<code>null</code>) argument
	 *  in which case the credentials of an already logged in user will be used
	 * instead.
	 * 
	 * @param <code>password</code> may be a NULL (<code>null</code>) argument
	 *  in which case the credentials of an already logged in user will be used
	 * instead.
	 * 
	 * @param <code>domain</code> may be a NULL (<code>null</code>) argument
	 *  in which case the credentials of an already logged in user will be used
	 * instead.
	 * 
	 * @throws WindowsCallFailedException If this object could not successfully initialize the Windows library.
	 */
	public WinNTLMSSP(String username, String password, String domain) throws WindowsCallFailedException {
		
		// Checking for explicitly specified credentials
		if (username!=null && !username.equals(EMPTY_STRING)) {
			
			// Empty strings are left as null so the native side falls back to the logged-on user's
			// credentials.
			this.username = username;
		
		}
		
		if (password!=null && !password.equals(EMPTY_STRING)) {
			
			this.password = password;
			
		}
		
		if (domain!=null && !domain.equals(EMPTY_STRING)) {
			
			this.domain = domain;
			
		}
		
		// Fails construction if the native library cannot be initialized, before any handle is
		// requested.
		WinNTLMSSP.loadWindowsDLL();
		
	}

	/**
	 * @return the credentials handle, used by Windows for generating Negotiate and Authenticate messages.
	 */
	public long getCrdHandle() {
		
		return crdHandle;
		
	}
	
	/**
	 * @return the context handle, used by Windows for identifying security contexts, used for generating Authenticate messages.
	 * 
	 */
	public long getCtxHandle() {
		
		return ctxHandle;
		
	}
	
	/**
	 * This native function acquires the Windows credentials for NTLM authentication.
	 * <p>
	 * If <code>username</code>,<code>domain</code> and <code>password</code> were
	 * specified as <code>null</code> in the WinNTLMSSP constructor, the credentials of an already logged on user will be used
	 * in the calls for Negotiate (Type 1) message generation.
	 * 
	 * @param <code>username</code> may be a NULL (null) argument
	 * @param <code>domain</code> may be a NULL (null) argument
	 * @param <code>password</code> may be a NULL (null) argument
	 * 
	 * @return native long referencing the credentials handle to be used for negotiation and authentication.
	 * @throws WindowsCallFailedWithLastErrorCodeException with a meaningful Windows message if the call failed or was otherwise unsuccessful.
	 * 
	 * Results in a call to the native AcquireCredentialsHandle() function in the Win32 Security library.
	 */
	private native long getCredentialsHandle(String username, String domain, String password) throws WindowsCallFailedWithLastErrorCodeException;

	/**
	 * This native function initializes a security context to be used for later genereation of Auth (Type 3) messages.
	 * 	 
	 * @param <code>clientCredentialsHandle</code> must be a valid Windows credential handle
	 * @param <code>challengeByteArray</code> Challenge (Type 2) message previously generated by the server, or <code>null</code> for a Negotiate message
	 * @return byte array containing the Negotiate (Type 1) or Authenticate (Type 3) message that should be transmitted to the server for the purpose of authentication.
	 * 
	 * Results in a call to the native InitializeSecurityContext() function in the Win32 Security library.
	 * 
	 * @throws WindowsCallFailedWithSecurityStatusCodeException with a meaningful Windows message if the call failed or was otherwise unsuccessful.
	 */
	private native byte[] initializeSecurityContext(long clientCredentialsHandle, byte[] challengeByteArray) throws WindowsCallFailedWithSecurityStatusCodeException;

	/**
	 * A call in native library to test the last error code from Windows (GetLastError()).
	 * This error code can be used to generate a meaningful error message.
	 * 
	 * @param errorCode A long containing the error code.
	 * @throws WindowsCallFailedWithLastErrorCodeException with a meaningful Windows message if the error code corresponds to an error, otherwise returns without exception.
	 */
	public static native void testLastErrorCode(long errorCode) throws WindowsCallFailedWithLastErrorCodeException;

	/**
	 * A call in native library to test the security status from Windows (ie. whether it is success or not in a unified way)
	 * This error code can be used to generate a meaningful error message.
	 * 
	 * @param status A long containing the status code.
	 * @throws WindowsCallFailedWithSecurityStatusCodeException with a meaningful Windows message if the error code corresponds to an error, otherwise returns without exception.
	 */
	public static native void testSecurityStatus(long status) throws WindowsCallFailedWithSecurityStatusCodeException;


	/**
	 * Generates an NTLM message of type Negotiate (Type 1).
	 * 
	 * @return byte array containing the Negotiate message.
	 * @throws WindowsCallFailedException if the credentials handle could not be acquired or
	 * 									if the negotiate call failed. 
	 */
	public byte[] generateNegotiateMessage() throws WindowsCallFailedException {
		
		// Clearing the context makes each Negotiate start a new handshake instead of continuing a
		// previous one.
		ctxHandle = 0;

		// The following calls acquire a credential handle and generate an NTLM Negotiate Message
		// with it in the Windows SSPI library. 
		byte[] negotiateByteArray = null;

		// Only a warning; the native call below still runs and fails if the library is really
		// unavailable.
		if (!javaLibraryInitialized) {
			
			log.warning(Messages.WinNTLMSSP_unableToLoadNativeLibrary);
			
		}

		// A new credentials handle is acquired for every Negotiate and overwrites the field; the
		// earlier handle is not released here.
		crdHandle = getCredentialsHandle(username, domain, password);
		
		// A null challenge tells the native side to produce a Type 1 message rather than a Type 3.
		negotiateByteArray = initializeSecurityContext(crdHandle, null);
		
		// A null from the native call is passed to the caller unchanged.
		if (negotiateByteArray != null) {
			
			return negotiateByteArray;
		
		} else {
			
			return null;
		
		}
	}	

	/**
	 * Generates an NTLM message of type Auth (Type 3), using the Challenge (Type 2) message received from the server.
	 * 
	 * @param <code>nonce</code> the Challenge (Type 2) message received from the server 
	 * @return byte array containing the Authenticate message.
	 * @throws WindowsCallFailedWithSecurityStatusCodeException if generating the Authenticate message failed or was not possible.
	 */
	public byte[] generateAuthenticateMessage(byte[] nonce) throws WindowsCallFailedWithSecurityStatusCodeException {
		
		byte[] authenticateByteArray = null;
		
		if (!javaLibraryInitialized) {
			
			log.warning(Messages.WinNTLMSSP_unableToLoadNativeLibrary);
		
		}

		// Depends on crdHandle from generateNegotiateMessage; without it the handle is still zero.
		authenticateByteArray = initializeSecurityContext(crdHandle, nonce);
		
		if (authenticateByteArray != null) {
			
			return authenticateByteArray;
		
		} else {
			
			return null;
			
		}
	}
}
