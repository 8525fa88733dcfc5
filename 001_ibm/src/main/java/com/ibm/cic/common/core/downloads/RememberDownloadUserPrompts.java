package com.ibm.cic.common.core.downloads;

import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialPrompter;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.ICredentialPrompter;
import com.ibm.cic.common.downloads.ICredentialValidator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * From its creation until {@link #forget()}, a credential prompt the user cancelled is not shown
 * again for the same request: the cancel is answered at once. Used around operations that
 * download many files from the same server.
 */
public class RememberDownloadUserPrompts {

	private final ICredentialPrompter previous;
	private final RememberingPrompter remembering;
	private final Map cancelled = new HashMap();

	public RememberDownloadUserPrompts() {
		previous = CredentialPrompter.INSTANCE.getPrompter();
		if (previous != null) {
			remembering = new RememberingPrompter();
			CredentialPrompter.INSTANCE.setPrompter(remembering);
		} else {
			remembering = null;
		}
	}

	private class RememberingPrompter implements ICredentialPrompter {
		public IStatus askUserIdAndPassword(ICredentialValidator validator, String connectMessage, CredentialRequested requested,
				CredentialInfo previousInfo, CredentialInfo[] ret) {
			synchronized (cancelled) {
				IStatus status = (IStatus) cancelled.get(requested);
				if (status != null)
					return status;
			}
			IStatus status = previous.askUserIdAndPassword(validator, connectMessage, requested, previousInfo, ret);
			if (!status.isOK()) {
				synchronized (cancelled) {
					cancelled.put(requested, status);
				}
			}
			return status;
		}
	}

	/**
	 * Puts the prompter back and forgets the cancelled prompts.
	 */
	public void forget() {
		if (remembering != null && CredentialPrompter.INSTANCE.getPrompter() == remembering)
			CredentialPrompter.INSTANCE.setPrompter(previous);
		synchronized (cancelled) {
			cancelled.clear();
		}
	}
}
