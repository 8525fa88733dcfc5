/*
 * Builds a page that shows one status, limited to a mask of severities, followed by a single OK
 * entry that returns to the previous page. The getStatusPage factories create the page and set its
 * status, header and mask. The setters have to be called before init, because init reads the
 * fields once to build the views. init adds the header, the status view and the options list, sets
 * the suggested input, and then calls the base init.
 */
package com.ibm.cic.common.core.console.pages;

import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewStatus;

import org.eclipse.core.runtime.IStatus;

/**
 * Page that shows a status and offers OK to return to the previous page.
 */
public class ConPageStatus extends AConPage {

	private IStatus m_status;
	private String m_header;
	/**
	 * Mask of the IStatus severities shown.
	 */
	private int m_severityFilter = IStatus.CANCEL | IStatus.ERROR | IStatus.WARNING;
	private boolean m_displayOkStatus = false;

	public ConPageStatus(IConManager a_conManager) {
		super(a_conManager);
	}

	public static ConPageStatus getStatusPage(IConManager a_conManager, IStatus status, int filter) {
		// Passes a null header, so init adds no header view.
		return getStatusPage(a_conManager, null, status, filter);
	}

	/**
	 * The filter replaces the default mask of cancel, error and warning. Display of an OK status
	 * stays off unless setDisplayOkStatus is called before init.
	 */
	public static ConPageStatus getStatusPage(IConManager a_conManager, String header, IStatus status, int filter) {
		ConPageStatus statusPage = new ConPageStatus(a_conManager);
		statusPage.setStatus(status);
		statusPage.setHeader(header);
		statusPage.setSeverityFilter(filter);
		return statusPage;
	}

	@Override
	public void init() {
		if (m_header != null) {
			setHeaderView(m_header);
		}
		// A local copy, so adding the info bit for an OK status leaves the configured mask
		// unchanged.
		int filter = m_severityFilter;
		if (m_displayOkStatus && m_status != null && m_status.isOK()) {
			// OK has no severity bit, so an OK status is shown under the info bit
			m_status = new org.eclipse.core.runtime.Status(IStatus.INFO, m_status.getPlugin(), m_status.getCode(), m_status.getMessage(), null);
			// An OK status is now shown as info, so the info bit has to be in the mask that is
			// passed to the view.
			filter |= IStatus.INFO;
		}
		addView(new ConViewStatus(null, true, m_status, filter));
		ConViewList options = new ConViewList(null, false);
		options.addEntry(Messages.General_Dlg_Ok, ConCommonCommandKeys.keys_OK, ConActionReturnToPreviousPage.INSTANCE_PREVIOUS);
		addView(options);
		// A suggestion set by the caller before init is kept; otherwise the first OK key is
		// suggested.
		if (!isSuggestedInputSet()) {
			setSuggestedInput(ConCommonCommandKeys.keys_OK[0]);
		}
		// Runs last, after this page's views have been added.
		super.init();
	}

	/**
	 * After init shows an OK status, this returns the info copy made there, not the status that
	 * was set.
	 */
	public IStatus getStatus() {
		return m_status;
	}

	public void setStatus(IStatus a_status) {
		m_status = a_status;
	}

	public void setHeader(String a_header) {
		m_header = a_header;
	}

	public void setSeverityFilter(int a_filter) {
		m_severityFilter = a_filter;
	}

	public void setDisplayOkStatus(boolean a_displayOkStatus) {
		m_displayOkStatus = a_displayOkStatus;
	}
}
