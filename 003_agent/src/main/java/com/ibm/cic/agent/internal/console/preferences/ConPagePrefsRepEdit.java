/*
 * Offers operations on the repository selected in the shared ConDataCtxtPrefsReps context: open or
 * close, remove, test the connection, and move up or down. Each action calls one context method
 * and then inherits return-to-previous-page behaviour. The exception is the connection test, which
 * overrides run without calling super, so it stays on this page and shows a dialog. When the
 * repository preference is not editable, the page shows only a message and a return entry. The
 * inner actions read the context field that init assigns.
 */
package com.ibm.cic.agent.internal.console.preferences;

import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsReps;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.dialogs.ConStatusMessageDialog;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.utils.NLS;

import org.eclipse.core.runtime.IStatus;

/**
 * Page for editing an existing repository.
 */
public class ConPagePrefsRepEdit extends AConPage {

	// local context
	ConDataCtxtPrefsReps context;

	/**
	 * Removes the selected repository, then goes back, since this page no longer has a repository
	 * to edit.
	 */
	class ConActRemoveRep extends ConActionReturnToPreviousPage {
		/* (non-Javadoc)
		 * @see com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		@Override
		public void run(IConManager a_conManager) {
			context.removeRepository();
			super.run(a_conManager);
		}
	}

	/**
	 * A single action handles both directions; init chooses the Open or Close label from isOpen.
	 */
	class ConActOnOffRep extends ConActionReturnToPreviousPage {

		/* (non-Javadoc)
		 * @see com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		@Override
		public void run(IConManager a_conManager) {
			context.repositoryOpenClose();
			super.run(a_conManager);
		}
	}

	class ConActPrefsRepUp extends ConActionReturnToPreviousPage {
		/* (non-Javadoc)
		 * @see com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		@Override
		public void run(IConManager a_conManager) {
			context.moveUp();
			super.run(a_conManager);
		}
	}

	class ConActPrefsRepDown extends ConActionReturnToPreviousPage {
		/* (non-Javadoc)
		 * @see com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		@Override
		public void run(IConManager a_conManager) {
			context.moveDown();
			super.run(a_conManager);
		}
	}

	/**
	 * Does not call super.run, so after the dialog the user stays on this edit page.
	 */
	class ConActRepoTestConn extends ConActionReturnToPreviousPage {
		/* (non-Javadoc)
		 * @see com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		@Override
		public void run(IConManager a_conManager) {

			// An OK status opens an information dialog; any other status is shown with a mask of
			// cancel, error and warning severities.
			IStatus status = context.testConnection();

			// show appropriate dialog for result
			if (status.isOK())
				ConStatusMessageDialog.openInformation(a_conManager, null, Messages.PagePreference_Rep_Add_Success);
			else
				ConStatusMessageDialog.open(a_conManager, null, null, status, IStatus.CANCEL | IStatus.ERROR | IStatus.WARNING, true);
		}
	}

	public ConPagePrefsRepEdit(IConManager controller) {
		super(controller);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	@Override
	public void init() {
		// Assigned here, before any action can run, because every inner action dereferences this
		// field.
		context = conManager().getDataContext(ConDataCtxtPrefsReps.class);

		setHeaderView(Messages.PagePreference_RepEdit_Header);

		// The editability check decides whether to show the full menu or only a message with a
		// return entry.
		if (SharedUIUtils.isPreferenceEditable(ConDataCtxtPrefsReps.repTag) == false) {
			addView(new ConViewText(Messages.PagePreference_Rep_Not_Editable));
			addView(new ConViewText("")); //$NON-NLS-1$
			ConViewList returnList = new ConViewList();
			returnList.addEntry(Messages.PageShare_ReturnToPrevious, "", ConActionReturnToPreviousPage.INSTANCE_PREVIOUS); //$NON-NLS-1$
			addView(returnList);

		} else {
			// make a menu for editing the repo
			ConViewListNumbered mainList = new ConViewListNumbered(NLS.bind(Messages.PagePreference_RepEdit_Rep, context.selectedRepository()) + Messages.General_Options);
			// add either "close" or "open" based on current status
			if (context.isOpen())
				mainList.addEntry(Messages.PagePreference_RepEdit_Close, new ConActOnOffRep());
			else
				mainList.addEntry(Messages.PagePreference_RepEdit_Open, new ConActOnOffRep());
			// add remove
			mainList.addEntry(Messages.PagePreference_RepEdit_Remove, new ConActRemoveRep());
			// test connection
			mainList.addEntry(Messages.PagePreference_RepEdit_TestConnection, new ConActRepoTestConn());
			// add up and down if possible
			if (context.canMoveUp())
				mainList.addEntry(Messages.PagePreference_RepEdit_Up, new ConActPrefsRepUp());
			// Up and Down entries are added only when the context reports the move is possible, so
			// numbering shifts when either is absent.
			if (context.canMoveDown())
				mainList.addEntry(Messages.PagePreference_RepEdit_Down, new ConActPrefsRepDown());
			// add to page
			addView(mainList);
			// need back option as well
			ConViewList otherOptions = new ConViewList(null, false);
			// Back sits in a separate unnumbered list, reached by its command key rather than a
			// number.
			otherOptions.addEntry(com.ibm.cic.common.core.console.Messages.WizardPage_Back, ConCommandKeys.keys_Back, ConActionReturnToPreviousPage.INSTANCE_PREVIOUS);
			addView(otherOptions);
		}

		super.init();
	}

}
