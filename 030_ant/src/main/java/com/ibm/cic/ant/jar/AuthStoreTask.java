package com.ibm.cic.ant.jar;

import com.ibm.cic.common.downloads.CredentialPrompter;

import java.io.File;

import org.apache.tools.ant.BuildException;

/**
 * This class can be run at the beginning of the install, and is given an authroization file containing
 * credentials used to access various network locations. The parsed entries are used if needed
 * by the installer to authenticate against an HTTP server.
 */
public class AuthStoreTask extends BaseTask {
	
	private String authFile = null;

	/**
	 * This method validates the authorization file, and creates an AuthFileCredentialPrompter to
	 * supply credentials if needed during the install operation.
	 * @throws BuildException - If the authorization file is not usable
	 */
	protected void doExecute() throws BuildException {
		// The prompter is installed globally only after the file is validated and parsed, so a bad
		// file leaves the existing prompter in place.
		validate();
		AuthFileCredentialPrompter prompter = new AuthFileCredentialPrompter(authFile);
		// Entries asking to persist are still used; they are only reported with a warning.
		checkPrompterEntries(prompter);
		CredentialPrompter.INSTANCE.setPrompter(prompter);
	}
	
	/**
	 * This method validates the authorization file to ensure it can be legitimately used.
	 * @throws BuildException - If the file is not set, does not exist or cannot be read
	 */
	private void validate() {
		if (authFile == null) {
			throw new BuildException ("Authorization file must be defined");
		}
		log.info("AuthStore file: " + authFile);
		File file = new File(authFile);
		if (!file.exists()){
			throw new BuildException("Authorization file does not exist: " + file.getAbsolutePath()); 
		}
		if (!file.canRead()){
			throw new BuildException("Authroization file can not be read: " + file.getAbsolutePath()); 
		}
	}
	
	private void checkPrompterEntries(AuthFileCredentialPrompter prompter) {
		boolean persist = false;
		AuthFileCredentialPrompter.AuthStoreEntry[] entries = prompter.getEntries();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].isPersist()) {
				persist = true;
				break;
			}
		}
		if (persist) {
			log.warning("<persist>true</persist> in an authFile is no longer supported.");
		}		
	}
	
	/**
	 * This method returns the authentication file for this class
	 * @return String - The authentication file string
	 */
	public String getAuthFile() {
		return authFile;
	}

	/**
	 * This method sets the authentication file for this class
	 * @param authFile - The passed in authentication file
	 */
	public void setAuthFile(String authFile) {
		this.authFile = authFile;
	}
	
	/**
	 * An absolute path is stored so that it resolves independently of the working directory when
	 * the file is opened later.
	 */
	public void setFile(File auth) {
		this.authFile = auth.getAbsolutePath();
	}
}
