package com.ibm.cic.agent.core.utils;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.CredentialStore;
import com.ibm.cic.common.downloads.CredentialTarget;
import com.ibm.cic.common.downloads.ICredentialPrompter;
import com.ibm.cic.common.downloads.ICredentialValidator;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Does not prompt user for UIDs/Passwords, but supplies the given credentials
 * and records the targets they were accepted for, which can be retrieved to
 * determine what must be saved.
 */
public class SaveCredentialPrompter implements ICredentialPrompter {

	// A credential target together with the user id accepted for it.
	//
	private static class SavedTarget {
		protected CredentialTarget ct = null;
		protected String id = null;
		/**
		 * id holds only the user id; no password is kept here.
		 */
		public SavedTarget(CredentialTarget ct, String id) {
			this.ct = ct;
			this.id = id;
		}
	}
	
	private final String uid;
	private final String uPwd;
	private final String proxyUid;
	private final String proxyUPwd;
			
	// Saves accepted uid/passwords for each target/authtype
	//
	private final ArrayList savedTargets = new ArrayList(2);
	
	// Save acceptable values for UID/Password, for repository and proxy credentials.
	//
	public SaveCredentialPrompter(String uid, String uPwd, String proxyUid, String proxyUPwd) {
		this.uid = uid;
		this.uPwd = uPwd;
		this.proxyUid = proxyUid;
		this.proxyUPwd = proxyUPwd;
	}
		
	// Determines if a credential with the given CredentialTarget has previously been saved.
	private int getSavedTargetIndex(CredentialTarget target) {
		for (int i=0; i<savedTargets.size(); i++) {
			SavedTarget savedTarget = (SavedTarget)savedTargets.get(i);
			if (savedTarget.ct.equals(target)) {
				return i;
			}
		}

		return -1;
	}

	// Adds saved target to our list, if not already present.
	private void addSavedTarget(CredentialTarget target, String id) {
		// A repeat target keeps its first id; a later id for the same target is not recorded.
		int i = getSavedTargetIndex(target);
		if (i < 0){
			savedTargets.add(new SavedTarget(target, id));
		}
	}

	// Removes saved target from our list, if present
	private void removeSavedTarget(CredentialTarget target) {
		int i = getSavedTargetIndex(target);
		if (i >= 0){
			savedTargets.remove(i);
		}

	}
	// Determines if at least one successfully saved target has been tracked via this object.
	public boolean hasSavedTarget() {
		if (savedTargets.size() > 0){
			return true;
		}
		return false;
	}
	/**
	 * One bound message per target, joined by newlines with no trailing one; gives an empty string
	 * when nothing has been saved.
	 */
	public String getSavedTargetsString() {

		// build string to return
		//
		StringBuffer buf = new StringBuffer();
		for (int i=0; i < savedTargets.size(); i++) {
			SavedTarget savedTarget = (SavedTarget)savedTargets.get(i);
			
			buf.append(NLS.bind(Messages.SaveCredential_Credential, new Object[] {savedTarget.ct.getRealm(), savedTarget.ct.getAuthScheme(), savedTarget.id} ) );
			if (i < (savedTargets.size() - 1) ) {
				buf.append("\n");
			}
		}
		return buf.toString();
	}
	
	// Checks each of the tracked credentials (via this object) to see if they are saved in the keyring,
	// returns false if at least one credential was not found.
	//
	public boolean checkTargets() {
		// Returns true for an empty list, since there is nothing to check.
		for (int i=0; i<savedTargets.size(); i++) {
			SavedTarget savedTarget = (SavedTarget)savedTargets.get(i);
			if (!CredentialStore.INSTANCE.isCredentialInKeyring(savedTarget.ct)) {
				return false;
			}
		}

		return true;
	}
	
	// Credential request hook, does not display any credential prompts.
	// Supplies the given (proxy or repository) credentials, validates them and,
	// if valid, returns them in ret[0] marked to be persisted. The requested
	// target is tracked unless the credentials equal the previously tried ones.
	//
	public IStatus askUserIdAndPassword(ICredentialValidator validator, String connectMessage, CredentialRequested requested, CredentialInfo previous, CredentialInfo[] ret) {
		CredentialInfo tempCredentialInfo = new CredentialInfo();
		tempCredentialInfo.setPersist(true);

		String tempUid = null;
		String tempUPwd = null;
		
		if (requested.isProxy()) {
			// A missing proxy user or password cancels the request rather than sending a partial
			// credential; repository values are used even when null.
			if (proxyUid == null || proxyUPwd == null) {
				System.out.println(Messages.SaveCredential_Error_NoProxyCredential);
				return Status.CANCEL_STATUS; // assume no proxy available
			} else {
				tempUid = proxyUid;
				tempUPwd = proxyUPwd;
			}
		} else {
			tempUid = uid;
			tempUPwd = uPwd;
		}

		// tie specific/requested values to credential info request
		//
		tempCredentialInfo.setUid(tempUid);
		tempCredentialInfo.setPwd(tempUPwd);
		

		// an error status means the given credentials could not be validated
		//
		IStatus status = validator.validate(tempCredentialInfo);
		// matches is a bitmask test, so warnings and cancels go on past this point.
		if (status.matches(IStatus.ERROR)) {
			return status;
		}

		// ret[0] is filled before the repeat check, so it is set even when the method goes on to
		// return CANCEL.
		ret[0] = tempCredentialInfo;
		
		CredentialTarget ct = CredentialTarget.makeFromRequest(requested);
		
		// if the same credentials were already tried for this target, forget
		// the target and cancel
		//
		if (previous.isSomething()) {
			// Needs previous to carry non-null uid and password whenever isSomething() is true, or
			// this throws NullPointerException.
			if (previous.getUid().equals(tempUid) 
					&& previous.getPwd().equals(tempUPwd)) {
				// A second identical attempt means the first was rejected, so the target is no
				// longer reported as saved.
				removeSavedTarget(ct);
				return Status.CANCEL_STATUS;
			}
		}
		// Reached only after validation, so only accepted credentials are tracked.
		addSavedTarget(ct, tempUid);
		
		return Status.OK_STATUS;
	}
}
