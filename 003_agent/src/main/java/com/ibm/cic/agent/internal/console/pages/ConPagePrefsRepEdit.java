/*
 * Builds an edit menu for the repository currently selected in the shared ConDataCtxtPrefsReps
 * context, which init fetches from the console manager. Each inner action calls one method on that
 * context and then runs the parent's return behaviour. Edits therefore land in the shared context
 * before the user leaves this page. The entries reflect the context state at init time: the open
 * or close label follows isOpen, and the up and down entries depend on canMoveUp and canMoveDown.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.actions.ConActionNotImplemented;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsReps;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.model.internal.NLS;

/**
 * Page for editing the selected repository
 */
public class ConPagePrefsRepEdit extends AConPage {


	/**
	 * Removes a repository
	 */
	class ConActRemoveRep extends ConActionReturnToPreviousPage {

		/**
		 * Removes the selected repository
		 * @see com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		public void run(IConManager a_conManager) {
			// The inner actions read the outer page's context field, so they work only after init
			// has assigned it.
			context.removeRepository();
			super.run(a_conManager);
		}
	}
	
	/**
	 * opens or closes the selected repository
	 */	
	class ConActOnOffRep extends ConActionReturnToPreviousPage {
		/**
		 * opens or closes the selected repository
		 * @see com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		public void run(IConManager a_conManager) {
			context.repositoryOpenClose();
			super.run(a_conManager);
		}
	}
		
	/**
	 * Moves the selected repository up 
	 */	
	class ConActPrefsRepUp extends ConActionReturnToPreviousPage {
		/**
		 * Moves up the selected repository
		 * @see com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		public void run(IConManager a_conManager) {
			context.moveUp();
			super.run(a_conManager);
		}
	}
		
	/**
	 * Moves the selected repository down
	 */	
	class ConActPrefsRepDown extends ConActionReturnToPreviousPage {
		/**
		 * Moves the selected repository down
		 * @see com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		public void run(IConManager a_conManager) {
			context.moveDown();
			super.run(a_conManager);
		}
	}
	
	/**
	 * This page does not create the context; it must already be registered, since init
	 * dereferences it without a null check.
	 */
	ConDataCtxtPrefsReps context;

	public ConPagePrefsRepEdit(IConManager controller) {
		super(controller);
	}

	/** 
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	public void init() {
		context = conManager().getDataContext(ConDataCtxtPrefsReps.class);
		
		setHeaderView(Messages.PagePreference_RepEdit_Header);

		// The list title is the selected repository bound into the message pattern, followed by
		// the options text.
		ConViewListNumbered mainList = new ConViewListNumbered(
				NLS.bind(Messages.PagePreference_RepEdit_Rep, 
						context.selectedRepository()
				) + Messages.General_Options
		);
		
		// Both branches add the same ConActOnOffRep, which toggles through repositoryOpenClose;
		// only the label differs, chosen from the state at init time.
		if(context.isOpen()){
			mainList.addEntry(
					Messages.PagePreference_RepEdit_Close, 
					new ConActOnOffRep()
			);
		}else{
			mainList.addEntry(
					Messages.PagePreference_RepEdit_Open, 
					new ConActOnOffRep()
			);
		}			

		
		mainList.addEntry(
				Messages.PagePreference_RepEdit_Remove, 
				new ConActRemoveRep()
		);
		
		mainList.addEntry(
				Messages.PagePreference_RepEdit_TestConnection, 
				ConActionNotImplemented.INSTANCE
		);

		// Entries that are left out shift the numbering: when canMoveUp is false, Down takes the
		// number Up would have had.
		if(context.canMoveUp()) {
			mainList.addEntry(
					Messages.PagePreference_RepEdit_Up, 
					new ConActPrefsRepUp()
			);
		}
		
		if(context.canMoveDown()) {		
			mainList.addEntry(
					Messages.PagePreference_RepEdit_Down, 
					new ConActPrefsRepDown()
			);
		}
		addView(mainList);
		
		// This is a separate unnumbered list for Back, which uses INSTANCE_PREVIOUS, unlike the
		// inner actions, which use the parent's default constructor.
		ConViewList otherOptions = new ConViewList(null,false);
		
		otherOptions.addEntry(
				com.ibm.cic.common.core.console.Messages.WizardPage_Back, 
				ConCommandKeys.keys_Back, 
				ConActionReturnToPreviousPage.INSTANCE_PREVIOUS
		);	

		addView(otherOptions);
		
		super.init();
	}
}
