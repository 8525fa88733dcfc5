/*
 * An Ant task that installs a credential source backed by an auth file. It checks that the file is
 * set, exists and is readable. It then loads the file's entries into an
 * AuthFileCredentialPrompter, logs each entry and warns if any entry asks to persist. Only then
 * does it register the prompter on the shared CredentialPrompter.INSTANCE.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.common.downloads.CredentialPrompter;

import java.io.File;

import org.apache.tools.ant.BuildException;

/**
 * This task sets an auth file whose entries supply the credentials.
 * 
 *	    <taskdef
 *		name="authstore"
 *		classname="com.ibm.cic.ant.jar.AuthStoreTask"
 *		/>
 *
 *		<authstore
 *			file="authstore.xml"
 *		/>
 *
 */
public class AuthStoreTask extends BaseTask{

	private String authFile = null;	
	
	protected void doExecute() throws BuildException {
		validate();
		AuthFileCredentialPrompter prompter = new AuthFileCredentialPrompter(this.authFile);
		checkPrompterEntries(prompter);
		// The prompter is registered last, so a failed validation leaves the previously registered
		// prompter in place.
		CredentialPrompter.INSTANCE.setPrompter(prompter);
	}

	private void validate(){
		if(authFile == null){
			throw new BuildException("Authorization file must be defined"); //$NON-NLS-1$
		}
		
		log.info("AuthStore file: "+this.authFile); //$NON-NLS-1$
		File file = new File(authFile);
		
		if(!file.exists()){
			throw new BuildException("Authorization file does not exist: "+file.getAbsolutePath()); //$NON-NLS-1$
		}
		if(!file.canRead()){
			throw new BuildException("Authroization file can not be read: "+file.getAbsolutePath()); //$NON-NLS-1$
		}

	}

	private void checkPrompterEntries(AuthFileCredentialPrompter prompter) {
		// However many entries set persist, only one warning is logged, and those entries are
		// still loaded into the prompter.
		boolean persist = false;
		AuthFileCredentialPrompter.AuthStoreEntry[] entries = prompter.getEntries();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].isPersist()) {
				persist = true;
			}
			log.debug("AuthStoreEntry:"+entries[i]); //$NON-NLS-1$
		}
		
		if (persist) {
			log.warning("<persist>true</persist> in an authFile is no longer supported."); //$NON-NLS-1$
		}
		
	}
	
	public String getAuthFile() {
		return authFile;
	}

	public void setAuthFile(String authFile) {
		this.authFile = authFile;
	}	
	
	/**
	 * @param auth
	 * 			The File reference to the authoring file.
	 */
	public void setFile(File auth){
		// The file and authFile attributes both write this field, so whichever setter Ant calls
		// last wins. The path is stored in absolute form.
		this.authFile = auth.getAbsolutePath();
	}	
}
