/*
 * Builds the console preferences main menu: a numbered list where each entry opens a sub-page for
 * one preference area, plus a navigation list below it. init creates a ConDataCtxtPrefsMain and
 * registers it as the manager's data context, and dispose clears it again. The save action looks
 * the context up from the manager. present picks the navigation keys from whether that context
 * reports changed preferences, so init must run before present.
 */
package com.ibm.cic.agent.internal.console.preferences;

import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsMain;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.utils.OutputFormatter;

public class ConPagePrefs extends AConPage {
	/**
	 * Action for the S key: saves through the context registered under ConDataCtxtPrefsMain, then
	 * performs the inherited return to a previous page.
	 */
	public static class ConActPrefsRepsSave extends ConActionReturnToPreviousPage {
		ConActPrefsRepsSave() {
			super(1);
		}

		@Override
		public void run(IConManager a_conManager) {
			// The context is looked up from the manager rather than held directly; when none is
			// registered, saving is skipped but the return still happens.
			ConDataCtxtPrefsMain ctxt = a_conManager.getDataContext(ConDataCtxtPrefsMain.class);
			if (ctxt != null) {
				ctxt.savePreferences();
			}
			super.run(a_conManager);
		}
	}

	/**
	 * Created and registered in init and read in present, so calling present before init would
	 * fail on a null field.
	 */
	ConDataCtxtPrefsMain m_context;

	/**
	 * Created empty in init and filled only in present, because its entries depend on the changed
	 * state at display time.
	 */
	ConViewList navigationOptions;

	public ConPagePrefs(IConManager a_controller) {
		super(a_controller);
	}

	@Override
	public void init() {
		// Each init makes a fresh context and registers it with the manager, where
		// ConActPrefsRepsSave later finds it.
		m_context = new ConDataCtxtPrefsMain();
		conManager().setDataContext(m_context);
		setHeaderView(Messages.PagePreference_Header);

		// Construct the main menu list
		ConViewListNumbered mainList = new ConViewListNumbered(com.ibm.cic.common.core.console.Messages.General_Select);

		// Each entry gets its own anonymous ConActionAddPage whose createNewPage builds the
		// matching sub-page with the manager it is handed.
		mainList.addEntry(Messages.PagePreference_Repository, new ConActionAddPage() {
			@Override
			protected AConPage createNewPage(IConManager a_manager) {
				return new ConPagePrefsReps(a_manager);
			}
		});
		mainList.addEntry(Messages.PagePreference_Appearance, new ConActionAddPage() {
			@Override
			protected AConPage createNewPage(IConManager a_manager) {
				return new ConPagePrefsAppearance(a_manager);
			}
		});
		mainList.addEntry(Messages.PagePreference_FilesForRollback, new ConActionAddPage() {
			@Override
			protected AConPage createNewPage(IConManager a_manager) {
				return new ConPagePrefsFileForRollback(a_manager);
			}
		});
		mainList.addEntry(com.ibm.cic.agent.core.sharedUI.Messages.PreferencePage_Internet_SSLGroup, new ConActionAddPage() {
			@Override
			protected AConPage createNewPage(IConManager a_manager) {
				return new ConPagePrefsSSL(a_manager);
			}
		});
		mainList.addEntry(Messages.PagePreference_Proxy, new ConActionAddPage() {
			@Override
			protected AConPage createNewPage(IConManager a_manager) {
				return new ConPagePrefsProxy(a_manager);
			}
		});
		mainList.addEntry(Messages.PagePreference_PassportAdvantage, new ConActionAddPage() {
			@Override
			protected AConPage createNewPage(IConManager a_manager) {
				return new ConPagePrefsPassportAdvantage(a_manager);
			}
		});
		mainList.addEntry(Messages.ConPagePrefsStorage_SecureStorage, new ConActionAddPage() {
			@Override
			protected AConPage createNewPage(IConManager a_manager) {
				return new ConPagePrefsStorage(a_manager);
			}
		});
		mainList.addEntry(Messages.PagePreference_UpdateIM, new ConActionAddPage() {
			@Override
			protected AConPage createNewPage(IConManager a_manager) {
				return new ConPagePrefsUpdateIM(a_manager);
			}
		});
		addView(mainList);

		// Left empty here; present clears and refills it before every display.
		navigationOptions = new ConViewList(null, false);
		addView(navigationOptions);
		super.init();
	}

	@Override
	public void present(OutputFormatter a_output) {
		// Navigation options
		navigationOptions.clearList();
		// The list is rebuilt on every present so the options follow the context. With unsaved
		// changes the user gets S to save all and the cancel key, which returns without saving.
		// With no changes only R is offered, returning to the main menu.
		if (m_context.isPreferencesChanged()) {
			navigationOptions.addEntry(Messages.PagePreference_SaveAllChanges, "S", new ConActPrefsRepsSave()); //$NON-NLS-1$
			navigationOptions.addEntry(Messages.General_Cancel, ConCommandKeys.keys_Cancel, (AConActionEntry) ConActionReturnToPreviousPage.INSTANCE_FIRST);
		} else {
			navigationOptions.addEntry(Messages.PagePreference_ReturnToMainMenu, "R", (AConActionEntry) ConActionReturnToPreviousPage.INSTANCE_FIRST); //$NON-NLS-1$
		}
		super.present(a_output);
	}

	@Override
	public void dispose() {
		// Clear the data context
		conManager().setDataContext(null);
		// The data context is cleared before the base dispose runs, so a save action run later
		// finds no context and skips saving.
		super.dispose();
	}
}
