/*
 * Serves as the first page of the console credential prompt. It lists the connect, optional
 * default-Windows-credentials and cancel choices under the conversation's connect message. Its
 * header and contents both read the ConCredentialPromptManager from the manager's data context.
 * present rebuilds the contents on every display. Choosing to provide credentials opens the
 * user-name page, which leads in turn to the domain, password and save pages. The
 * default-credentials choice confirms straight away, and cancel marks the conversation cancelled
 * before exiting.
 */
package com.ibm.cic.common.core.console.shared.pages;

import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.actions.ConActionExit;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.shared.manager.ConCredentialPromptManager;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.console.views.ConViewXML;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.downloads.CredentialPromptConversation;

/**
 * A page to present all the options to prompt the user for
 */
public class ConCredentialPrompterPage extends AConPage {

	private ConCredentialPromptManager context;
	
	/**
	* Constructor for ConCredentialPrompterPage.
	* @param controller
	*/
	public ConCredentialPrompterPage(IConManager controller) {
		super(controller);
	}

	@Override
	public void init() {
		// The header names the application taken from the conversation, e.g. the name passed to
		// ConCredentialPrompter.
		context = conManager().getDataContext(ConCredentialPromptManager.class);

		setHeaderView( NLS.bind(Messages.PagePrompt_Pwd_Header, context.getApplication()));

		super.init();
	}
	
	protected void createContents(ConViewGroup contents) {
		// Fetched again here because present calls createContents directly, which does not go
		// through init.
		this.context = conManager().getDataContext(ConCredentialPromptManager.class);
		contents.addView(new ConViewText(context.getConnectMessage()));
		contents.addView(new ConViewText("")); //$NON-NLS-1$

		ConViewList mainList = new ConViewList(Messages.General_Select);
		mainList.setNewLineAfterList(false);
		// Each entry is bound to the first key of its key array, which is also the key quoted in
		// the credential prompt text below.
		mainList.addEntry(Messages.PagePrompt_Pwd_Connect, ConCommonCommandKeys.keys_ProvideCredentials[0], new ConActEnterCredentials());

		//Only need to show the default windows user credentials options if we need a domain
		if (context.needsDomain() && CicCommonSettings.isWindows())
		{
			// Uses ConCredentialSavePromptPage.ConActOK directly, so the conversation is confirmed
			// without entering a user name or password. It appears only on Windows and only when a
			// domain is needed.
			mainList.addEntry(Messages.PagePrompt_Pwd_ConnectWithDefault, ConCommonCommandKeys.keys_ConnectWithWindowsCredentials[0], new ConCredentialSavePromptPage.ConActOK(context));
		}

		mainList.addEntry(Messages.General_Dlg_Cancel, ConCommonCommandKeys.keys_Cancel[0], new ConActCancel());
		contents.addView(mainList);
		contents.addView(new ConViewText("")); //$NON-NLS-1$
		//The credential prompt text only names the provide and cancel options, so it is
		//left out when the default credentials option is shown
		if (!context.needsDomain() || !CicCommonSettings.isWindows())
		{
			contents.addView(new ConViewText(NLS.bind(Messages.PagePrompt_Pwd_CredentialPrompt,
					ConCommonCommandKeys.keys_ProvideCredentials[0], 
					ConCommonCommandKeys.keys_Cancel[0])));
		}

		// A null links box adds nothing. Otherwise its text is wrapped in a realm element so that
		// ConViewXML can render it.
		CredentialPromptConversation.SimpleTextBox links = context.getLinksText();
		if (links != null) {
			contents.addView(new ConViewText("")); //$NON-NLS-1$
			contents.addView(new ConViewXML("<realm>" + links.getText() + "</realm>")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.console.pages.AConPage#present(com.ibm.cic.common.core.utils.OutputFormatter)
	 */
	@Override
	public void present(OutputFormatter a_output) {
		// Clearing before rebuilding keeps views from being added twice and lets the page reflect
		// conversation changes made on later pages.
		clear();
		createContents(this);
		super.present(a_output);
	}

	
	
	/**
	 * Calls context.cancel() before the base exit, so the OK status stays unset and
	 * askUserIdAndPassword returns CANCEL_STATUS.
	 */
	class ConActCancel extends ConActionExit {
		
		/**
		 * @see com.ibm.cic.common.core.console.actions.ConActionExit#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		public void run(IConManager a_conManager) {
			context.cancel();
			super.run(a_conManager);
		}
	}
	
	/**
	 * Static because it touches no page state. It only pushes the user-name page.
	 */
	static class ConActEnterCredentials extends ConActionAddPage {

		@Override
		protected AConPage createNewPage(IConManager a_manager) {
			return new ConCredentialUserNamePromptPage(a_manager);
		}
	}
}
