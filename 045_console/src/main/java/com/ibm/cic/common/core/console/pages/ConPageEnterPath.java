package com.ibm.cic.common.core.console.pages;

import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;

import org.eclipse.core.runtime.IStatus;

/**
 * Page that asks for one line of text (a path, a host, ...) and hands it to a
 * {@link ConActionEnterPath}. An empty answer returns to the previous page. An error keeps the
 * page open with the error shown, so the user can enter again.
 */
public class ConPageEnterPath extends AConPromptPage {

	/**
	 * Processes the text entered on a {@link ConPageEnterPath}.
	 */
	public static abstract class ConActionEnterPath extends AConActionEntry<Object> {

		private ConPageEnterPath m_page;
		private String m_input = ""; //$NON-NLS-1$

		/**
		 * Validates and uses the text from {@link #getInput()}.
		 */
		protected abstract IStatus processInput();

		public String getInput() {
			return m_input;
		}

		void setInput(ConPageEnterPath a_page, String a_input) {
			m_page = a_page;
			m_input = a_input;
		}

		@Override
		public void run(IConManager manager) {
			if (getInput().length() == 0 && !m_page.m_acceptEmptyInput) {
				manager.returnToPreviousPage(1);
				return;
			}
			IStatus status = processInput();
			if (remainOnThisPage(manager, status)) {
				return;
			}
			manager.returnToPreviousPage(1);
			ConPageEnterPath page = m_page;
			if (page.m_showStatus && status != null
					&& (status.matches(page.m_severityFilter) || (page.m_displayOkStatus && status.isOK()))) {
				manager.addPage(ConPageInputStatus.getStatusPage(manager, page.m_header, status, page.m_severityFilter,
						page.m_displayOkStatus));
			}
		}

		/**
		 * An error keeps the page open with the error shown, so the user can enter again.
		 * @return true if the page stays open
		 */
		protected boolean remainOnThisPage(IConManager manager, IStatus a_status) {
			if (a_status != null && a_status.matches(IStatus.ERROR)) {
				m_page.m_status = a_status;
				return true;
			}
			m_page.m_status = null;
			return false;
		}
	}

	private final String m_text;
	private final ConActionEnterPath m_action;
	private final boolean m_showStatus;
	private final boolean m_acceptEmptyInput;
	private final int m_severityFilter;
	private final boolean m_displayOkStatus;
	private final String m_header;
	/**
	 * The status shown above the prompt, or null.
	 */
	private IStatus m_status;

	/**
	 * @param a_showStatus after an accepted entry, show the status of processing it on a status page
	 * @param a_acceptEmptyInput hand an empty entry to the action instead of returning
	 * @param a_severityFilter the severities of the statuses shown on the status page
	 * @param a_displayOkStatus show an OK status on the status page too
	 */
	public ConPageEnterPath(IConManager a_manager, String a_header, String a_text, ConActionEnterPath a_action,
			boolean a_showStatus, boolean a_acceptEmptyInput, int a_severityFilter, boolean a_displayOkStatus) {
		super(a_manager);
		m_text = a_text;
		m_action = a_action;
		m_showStatus = a_showStatus;
		m_acceptEmptyInput = a_acceptEmptyInput;
		m_severityFilter = a_severityFilter;
		m_displayOkStatus = a_displayOkStatus;
		m_header = a_header;
	}

	public static ConActionAddPage getEnterPathPageAction(String a_header, String a_text, ConActionEnterPath a_action) {
		return getEnterPathPageAction(a_header, a_text, a_action, false, false, IStatus.ERROR, false);
	}

	public static ConActionAddPage getEnterPathPageAction(String a_header, String a_text, ConActionEnterPath a_action,
			boolean a_showStatus) {
		return getEnterPathPageAction(a_header, a_text, a_action, a_showStatus, false, IStatus.ERROR, false);
	}

	public static ConActionAddPage getEnterPathPageAction(String a_header, String a_text, ConActionEnterPath a_action,
			boolean a_showStatus, boolean a_acceptEmptyInput) {
		return getEnterPathPageAction(a_header, a_text, a_action, a_showStatus, a_acceptEmptyInput, IStatus.ERROR, false);
	}

	public static ConActionAddPage getEnterPathPageAction(String a_header, String a_text, ConActionEnterPath a_action,
			boolean a_showStatus, int a_severityFilter) {
		return getEnterPathPageAction(a_header, a_text, a_action, a_showStatus, false, a_severityFilter, false);
	}

	public static ConActionAddPage getEnterPathPageAction(String a_header, String a_text, ConActionEnterPath a_action,
			boolean a_showStatus, int a_severityFilter, boolean a_displayOkStatus) {
		return getEnterPathPageAction(a_header, a_text, a_action, a_showStatus, false, a_severityFilter, a_displayOkStatus);
	}

	private static ConActionAddPage getEnterPathPageAction(final String a_header, final String a_text,
			final ConActionEnterPath a_action, final boolean a_showStatus, final boolean a_acceptEmptyInput,
			final int a_severityFilter, final boolean a_displayOkStatus) {
		return new ConActionAddPage() {
			@Override
			protected AConPage createNewPage(IConManager a_manager) {
				return new ConPageEnterPath(a_manager, a_header, a_text, a_action, a_showStatus, a_acceptEmptyInput,
						a_severityFilter, a_displayOkStatus);
			}
		};
	}

	@Override
	public void init() {
		// set here, so the header chains onto the page this one was opened from
		if (m_header != null && m_header.length() > 0) {
			setHeaderView(m_header);
		}
		super.init();
	}

	@Override
	protected void createContents(ConViewGroup a_parent) {
		if (m_status != null) {
			// plain text, so that no answer is taken as a key of the status
			a_parent.addView(new ConViewText(ConViewStatus.getSeverityLabel(m_status) + " " + m_status.getMessage())); //$NON-NLS-1$
		}
		a_parent.addView(new ConViewText(m_text));
	}

	@Override
	protected IConAction getPromptAction(String a_promptInput) {
		m_action.setInput(this, a_promptInput);
		return m_action;
	}
}
