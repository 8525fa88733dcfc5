/*
 * Builds the console welcome page, which either hands control straight to an install wizard or
 * shows the main menu. In init, the shared AgentInput instance decides: mode 1 with wizard sub
 * mode 0 creates a ConPageWizInstall and adds it to the console manager, and no menu views are
 * added. Otherwise a numbered list of the five main tasks and a lettered list of other options are
 * added as views. Each entry carries an action that builds its target page only when chosen. Both
 * paths end in the base class init once all views are in place.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.actions.ConActionCheckAgentUpdate;
import com.ibm.cic.agent.internal.console.actions.ConActionNotImplemented;
import com.ibm.cic.agent.internal.console.manager.ConManager;
import com.ibm.cic.agent.internal.console.preferences.ConPagePrefs;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.actions.ConActionExit;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.AConPageWizard;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.utils.NLS;

public class ConPageWelcome extends AConPage {

	/**
	 * A plain dashed line added as an entry without an action, used to split the lettered option
	 * groups.
	 */
	public static final String WelcomeMenuSeparator = "------------------------"; //$NON-NLS-1$
	
	/**
	 * Set only when the agent input asks for the install wizard and null otherwise; that null is
	 * what selects the menu branch below.
	 */
	private AConPageWizard wiz = null;
	
	public ConPageWelcome(ConManager conManager) {
		super(conManager);
	}
	
	@Override
	public void init() {
		setHeaderView(Messages.PageWelcome_Header);

		IConManager conManager = conManager();
		AgentInput agentInput = AgentInput.getInstance();
		// wizard mode
		if(agentInput.getMode() == 1) {
			int subMode = agentInput.getWizardSubMode();
			// Only sub mode 0 is handled, so any other sub mode leaves wiz null and the normal
			// menu is shown even in wizard mode.
			switch(subMode) {
				// install sub mode
				case 0:
					wiz = new ConPageWizInstall(conManager);
					break;
			}
		}
		
		if(wiz != null) {
			// The wizard page is added to the manager here, and the welcome page itself gets only
			// its header, with no menu views.
			conManager.addPage(wiz);
		}else{
			ConViewListNumbered mainList = new ConViewListNumbered(com.ibm.cic.common.core.console.Messages.General_Select);
			// Install, update and modify go through ConActionCheckAgentUpdate and override
			// doCreateNewPage. Rollback and uninstall below use plain ConActionAddPage and
			// override createNewPage. Each anonymous action creates its page only when its entry
			// is chosen.
			mainList.addEntry(Messages.PageWelcome_Install, new ConActionCheckAgentUpdate(){
				@Override
				protected AConPage doCreateNewPage(IConManager a_manager) {
					return new ConPageWizInstall(a_manager);
				}
			});
			mainList.addEntry(Messages.PageWelcome_Update, new ConActionCheckAgentUpdate(){
				@Override
				protected AConPage doCreateNewPage(IConManager a_manager) {
					return new ConPageWizUpdate(a_manager);
				}
			});
			mainList.addEntry(Messages.PageWelcome_Modify, new ConActionCheckAgentUpdate(){
				@Override
				protected AConPage doCreateNewPage(IConManager a_manager) {
					return new ConPageWizModify(a_manager);
				}
			});
			mainList.addEntry(Messages.PageWelcome_Rollback, new ConActionAddPage(){
				@Override
				protected AConPage createNewPage(IConManager a_manager) {
					return new ConPageWizRollBack(a_manager);
				}});
			mainList.addEntry(Messages.PageWelcome_Uninstall, new ConActionAddPage(){
				@Override
				protected AConPage createNewPage(IConManager a_manager) {
					return new ConPageWizUninstall(a_manager);
				}});
									
			addView(mainList);
			
			ConViewList otherOptions = new ConViewList(Messages.General_OtherOptions, true);
			otherOptions.addEntry(Messages.PageWelcome_ViewLog, "L", new ConActionAddPage(){ //$NON-NLS-1$
				@Override
				protected AConPage createNewPage(IConManager a_manager) {
					ConPageViewLog pageLog = new ConPageViewLog(a_manager);
					return pageLog;
				}}); 
			otherOptions.addEntry(Messages.PageWelcome_ViewInstallHistory, "S", new ConActionAddPage() { //$NON-NLS-1$
				@Override
				protected AConPage createNewPage(IConManager a_manager) {
					ConPageViewInstallHistory viewInstallHistory = new ConPageViewInstallHistory(a_manager);
					// Pre-suggests the first OK key so the user can accept the history view with
					// the default input.
					viewInstallHistory.setSuggestedInput(ConCommandKeys.keys_OK[0]);
					return viewInstallHistory;
				};
            });
			otherOptions.addEntry(Messages.PageWelcome_ViewInstalledPkg, "V", new ConActionAddPage() { //$NON-NLS-1$
				@Override
				protected AConPage createNewPage(IConManager a_manager) {
					ConPageViewInstalledPackage viewInstalledPkgPage = new ConPageViewInstalledPackage(a_manager);
					viewInstalledPkgPage.setSuggestedInput(ConCommandKeys.keys_OK[0]);
					return viewInstalledPkgPage;
				};
			});
			otherOptions.addEntry(WelcomeMenuSeparator);
			otherOptions.addEntry(Messages.PageWelcome_Preference, "P", new ConActionAddPage(){  //$NON-NLS-1$
				@Override
				protected AConPage createNewPage(IConManager a_manager) {
					ConPagePrefs prefPage = new ConPagePrefs(a_manager);
					prefPage.setSuggestedInput("1"); //$NON-NLS-1$
					return prefPage;
				}});
			otherOptions.addEntry(WelcomeMenuSeparator);
			otherOptions.addEntry(Messages.PageWelcome_ExportData, "E", ConActionNotImplemented.INSTANCE); //$NON-NLS-1$
			otherOptions.addEntry(NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.Agent_AboutDlgTitle, SharedUIUtils.getSimpleProductName()), "A", new ConActionAddPage(){ //$NON-NLS-1$
				@Override
				protected AConPage createNewPage(IConManager a_manager) {
					ConPageAboutIM aboutIMPage = new ConPageAboutIM(a_manager);
					aboutIMPage.setSuggestedInput(ConCommonCommandKeys.keys_OK[0]);
					return aboutIMPage;
				}
			});
			otherOptions.addEntry(WelcomeMenuSeparator);
			// Exit takes its keys from ConCommonCommandKeys.keys_Exit instead of a single letter.
			otherOptions.addEntry(Messages.PageWelcome_Exit, ConCommonCommandKeys.keys_Exit, (AConActionEntry) ConActionExit.INSTANCE);
		    
			addView(otherOptions);
			
		}
		
		// Runs after the views are added in either branch, so the base initialization works on the
		// page's complete set of views.
		super.init();		
	}
}
