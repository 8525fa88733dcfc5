/*
 * Shows an Eclipse status below a heading: its severity label and message, plus a "V." details
 * option when the status is not OK and the shared UI helper says details should be offered. Typing
 * V returns an action that opens a status dialog for that status, titled to match its severity.
 * The severity filter is a bit mask checked through IStatus.matches, so the status prints only
 * when its severity is in the mask. An OK status has severity zero and never matches.
 */
package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.dialogs.ConStatusMessageDialog;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConViewStatus extends ConViewText {

	IStatus m_status;
	/**
	 * Bit mask of IStatus severities: the header-only constructor shows errors only, while the
	 * status and no-argument constructors show cancel, error and warning.
	 */
	int m_severityFilter = 0;

	public ConViewStatus(String a_header) {
		this(a_header, true, null, IStatus.ERROR);
	}

	public ConViewStatus(String a_header, boolean a_addNewLine, IStatus a_status, int a_severityFilter) {
		super(a_header, a_addNewLine);
		m_status = a_status;
		m_severityFilter = a_severityFilter;
	}

	public ConViewStatus(IStatus a_status) {
		this(null, true, a_status, IStatus.CANCEL | IStatus.ERROR | IStatus.WARNING);
	}

	public ConViewStatus() {
		// Starts with the OK status, which no mask matches, so only the heading text prints until
		// setStatus supplies another status.
		this(null, true, Status.OK_STATUS, IStatus.CANCEL | IStatus.ERROR | IStatus.WARNING);
	}

	@Override
	public void present(OutputFormatter output) {
		super.present(output);
		if (m_status != null && m_status.matches(m_severityFilter)) {
			// The status is normalized through StatusUtil before printing and before the details
			// check; getAction does the same, so the dialog shows what was printed.
			IStatus displayStatus = fixStatusToDisplay(m_status);
			formatOutput(output, displayStatus, true);
			output.nl(getTrailingNewLineNr());
			boolean isErorr = !displayStatus.isOK();
			if (isErorr && CommonSharedUIUtils.shouldShowViewDetails(displayStatus)) {
				// Prints the V option that getAction answers to.
				output.appendNT(String.format("%6s. ", "V"));
				output.appendTnl(Messages.ConViewStatus_ViewDetais);
				output.nl(getTrailingNewLineNr());
			}
		}
	}

	public static IStatus fixStatusToDisplay(IStatus status) {
		return StatusUtil.fixMultiStatusNoMsgProblem(status);
	}

	public void setStatus(IStatus a_status) {
		m_status = a_status;
	}

	public IStatus getStatus() {
		return m_status;
	}

	public static String getSeverityLabel(IStatus a_status) {
		switch (a_status.getSeverity()) {
		case IStatus.OK:
			return Messages.General_Ok.trim();
		case IStatus.WARNING:
			return Messages.General_Warning.trim();
		case IStatus.ERROR:
			return Messages.General_Error.trim();
		case IStatus.CANCEL:
			return Messages.General_Cancel;

		case IStatus.INFO:
			return Messages.General_Info.trim();
		}
		// Any severity outside the five constants gives an empty label.
		return "";

	}

	private String getSeverityDialogTitle(IStatus a_status) {
		switch (a_status.getSeverity()) {
		case IStatus.OK:
			return com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_OK;
		case IStatus.WARNING:
			return com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Warning;
		case IStatus.ERROR:
			return com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error;
		case IStatus.CANCEL:
			return com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Cancel;
		case IStatus.INFO:
			return com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Info;
		}
		return "";

	}

	private void formatStatusKind(OutputFormatter output, IStatus a_status) {
		output.appendT(getSeverityLabel(a_status));
		output.addSpace(1);
	}

	@Override
	public IConAction getAction(IConIO a_input) {
		String input = a_input.getString();
		// Matched case-insensitively; the title and status are captured now, so later setStatus
		// calls don't change an action already returned.
		if (input.equalsIgnoreCase("V")) {
			final IStatus displayStatus = fixStatusToDisplay(m_status);
			final String title = getSeverityDialogTitle(displayStatus);
			return new AConActionEntry() {
				@Override
				public void run(IConManager conManager) {
					ConStatusMessageDialog.open(conManager, title, null, displayStatus, IStatus.CANCEL | IStatus.ERROR | IStatus.INFO | IStatus.WARNING, true);
				}
			};
		}

		return null;
	}

	private void formatOutput(OutputFormatter output, IStatus a_status, boolean includeKind) {
		if (includeKind) {
			formatStatusKind(output, a_status);
		}
		// Combine the anchors into the message text.
		String msg = StatusUtil.combineAnchors(a_status.getMessage());

		// With the kind label the message goes on through appendNTnl after the label; without it,
		// appendTnl prints it. String.valueOf turns a null message into the text "null" instead of
		// throwing.
		if (includeKind) {
			output.appendNTnl(String.valueOf(msg));
		} else {
			output.appendTnl(String.valueOf(msg));
		}
	}

}
