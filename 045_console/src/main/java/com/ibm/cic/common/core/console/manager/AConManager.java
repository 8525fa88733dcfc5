/*
 * Runs a console session as a stack of pages whose top page is the current one. Each turn prints
 * any pending message, initializes and presents the top page, displays the output, reads a line
 * and runs the action the page gives for it. Pages push with addPage and pop with the returnTo
 * methods. The session ends when the stack empties, the display fails, input runs out, or an exit
 * action asks for it. In every case the pages left are disposed from the top down, and the data
 * context is disposed.
 */
package com.ibm.cic.common.core.console.manager;

import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.actions.IConActionExit;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.AConPageWizard;
import com.ibm.cic.common.core.console.pages.ConPageUnexpectedException;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Base console manager. Each turn it shows the top page, reads one answer and runs the action the
 * page picks for it; an answer no view knows is reported and the page is asked again.
 */
public abstract class AConManager implements IConManager {

	private final IConIO m_conIO;
	private final String m_applicationName;
	private final List<AConPage> m_pages = new ArrayList<AConPage>();
	private IConDataCtxt m_dataContext;
	private String m_message;

	/**
	 * @param a_conIO the IO to use; null uses the standard streams
	 */
	public AConManager(IConIO a_conIO, String a_applicationName) {
		m_conIO = a_conIO != null ? a_conIO : new ConIOSimple();
		m_applicationName = a_applicationName;
	}

	/**
	 * @return the first page of the session
	 */
	protected abstract AConPage getWelcomePage();

	public IStatus run() {
		AConPage welcome = getWelcomePage();
		if (welcome != null) {
			addPage(welcome);
		}
		try {
			while (!m_pages.isEmpty()) {
				AConPage page = getCurrentPage();
				OutputFormatter output = new OutputFormatter();
				// The message left by an invalid entry is shown once, above the next page, and
				// then cleared.
				if (m_message != null) {
					output.appendTnl(m_message);
					m_message = null;
				}
				try {
					page.initialize();
					// initialize() may push or pop pages, and the loop then starts over with the
					// new top page instead of presenting this one.
					if (page != getCurrentPage()) {
						continue;
					}
					page.present(output);
				} catch (RuntimeException e) {
					// A runtime error pushes a page that shows it, and the next turn presents that
					// page.
					showException(page, e);
					continue;
				}
				IStatus status = m_conIO.display(this, output);
				if (!status.isOK()) {
					return status;
				}
				String input = m_conIO.readInput(this, page.getSuggestedInput());
				// Null means no line could be read, and the IO status is returned. ConIOSimple
				// sets that status to an error in this case.
				if (input == null) {
					return m_conIO.getStatus();
				}
				IConAction action = page.getAction(m_conIO);
				// When no action matches the answer, the same page stays on top and is asked again
				// after the invalid-entry message.
				if (action == null) {
					m_message = NLS.bind(Messages.AConManager_InvalidEntry, input);
					continue;
				}
				try {
					action.run(this);
				} catch (RuntimeException e) {
					showException(page, e);
					continue;
				}
				if (shouldExit(action)) {
					break;
				}
			}
			return m_conIO.getStatus();
		} finally {
			while (!m_pages.isEmpty()) {
				m_pages.remove(m_pages.size() - 1).dispose();
			}
			setDataContext(null);
		}
	}

	private void showException(AConPage a_page, RuntimeException a_exception) {
		// If the error page itself fails, the exception is rethrown instead of stacking error
		// pages without end. The finally block of run() still disposes the pages.
		if (a_page instanceof ConPageUnexpectedException) {
			throw a_exception;
		}
		addPage(new ConPageUnexpectedException(this, a_exception));
	}

	/**
	 * @return true if the session ends after the given action
	 */
	protected boolean shouldExit(IConAction action) {
		return action instanceof IConActionExit && ((IConActionExit) action).shouldExit();
	}

	public void addPage(AConPage a_page) {
		m_pages.add(a_page);
	}

	public void returnToPreviousPage(int a_nrOfPages) {
		for (int i = 0; i < a_nrOfPages && !m_pages.isEmpty(); i++) {
			m_pages.remove(m_pages.size() - 1).dispose();
		}
	}

	public void returnToPageNr(int a_pageNr) {
		// Keeps the first a_pageNr pages: with five pages, returnToPageNr(2) removes three and
		// leaves pages 0 and 1. A negative number counts as zero, which clears the stack and ends
		// the session.
		returnToPreviousPage(m_pages.size() - Math.max(a_pageNr, 0));
	}

	public void returnToWizardPage() {
		// Stops at the topmost wizard page, which stays current. With no wizard page, the whole
		// stack is removed.
		while (!m_pages.isEmpty() && !(getCurrentPage() instanceof AConPageWizard)) {
			m_pages.remove(m_pages.size() - 1).dispose();
		}
	}

	public AConPageWizard getWizardPage() {
		for (int i = m_pages.size() - 1; i >= 0; i--) {
			if (m_pages.get(i) instanceof AConPageWizard) {
				return (AConPageWizard) m_pages.get(i);
			}
		}
		return null;
	}

	public AConPage getCurrentPage() {
		return m_pages.isEmpty() ? null : m_pages.get(m_pages.size() - 1);
	}

	public AConPage getPreviousPage() {
		return m_pages.size() < 2 ? null : m_pages.get(m_pages.size() - 2);
	}

	public <T extends IConDataCtxt> T getDataContext(Class<T> a_class) {
		return m_dataContext != null ? m_dataContext.getAdapter(a_class) : null;
	}

	public void setDataContext(IConDataCtxt a_context) {
		// The old context is disposed only when a different object replaces it, so setting the
		// same context again keeps it alive.
		if (m_dataContext != null && m_dataContext != a_context) {
			m_dataContext.dispose();
		}
		m_dataContext = a_context;
	}

	public IConIO getConIO() {
		return m_conIO;
	}

	public void setIOStatus(IStatus a_status) {
		m_conIO.setStatus(a_status);
	}

	public String getApplicationName() {
		return m_applicationName;
	}
}
