/*
 * Asks for the user's Windows-style domain as one step of the console credential conversation.
 * createContents reads the shared CredentialPromptConversation from the manager's data context and
 * shows either the current domain as a re-enter hint or a skip hint. getPromptAction turns the
 * entered line into a ConActDomain. That action writes the domain back into the conversation and
 * then opens the password page. Because context is assigned in createContents, getPromptAction
 * depends on createContents having run first.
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
import com.ibm.cic.common.downloads.CredentialPromptConversation;

import org.eclipse.osgi.util.NLS;

/**
 * A simple page to prompt for the domain
 */
public class ConCredentialDomainPromptPage extends AConPromptPage {

	private CredentialPromptConversation context;

	/**
	 * Constructor for ConCredentialDomainPromptPage.
	 * 
	 * @param controller
	 */
	public ConCredentialDomainPromptPage(IConManager controller) {
		super(controller);
	}

	@Override
	protected void createContents(ConViewGroup contents) {
		// The registered ConCredentialPromptManager is itself a CredentialPromptConversation, so
		// the cast gives access to the shared text boxes that every credential page reads and
		// writes.
		this.context = (CredentialPromptConversation) conManager().getDataContext(ConCredentialPromptManager.class);

		String domain = context.getDomainText().getText();
		contents.addView(new ConViewText(Messages.PagePrompt_Domain_Prompt));
		// A blank domain shows the skip text. A stored value such as "CORP" is shown in the
		// re-enter message, so pressing Enter keeps it.
		if (domain.length()>0) {
			contents.addView(new ConViewText(NLS.bind(Messages.PagePrompt_Domain_Reenter, domain)));
		} else {
			contents.addView(new ConViewText(Messages.PagePrompt_Domain_Skip));
		}

		super.init();
	}

	/**
	 * Holds the chosen domain until the action runs. It is stored before super.run adds the
	 * password page, so later pages see it.
	 */
	class ConActDomain extends ConActionAddPage {
		private final String domain;

		public ConActDomain(String text) {
			domain = text;
		}
		@Override
		protected AConPage createNewPage(IConManager a_manager) {
			return new ConCredentialPasswordPromptPage(a_manager);
		}
		/*
		 *  Add the domain to the context before adding the next page
		 */
		@Override
		public void run(IConManager a_conManager) {
			context.getDomainText().setText(domain);
			super.run(a_conManager);
		}
	}


	@Override
	protected IConAction getPromptAction(String line) {
		IConAction return_value = null;

		// Any non-empty line is trimmed. A line of spaces therefore becomes "" and clears the
		// domain, while a truly empty line keeps the stored one.
		if (line.length() > 0) {
			return_value = new ConActDomain(line.trim());
		} else {
			return_value = new ConActDomain(context.getDomainText().getText());
		}

		return return_value;
	}

}
