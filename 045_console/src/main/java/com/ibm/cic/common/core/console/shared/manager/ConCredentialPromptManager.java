/*
 * Carries a credential prompt conversation through the console data context. It adds the name of
 * the requesting application to the validator, message, requested credential and previous
 * credential that it hands to the conversation superclass.
 */
package com.ibm.cic.common.core.console.shared.manager;

import com.ibm.cic.common.core.console.manager.IConDataCtxt;
import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialPromptConversation;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.ICredentialValidator;

public class ConCredentialPromptManager extends CredentialPromptConversation implements IConDataCtxt {
	private final String application;
	
	/**
	 * Returns this only when the requested class is exactly this object's runtime class;
	 * interfaces, supertypes and any other class give null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends IConDataCtxt> T getAdapter(Class<T> c) {
		if (this.getClass().equals(c)) {
			return (T) this;
		}
		return null;
	}
	
	public ConCredentialPromptManager(String application, ICredentialValidator validator, String connectMessage, CredentialRequested requested, CredentialInfo previous) {
		super(validator, connectMessage, requested, previous);
		this.application = application;
	}


	public String getApplication() {
		return application;
	}


	public void dispose() {
		//have no other resources for garbage collection
	}

}
