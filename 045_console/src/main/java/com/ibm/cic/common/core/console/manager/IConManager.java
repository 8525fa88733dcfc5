package com.ibm.cic.common.core.console.manager;

import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.AConPageWizard;

import org.eclipse.core.runtime.IStatus;

/**
 * Runs a console session: keeps the stack of pages, the data context and the IO.
 */
public interface IConManager {

	/**
	 * Shows pages and runs the actions the user picks until an action exits or no page is left.
	 * @return the status the session ended with
	 */
	public IStatus run();

	/**
	 * Puts a page on top of the stack; it is shown next.
	 */
	public void addPage(AConPage a_page);

	/**
	 * Drops the given number of pages from the top of the stack.
	 */
	public void returnToPreviousPage(int a_nrOfPages);

	/**
	 * Drops pages until the stack holds the given number of pages (1 is the first page).
	 */
	public void returnToPageNr(int a_pageNr);

	/**
	 * Drops the pages above the nearest wizard page.
	 */
	public void returnToWizardPage();

	/**
	 * @return the nearest wizard page on the stack, or null
	 */
	public AConPageWizard getWizardPage();

	public AConPage getCurrentPage();

	/**
	 * @return the page below the current one, or null
	 */
	public AConPage getPreviousPage();

	public <T extends IConDataCtxt> T getDataContext(Class<T> a_class);

	/**
	 * Replaces the data context; the one replaced is disposed.
	 */
	public void setDataContext(IConDataCtxt a_context);

	public IConIO getConIO();

	/**
	 * Sets the status of the IO; a status that is not OK ends the session with it.
	 */
	public void setIOStatus(IStatus a_status);

	public String getApplicationName();
}
