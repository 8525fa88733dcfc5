/*
 * Ends the console credential conversation by letting the user toggle whether credentials are
 * saved and then confirm or go back. createContents reads the shared conversation and builds a
 * numbered check entry bound to its persist selection, plus an OK/Cancel list. ConActOK confirms
 * the conversation and exits the console. ConActOK is also used by ConCredentialPrompterPage for
 * the default-credentials shortcut. Cancel returns to the previous page instead of ending the
 * conversation.
 */
package com.ibm.cic.common.core.console.shared.pages;

import com.ibm.cic.common.core.auth.AuthorizationInfo;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionExit;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPromptPage;
import com.ibm.cic.common.core.console.shared.manager.ConCredentialPromptManager;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.downloads.CredentialPromptConversation;

/**
 * A simple page to confirm and save the credential information
 *
 */
public class ConCredentialSavePromptPage extends AConPromptPage {
	private ConViewListNumbered	persistList;
	private CredentialPromptConversation context;
	
	/**
	 * Static so that other pages can build it from any conversation. ok() is called before
	 * super.run exits the console, so the OK status is set when askUserIdAndPassword reads it.
	 */
	static class ConActOK extends ConActionExit {
		CredentialPromptConversation promptCon;
		
		public ConActOK(CredentialPromptConversation con){
			promptCon = con;
		}
		
		@Override
		public void run(IConManager a_conManager) {
			promptCon.ok();
			super.run(a_conManager);
		}
	}
	
	/**
	 * Each run flips the persist flag, e.g. true becomes false. The list entry shows the value
	 * read when the contents were built.
	 */
	class ConActPersist extends AConActionEntry {

		@Override
		public void run(IConManager a_conManager) {
			context.getPersist().setSelection(!context.getPersist().getSelection());
			super.run(a_conManager);
		}
	}
	
	public ConCredentialSavePromptPage(IConManager controller) {
		super(controller);
	}

	@Override
	protected void createContents(ConViewGroup contents) {
		context = (CredentialPromptConversation) conManager().getDataContext(ConCredentialPromptManager.class);
		
		persistList = new ConViewListNumbered(null, true, 1);
		persistList.setNewLineAfterList(false);
		// The current persist selection is passed as the entry's initial checked state.
		persistList.addEntry(Messages.PagePrompt_Pwd_Save, new ConActPersist(), context.getPersist().getSelection());
		contents.addView(persistList);
		// The extra warning appears only while the legacy keyring is active.
		if (AuthorizationInfo.isLegacyKeyringActive())
		{
			contents.addView(new ConViewText(Messages.PagePrompt_Pwd_SaveWarning));				
		}
		contents.addView(new ConViewText("")); //$NON-NLS-1$

		ConViewList optionList = new ConViewList(null, false);
		// Unlike the other pages, which pass element [0], this list receives the whole keys_OK and
		// keys_Cancel arrays.
		optionList.addEntry(Messages.General_Dlg_Ok, ConCommonCommandKeys.keys_OK, new ConActOK(this.context));
		// Returns one page back without cancelling the conversation, so the entered values stay in
		// the conversation.
		optionList.addEntry(Messages.General_Dlg_Cancel,ConCommonCommandKeys.keys_Cancel, new ConActionReturnToPreviousPage(1));

		addView(optionList);
	}

	@Override
	public void init() {
	}

	@Override
	protected IConAction getPromptAction(String line) {
		// No free-text action is produced, so this page is driven only by its list entries.
		return null;
	}
	

}
