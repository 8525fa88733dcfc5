package com.ibm.cic.common.downloads;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The state of one credential prompt, shared by the pages that show it: the text fields the user
 * fills in, whether to save the answer, and the outcome. {@link #ok()} checks the entered
 * credentials with the validator; {@link #cancel()} ends the prompt without credentials.
 */
public class CredentialPromptConversation {

	/** The NTLM scheme needs a Windows domain besides user name and password */
	private static final String SCHEME_NTLM = "ntlm"; //$NON-NLS-1$

	/**
	 * A text field of the prompt.
	 */
	public static class SimpleTextBox {
		private String text;

		public SimpleTextBox(String text) {
			this.text = text == null ? "" : text; //$NON-NLS-1$
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text == null ? "" : text; //$NON-NLS-1$
		}
	}

	/**
	 * A check box of the prompt.
	 */
	public static class SimpleCheckBox {
		private boolean selection;

		public SimpleCheckBox(boolean selection) {
			this.selection = selection;
		}

		public boolean getSelection() {
			return selection;
		}

		public void setSelection(boolean selection) {
			this.selection = selection;
		}
	}

	private final ICredentialValidator validator;
	private final String connectMessage;
	private final CredentialRequested requested;
	private final CredentialInfo previous;

	private SimpleTextBox uidText;
	private SimpleTextBox pwdText;
	private SimpleTextBox domainText;
	private SimpleTextBox linksText;
	private SimpleCheckBox persist;
	private IStatus okStatus;
	private CredentialInfo credentialInfo;

	public CredentialPromptConversation(ICredentialValidator validator, String connectMessage, CredentialRequested requested, CredentialInfo previous) {
		this.validator = validator;
		this.connectMessage = connectMessage;
		this.requested = requested;
		this.previous = previous;
	}

	/**
	 * Fills the fields from the previous answer (the password is never shown again) and clears
	 * the outcome.
	 */
	public void startConversation() {
		CredentialInfo prev = previous != null ? previous : CredentialInfo.NONE;
		uidText = new SimpleTextBox(prev.getUid());
		pwdText = new SimpleTextBox(null);
		domainText = needsDomain() ? new SimpleTextBox(prev.getDomain()) : null;
		String realm = requested != null ? requested.getRealm() : null;
		linksText = realm != null && realm.length() > 0 ? new SimpleTextBox(realm) : null;
		persist = new SimpleCheckBox(prev.isPersist());
		okStatus = null;
		credentialInfo = null;
	}

	/**
	 * True when the server asks for NTLM credentials, which include a domain.
	 */
	public boolean needsDomain() {
		return requested != null && SCHEME_NTLM.equalsIgnoreCase(requested.getScheme());
	}

	public String getConnectMessage() {
		return connectMessage;
	}

	public SimpleTextBox getUidText() {
		return uidText;
	}

	public SimpleTextBox getPwdText() {
		return pwdText;
	}

	/**
	 * Null unless a domain is needed.
	 */
	public SimpleTextBox getDomainText() {
		return domainText;
	}

	/**
	 * The realm the server named, or null when it named none.
	 */
	public SimpleTextBox getLinksText() {
		return linksText;
	}

	public SimpleCheckBox getPersist() {
		return persist;
	}

	/**
	 * Takes the entered credentials; the outcome is what the validator says of them (OK without
	 * a validator).
	 */
	public void ok() {
		CredentialInfo info = new CredentialInfo();
		info.setUid(uidText.getText());
		info.setPwd(pwdText.getText());
		if (domainText != null)
			info.setDomain(domainText.getText());
		info.setPersist(persist.getSelection());
		IStatus status = validator != null ? validator.validate(info) : Status.OK_STATUS;
		okStatus = status != null ? status : Status.OK_STATUS;
		credentialInfo = okStatus.isOK() ? info : null;
	}

	public void cancel() {
		okStatus = Status.CANCEL_STATUS;
		credentialInfo = null;
	}

	/**
	 * The outcome: null while the user has neither confirmed nor cancelled.
	 */
	public IStatus getOkStatus() {
		return okStatus;
	}

	/**
	 * The credentials confirmed, or null.
	 */
	public CredentialInfo getCredentialInfo() {
		return credentialInfo;
	}
}
