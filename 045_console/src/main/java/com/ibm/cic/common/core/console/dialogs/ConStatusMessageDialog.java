/*
 * Opens console message dialogs for an IStatus. The static open methods pick a dialog kind and its
 * actions, build the dialog, and report whether the first action was chosen. The status page is
 * rebuilt on every present: the message if there is one, the status reason, the filtered detail
 * tree when showDetails is set, a "D" entry that flips showDetails, and then the actions. The
 * toggle only flips the flag, and the next present shows the change.
 */
package com.ibm.cic.common.core.console.dialogs;

import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;

import org.eclipse.core.runtime.IStatus;

/**
 * Message dialog that shows a status: its message as the reason, and on request the messages of
 * its children whose severity is in the filter as the details.
 */
public class ConStatusMessageDialog extends ConMessageDialog {

	private final IStatus status;
	private final int filter;
	private boolean showDetails;

	public ConStatusMessageDialog(IConManager parent, String title, String message, IStatus status, int filter,
			boolean showDetails, Kind kind, Action[] actions, int defaultIndex) {
		// A null message becomes empty, so present() can test its length to decide whether to show
		// it.
		super(parent, title, message != null ? message : "", kind, actions, defaultIndex); //$NON-NLS-1$
		this.status = ConViewStatus.fixStatusToDisplay(status);
		this.filter = filter;
		this.showDetails = showDetails;
	}

	private static boolean open(Kind kind, IConManager parent, String title, String message, IStatus status,
			int filter, boolean showDetails) {
		ConStatusMessageDialog dialog = new ConStatusMessageDialog(parent, title, message, status, filter,
				showDetails, kind, getActions(kind), 0);
		// Returns true only when the chosen action is the first one, which is also the default
		// index passed here.
		return dialog.open() == 0;
	}

	/**
	 * Opens a dialog whose kind follows the severity of the status.
	 */
	public static boolean open(IConManager parent, String title, String message, IStatus status, int filter,
			boolean showDetails) {
		Kind kind = Kind.INFORMATION;
		// matches() is true when the severity is any bit of the mask, so a CANCEL status also
		// opens as an error. A status that is none of error, cancel or warning, such as INFO or
		// OK, opens as information.
		if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			kind = Kind.ERROR;
		} else if (status.matches(IStatus.WARNING)) {
			kind = Kind.WARNING;
		}
		return open(kind, parent, title, message, status, filter, showDetails);
	}

	public static boolean openError(IConManager parent, String title, String message, IStatus status) {
		// This default filter shows details of every severity except OK.
		return openError(parent, title, message, status, IStatus.CANCEL | IStatus.ERROR | IStatus.WARNING | IStatus.INFO);
	}

	public static boolean openError(IConManager parent, String title, String message, IStatus status, int filter) {
		return open(Kind.ERROR, parent, title, message, status, filter, false);
	}

	public static boolean openQuestion(IConManager parent, String title, String message, IStatus status, int filter) {
		return open(Kind.QUESTION, parent, title, message, status, filter, false);
	}

	public static boolean openConfirm(IConManager parent, String title, String message, IStatus status, int filter) {
		return open(Kind.CONFIRM, parent, title, message, status, filter, false);
	}

	@Override
	protected MDPage createPage() {
		return new StatusPage(this);
	}

	protected static class StatusPage extends MDPage {

		protected StatusPage(ConStatusMessageDialog dialog) {
			super(dialog);
		}

		@Override
		protected void createContent() {
			// the views are rebuilt on each present, as the details can be shown or hidden
		}

		@Override
		public void present(com.ibm.cic.common.core.utils.OutputFormatter a_output) {
			final ConStatusMessageDialog dialog = (ConStatusMessageDialog) getDialog();
			// Clearing first stops the views of an earlier present from piling up when the page is
			// shown again after the toggle.
			clear();
			if (dialog.getMessage().length() > 0) {
				super.createContent();
			}
			addView(new ConViewText(Messages.ConStatusMessageDialog_reasonLabel + " " + dialog.status.getMessage())); //$NON-NLS-1$
			IStatus[] children = dialog.status.getChildren();
			ConViewList toggle = new ConViewList(null, false);
			// With no children there are no details, so the toggle list is added empty.
			if (children.length > 0) {
				if (dialog.showDetails) {
					addView(new ConViewText(Messages.ConStatusMessageDialog_detailsLabel));
					addDetails(children, dialog.filter, 1);
				}
				toggle.addEntry(dialog.showDetails ? Messages.ConStatusMessageDialog_hideDetails
						: Messages.ConStatusMessageDialog_showDetails, "D", new AConActionEntry<Object>() { //$NON-NLS-1$
					@Override
					public void run(IConManager a_conManager) {
						dialog.showDetails = !dialog.showDetails;
					}
				});
			}
			addView(ConViewText.NEW_LINE);
			addView(toggle);
			addView(createActions());
			super.present(a_output);
		}

		private void addDetails(IStatus[] statuses, int filter, int indent) {
			for (IStatus child : statuses) {
				// a multi-status without a message only groups its children: they stand in its place
				boolean shown = child.matches(filter) && !(child.isMultiStatus() && child.getMessage().length() == 0);
				if (shown) {
					addView(new ConViewText(ConViewStatus.getSeverityLabel(child) + " " + child.getMessage(), indent)); //$NON-NLS-1$
				}
				// Children of a shown status are indented one step deeper, and children of a
				// hidden one keep the current indent. For example, if the root holds an unnamed
				// multi-status with two errors, both errors are listed at indent 1.
				addDetails(child.getChildren(), filter, shown ? indent + 1 : indent);
			}
		}
	}
}
