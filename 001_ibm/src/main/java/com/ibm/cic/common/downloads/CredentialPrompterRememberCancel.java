package com.ibm.cic.common.downloads;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * While it is in place, a cancelled credential prompt is remembered: the same request is not asked
 * for again but cancelled at once. forgetCancelations puts the prompter that was set before back.
 */
public class CredentialPrompterRememberCancel implements ICredentialPrompter {

	private final ICredentialPrompter previous;
	private final Set cancelled = new HashSet();

	public CredentialPrompterRememberCancel() {
		previous = CredentialPrompter.INSTANCE.getPrompter();
		CredentialPrompter.INSTANCE.setPrompter(this);
	}

	public IStatus askUserIdAndPassword(ICredentialValidator validator, String connectMessage, CredentialRequested requested, CredentialInfo previousInfo, CredentialInfo[] ret) {
		if (previous == null || cancelled.contains(requested)) {
			return Status.CANCEL_STATUS;
		}
		IStatus status = previous.askUserIdAndPassword(validator, connectMessage, requested, previousInfo, ret);
		if (status.getSeverity() == IStatus.CANCEL) {
			cancelled.add(requested);
		}
		return status;
	}

	public void forgetCancelations() {
		cancelled.clear();
		if (CredentialPrompter.INSTANCE.getPrompter() == this) {
			CredentialPrompter.INSTANCE.setPrompter(previous);
		}
	}
}
