/*
 * Asks for the password, which is the step after the user name or domain in the console credential
 * conversation. createContents fetches the shared conversation and shows the prompt and skip
 * texts. getPromptAction wraps the entered text in a ConActPassword, which stores it in the
 * conversation and then opens the save/confirm page. The page reports itself as secure, and its
 * init is overridden to do nothing.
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

/**
 * A simple page to prompt for the password
 */
public class ConCredentialPasswordPromptPage extends AConPromptPage {

	private CredentialPromptConversation context;

	/**
	 * Constructor for ConCredentialPasswordPromptPage.
	 * 
	 * @param controller
	 */
	public ConCredentialPasswordPromptPage(IConManager controller) {
		super(controller);
	}

	@Override
	protected void createContents(ConViewGroup contents) {
		// Assigns context here, and getPromptAction reads it afterwards, so createContents must
		// have run before any input is handled.
		this.context = (CredentialPromptConversation) conManager().getDataContext(ConCredentialPromptManager.class);

		contents.addView(new ConViewText(Messages.PagePrompt_Pwd_Prompt));
		contents.addView(new ConViewText(Messages.PagePrompt_Pwd_Skip));
	}

	@Override
	public void init() {
		// intentionally does nothing
	}
	
	
	
	/**
	 *  The input on this page is sensitive
	 */
	@Override
	public boolean isPageSecure() {
		return true;
	}

	/**
	 * Stores the password in the conversation's pwd text box before super.run adds
	 * ConCredentialSavePromptPage. That order lets OK on the save page see the value.
	 */
	class ConActPassword extends ConActionAddPage {

		private final String pwd;

		public ConActPassword(String text) {
			pwd = text;
		}
		@Override
		protected AConPage createNewPage(IConManager a_manager) {
			return new ConCredentialSavePromptPage(a_manager);
		}
		/*
		 *  Add the password to the context before adding the next page
		 */
		@Override
		public void run(IConManager a_conManager) {
			context.getPwdText().setText(pwd);
			super.run(a_conManager);
		}
	}


	@Override
	protected IConAction getPromptAction(String line) {
		IConAction return_value = null;

		// A non-empty line is trimmed, so surrounding spaces are dropped from the password. An
		// empty line reuses the stored password, which lets the user skip retyping it.
		if (line.length() > 0) {
			return_value = new ConActPassword(line.trim());
		} else {		
			return_value = new ConActPassword(context.getPwdText().getText());
		}

		return return_value;
	}


}
