/*
 * Asks for the user name, which is the first input step after the user chooses to provide
 * credentials in the console prompt. createContents reads the shared conversation and shows the
 * user-name prompt, adding a re-enter hint when a name is already stored. getPromptAction wraps
 * the entered line in ConActUsername, which stores the name and then picks the next page. That
 * page is the domain prompt when the conversation has a domain box, and the password prompt
 * otherwise.
 */
package com.ibm.cic.common.core.console.shared.pages;

import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.AConPromptPage;
import com.ibm.cic.common.core.console.shared.manager.ConCredentialPromptManager;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.downloads.CredentialPromptConversation;

/**
 * A simple page to prompt for the user name
 */
public class ConCredentialUserNamePromptPage extends AConPromptPage {

	private CredentialPromptConversation context;

	/**
	 * Constructor for ConCredentialUserNamePromptPage.
	 * 
	 * @param controller
	 */
	public ConCredentialUserNamePromptPage(IConManager controller) {
		super(controller);
	}

	@Override
	protected void createContents(ConViewGroup contents) {
		this.context = (CredentialPromptConversation) conManager().getDataContext(ConCredentialPromptManager.class);

		String uid = context.getUidText().getText();

		// Both branches show the basic prompt. A stored name such as "jdoe" adds a re-enter line,
		// so pressing Enter keeps it.
		if (uid.length() == 0) {
			contents.addView(new ConViewText(Messages.PagePrompt_Username));
		} else {
			contents.addView(new ConViewText(Messages.PagePrompt_Username));
			contents.addView(new ConViewText(NLS.bind(Messages.PagePrompt_Username_Reenter, uid)));
		}
	}

	@Override
	public void init() {
		// intentionally does nothing
	}

	class ConActUsername extends ConActionAddPage {
		private final String userName;

		public ConActUsername(String text) {
			userName = text;
		}

		@Override
		protected AConPage createNewPage(IConManager a_manager) {
			// A null domain box means this conversation asks for no domain, so the domain page is
			// skipped and the flow goes straight to the password.
			if (context.getDomainText() != null) {
				// we need to get a domain as well
				return new ConCredentialDomainPromptPage(a_manager);
			}
			return new ConCredentialPasswordPromptPage(a_manager);
		}

		/*
		 * Add the username to the context before adding the next page
		 */
		@Override
		public void run(IConManager a_conManager) {
			// The name is stored before super.run, so the next page and its re-enter hints see it.
			context.getUidText().setText(userName);
			super.run(a_conManager);
		}
	}

	@Override
	protected IConAction getPromptAction(String line) {
		IConAction return_value = null;

		// An empty line reuses the stored name. A non-empty line is trimmed, so "  jdoe " is
		// stored as "jdoe".
		if (line.length() > 0) {
			return_value = new ConActUsername(line.trim());
		} else {
			return_value = new ConActUsername(context.getUidText().getText());
		}

		return return_value;
	}

}
