/*
 * Console dialog that shows the application data location, lets the user type a new path that is
 * checked before it is shown, and closes with OK or Cancel. The dialog creates a DLPage, which
 * lays out a status view, the message and label texts, the current location, an options list whose
 * "M" entry opens an enter-path page, and an OK/Cancel list. Each typed path goes through
 * verifyLocation, which writes into the page's status and location views, so createContent must
 * have built those views first. Choosing OK or Cancel stores that entry's index as the dialog's
 * return code.
 */
package com.ibm.cic.agent.internal.console.dialogs;

import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionExit;
import com.ibm.cic.common.core.console.dialogs.AConDialog;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.StatusUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConDataLocationDialog extends AConDialog {

	public ConDataLocationDialog() {
		super(null, Messages.DataLocationDialog_Title);
	}

	@Override
	protected AConDialogPage createPage() {
		return new DLPage(this);
	}
	
	private ActionEntry createActionEntry() {
		return new ActionEntry();
	}
	
	protected static class DLPage extends AConDialogPage {

		private ConViewText locationText;
		private ConViewStatus m_status;

		public DLPage(ConDataLocationDialog dialog) {
			super(dialog);
		}

		protected void createContent() {
			m_status = new ConViewStatus();
			addView(m_status);
			addView(new ConViewText(Messages.DataLocationDialog_Message));
			addView(ConViewText.NEW_LINE);
			addView(new ConViewText(Messages.DataLocationDialog_Label));
			// Starts with the configured data location and is overwritten only by a path that
			// verifyLocation accepts.
			locationText = new ConViewText(CicCommonSettings.getApplicationDataLocation(), 4);
			addView(locationText);
			addView(ConViewText.NEW_LINE);
			final ConViewList changeLocation = new ConViewList(com.ibm.cic.agent.internal.console.Messages.General_Options, true);
			changeLocation.addEntry(com.ibm.cic.agent.internal.console.Messages.ConDataLocationDialog_changeDataLocation, "M", //$NON-NLS-1$
					(AConActionEntry) ConPageEnterPath.getEnterPathPageAction(
							com.ibm.cic.agent.internal.console.Messages.ConDataLocationDialog_enterDataLocationHeader, 
							com.ibm.cic.agent.internal.console.Messages.ConDataLocationDialog_enterDataLocationText, 
							new ConPageEnterPath.ConActionEnterPath() {

								@Override
								protected IStatus processInput() {
									// The typed path is checked here, and the returned status is
									// what the enter-path page gets back.
									return verifyLocation(getInput());
								}})
					);
			addView(changeLocation);
		}

		protected ConViewList createActions() {
			ConViewList listView = new ConViewList(null, false);

			// Both buttons are the same ActionEntry class, so the return code tells them apart
			// only by each entry's index in this list.
			ActionEntry ok, cancel;
			ConDataLocationDialog dialog = (ConDataLocationDialog) getDialog();
			ok = dialog.createActionEntry();
			cancel = dialog.createActionEntry();

			listView.addEntry(com.ibm.cic.common.core.console.Messages.General_Dlg_Ok, ConCommonCommandKeys.keys_OK, ok);
			listView.addEntry(com.ibm.cic.common.core.console.Messages.General_Dlg_Cancel, ConCommonCommandKeys.keys_Cancel, cancel);
			listView.setNewLineAfterList(true);

			// The first OK key is offered as the default input.
			setSuggestedInput(ConCommonCommandKeys.keys_OK[0]);
			return listView;
		}

		/**
		 * Builds "shell title> dialog title", e.g. "A" and "B" give "A> B".
		 */
		protected String createHeader() {
			StringBuilder sb = new StringBuilder();
			sb.append( Messages.DataLocationDialog_ShellTitle);
			sb.append( ">");
			sb.append( " ");
			sb.append( Messages.DataLocationDialog_Title);
			return sb.toString();
		}
		
		/**
		 * A warning or other non-error result is shown in the status view and the text is updated,
		 * but the caller still gets OK. Errors and cancels are returned unchanged, leaving both
		 * views as they were.
		 */
		final IStatus verifyLocation(String dataLocation) {
			IStatus status = SharedUIUtils.verifyDataLocation(dataLocation);
			if(!StatusUtil.isErrorOrCancel(status)) {
				m_status.setStatus(status);
				locationText.setText(dataLocation);
				status = Status.OK_STATUS;
			}
			return status;
		}
	}
	
	private class ActionEntry extends ConActionExit {
		@Override
		public void run(IConManager manager) {
			ConDataLocationDialog.this.setReturnCode(getEntryIndex());
		}
	}		
}
