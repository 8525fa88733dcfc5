/*
 * Implements ICredentialPrompter by running a short-lived console session for each request.
 * askUserIdAndPassword builds a ConCredentialPromptManager from the caller's validator, message
 * and previous credentials. It starts the conversation, registers it as the data context of a
 * fresh CredPrompterConManager and runs that manager, whose welcome page is
 * ConCredentialPrompterPage. After the run, the conversation's OK status decides what is returned,
 * and on success the credentials are placed in ret[0].
 */
package com.ibm.cic.common.core.console.shared.pages;

import com.ibm.cic.common.core.console.manager.AConManager;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.shared.manager.ConCredentialPromptManager;
import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.ICredentialPrompter;
import com.ibm.cic.common.downloads.ICredentialValidator;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Console-based credential prompter
 *
 */
public class ConCredentialPrompter implements ICredentialPrompter {
	private final static Logger log = Logger.getLogger(ConCredentialPrompter.class);
	/**
	 * Static, so one setting applies to every prompter instance. It is read when each
	 * CredPrompterConManager is built.
	 */
	private static IConIO m_overrideConIO;

	private final String application;
	/**
	 * @param application Name of the application using the credential prompter
	 */
	public ConCredentialPrompter(String application) {
		this.application = application;
	}

	/**
	 * @param a_overrideConIO 
	 */
	public static void setOverrideConIO(IConIO a_overrideConIO) {
		m_overrideConIO = a_overrideConIO;
	}

	/**
	 * ret must have at least one slot. ret[0] is written only when the returned status is OK, so
	 * on cancel or failure the caller's array is left untouched.
	 */
	public IStatus askUserIdAndPassword(ICredentialValidator validator, String connectMessage, CredentialRequested requested, CredentialInfo previous, CredentialInfo[] ret) 
	{
		CredPrompterConManager conManager =  new CredPrompterConManager(application);
		ConCredentialPromptManager c = new ConCredentialPromptManager(application, validator, connectMessage, requested, previous);	
		// The conversation is started and registered as the data context before run, because the
		// welcome page reads it during init and createContents.
		c.startConversation();
		conManager.setDataContext(c);
	
		IStatus consoleStatus = conManager.run();
		
		log.statusNotOK(consoleStatus);
		IStatus status = c.getOkStatus();
		// A null OK status means no OK result was ever recorded, for example after the user chose
		// cancel, and it is reported as CANCEL_STATUS.
		if (status == null){
			return Status.CANCEL_STATUS;
		}
		if (status.isOK()) {
			ret[0] = c.getCredentialInfo();
		}
		return status;
	}
	
	static class CredPrompterConManager extends AConManager {
		public CredPrompterConManager(String application) {
			super(m_overrideConIO, application);
		}

		@Override
		protected AConPage getWelcomePage() {
			return new ConCredentialPrompterPage(this);
		}
	}
}
