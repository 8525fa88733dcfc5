/*
 * Shows the disk-insert prompt for ConDiskChangePrompter and records the outcome in the shared
 * ConDiskChangePromptManager. The page displays the prompt message and the current location, which
 * is a user-entered path or else the prompt's default path. It offers three choices: O continues
 * with that location, N enters a new path, and Cancel aborts. Both O and N validate the location
 * through the prompt's validator and store the status in the manager, and promptInsertDisk later
 * returns that status. A cancel stores a cancel status. present rebuilds the contents on each
 * display so the shown location follows any path the user entered.
 */
package com.ibm.cic.common.core.console.shared.pages;

import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.ConActionExit;
import com.ibm.cic.common.core.console.dialogs.ConStatusMessageDialog;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.shared.manager.ConDiskChangePromptManager;
import com.ibm.cic.common.core.console.shared.manager.DiskChangePrompt;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.core.runtime.IStatus;

/*
 * Page to prompt for disk insert
 */
public class ConInsertDiskPage extends AConPage {

	private ConDiskChangePromptManager context;
	
	public ConInsertDiskPage(IConManager controller) {
		super(controller);
	}

	@Override
	public void init() {
		context = conManager().getDataContext(
				ConDiskChangePromptManager.class);

		// Builds the header as "<application>> <insert disk title>".
		StringBuilder sb = new StringBuilder();
		sb.append(context.getApplication()).append("> ") //$NON-NLS-1$
				.append(Messages.ConInsertDiskPage_titleInsertDisk);
		setHeaderView(sb.toString());

		super.init();
	}

	/**
	 * A location set through the N choice takes priority. Before any entry, the prompt's default
	 * path location is shown and validated.
	 */
	private String getLocation() {
		this.context = conManager()
				.getDataContext(ConDiskChangePromptManager.class);
		String location = context.getLocation();
		if (location == null)
			location = context.getPrompt().getPathLocation();
		
		return location;
	}
	
	protected void createContents(ConViewGroup contents) {
		this.context = conManager().getDataContext(ConDiskChangePromptManager.class);
		DiskChangePrompt p = context.getPrompt();
		
		contents.addView(new ConViewText(p.getPromptMessage()));			
		contents.addView(new ConViewText("")); //$NON-NLS-1$
		contents.addView(new ConViewText(NLS.bind(Messages.ConInsertDiskPage_locationInfo,
				getLocation())));
		contents.addView(new ConViewText("")); //$NON-NLS-1$

		ConViewList mainList = new ConViewList(Messages.General_Select);
		mainList.setNewLineAfterList(false);
		// The continue choice is bound to the literal key "O", which is also the suggested input
		// below.
		mainList.addEntry(Messages.ConInsertDiskPage_continueWithDiskAtLocation, "O", //$NON-NLS-1$
				new ConActDiskInserted());
		mainList.addEntry(Messages.ConInsertDiskPage_enterNewLocation, "N", ConPageEnterPath.getEnterPathPageAction( //$NON-NLS-1$
				Messages.ConInsertDiskPage_enterNewLocationBreadCrumb,
				Messages.ConInsertDiskPage_enterNewLocatioForDiskOrAlternativeRepo,
				new ConPageEnterPath.ConActionEnterPath() {
					@Override
					protected IStatus processInput() {
						String input = getInput();
						CicFileLocation location = new CicFileLocation(input); 
						// The entered path is stored and its status recorded even when validation
						// fails, so the next display shows the new path and
						// ConActDiskInserted.shouldExit sees that status.
						IStatus status= context.getPrompt().validator.validateDisk(location);
						context.setLocation(input);
						context.setResultStatus(status);
						return status;
					}
				}, true, IStatus.ERROR | IStatus.WARNING | IStatus.INFO )).setContext(context);
		mainList.addEntry(Messages.General_Dlg_Cancel,
				ConCommonCommandKeys.keys_Cancel[0], new ConActCancel());
		contents.addView(mainList);
		
		// Suggesting "O" makes continuing with the shown location the default choice.
		setSuggestedInput("O");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.core.console.pages.AConPage#present(com.ibm.cic.common
	 * .core.utils.OutputFormatter)
	 */
	@Override
	public void present(OutputFormatter a_output) {
		// Rebuilding on each present lets the location line reflect a path entered through the N
		// choice.
		clear();
		createContents(this);
		super.present(a_output);
	}

	class ConActDiskInserted extends ConActionExit {
		
		/*
		 * 
		 * If validation fails or is error, don't close this page.
		 */
		@Override
		public boolean shouldExit() {
			if (!context.getResultStatus().isOK()
					&& !context.getResultStatus().matches(IStatus.CANCEL) )
				return false;
			 
			return true;
		}
		
		/*
		 *  Validate the current disk location.
		 */
		@Override
		public void run(IConManager manager) {
			// Trims the location before validating, so stray spaces in an entered path do not
			// break the check.
			String path = ConInsertDiskPage.this.getLocation().trim();
			CicFileLocation location = new CicFileLocation(path);
			IStatus status= context.getPrompt().validator.validateDisk(location);
			context.setResultStatus(status);

			int filter = IStatus.ERROR | IStatus.WARNING | IStatus.INFO ;
			// A dialog is opened only for error, warning or info statuses. An OK status produces
			// no dialog.
			if (status.matches(filter)) {
				ConStatusMessageDialog.open(manager,
						Messages.ConInsertDiskPage_titleInsertDisk, null,
						status, filter, false);
			}
 
		}
	}

	class ConActCancel extends ConActionExit {
		/**
		 * @see com.ibm.cic.common.core.console.actions.ConActionExit#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		@Override
		public void run(IConManager a_conManager) {
			// Records a cancel status so that promptInsertDisk returns it rather than the console
			// run status.
			IStatus status = Statuses.CANCEL.get(203, "", new Object[0]);  //$NON-NLS-1$
			context.setResultStatus(status);
			super.run(a_conManager);
		}
	}
}
