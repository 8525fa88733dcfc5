/*
 * Shows one child page at a time, followed by a footer of navigation entries that is rebuilt on
 * every presentation. Child pages are this group's views. m_currentPageIndex points at the page
 * being shown, and m_previousPageIndexes is a stack of the indexes shown before it, so Back
 * returns along the path actually taken. flipToNext moves to the next page whose skipPage is false
 * once the current page is complete, and flipToPrevious pops the stack. init must run before
 * presenting, because it shows the first page and creates the navigation list that presentFooter
 * fills.
 */
package com.ibm.cic.common.core.console.pages;

import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewFooter;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewHeader;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.IConView;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows to traverse wizard pages in either direction.
 */
public abstract class AConPageWizard extends AConPage {
	/**
	 * The last element is the most recent page: with page 1 skipped, Next from 0 pushes 0 and
	 * lands on 2, and Back pops 0 and returns to 0.
	 */
	private final List<Integer> m_previousPageIndexes = new ArrayList<Integer>();
	/**
	 * This stays -1 until the first flip in init, and getCurrentPage gives null while it is out of
	 * range.
	 */
	private int m_currentPageIndex = -1;
	ConViewList m_navigationListView;
	private String m_finishButtonName;
	/**
	 * These keys must be set before any presentation in which canFinish holds, because the first
	 * key is read as the suggested input.
	 */
	private String[] m_finishButtonKeys;

	ConActPageWizardPrevious actionFlipToPrevious = new ConActPageWizardPrevious();

	class ConActPageWizardPrevious extends AConActionEntry {
		@Override
		public void run(IConManager a_conManager) {
			flipToPrevious();
			super.run(a_conManager);
		}
	}

	ConActPageWizardNext actionFlipToNext = new ConActPageWizardNext();

	class ConActPageWizardNext extends AConActionEntry {
		@Override
		public void run(IConManager a_conManager) {
			flipToNext();
			super.run(a_conManager);
		}
	}

	protected abstract AConActionEntry getFinishAction();

	protected abstract AConActionEntry getCancelAction();

	public AConPageWizard(IConManager manager) {
		super(manager);
	}

	/**
	 * @return true if page is complete and the user can click finish
	 */
	protected boolean canFinish() {
		// Finish needs the last view to be the current one, not only the last page that is not
		// skipped.
		if (getCurrentPage().isPageComplete() && m_currentPageIndex == size() - 1) {
			return true;
		}
		return false;
	}

	protected void addPage(AConPage a_page) {
		// do not want wizard pages to have footers
		a_page.setFooterView(null);
		addView(a_page);
	}

	protected void setFinishButtonKeyName(String[] keys, String a_finishButtonName) {
		m_finishButtonKeys = keys;
		m_finishButtonName = a_finishButtonName;
	}

	protected String getFinishButtonName() {
		return m_finishButtonName;
	}

	@Override
	public void init() {
		// With no current page yet, canFlipToNext accepts any valid index, so this shows the first
		// page that is not skipped; the index stays -1 if no such page has been added.
		flipToNext();
		ConViewGroup footer = new ConViewGroup();
		this.m_navigationListView = new ConViewList(null, false);
		footer.addView(this.m_navigationListView);
		footer.addView(new ConViewFooter());
		setFooterView(footer);
		super.init();
	}

	/**
	 * @return the index of the next page after the current one that is not skipped, or -1
	 */
	private int getNextValidPageIndex() {
		for (int i = m_currentPageIndex + 1; i < size(); i++) {
			IConView v = get(i);
			if (v instanceof AConPage) {
				AConPage page = (AConPage) v;
				if (!page.skipPage()) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Presents the current page followed by the navigation footer.
	 */
	@Override
	public void present(OutputFormatter a_output) {
		// This is cleared first so that the current page's own suggestion wins. presentFooter
		// fills it only while it is still empty, falling back to the Next key, then the finish
		// key, then the Cancel key.
		setSuggestedInput(null);
		a_output.nl();
		AConPage currentPage = getCurrentPage();

		if (currentPage != null) {
			currentPage.setSuggestedInput(null);
			currentPage.present(a_output);
			if (currentPage.isSuggestedInputSet()) {
				this.setSuggestedInput(currentPage.getSuggestedInput());
			}
			presentFooter(currentPage, a_output);
		}
	}

	protected AConPage getCurrentPage() {
		int size = size();
		if (size > 0 && m_currentPageIndex >= 0 && m_currentPageIndex < size) {
			IConView v = get(m_currentPageIndex);
			if (v instanceof AConPage) {
				AConPage page = (AConPage) v;
				return page;
			}
		}
		return null;
	}

	AConPage getPreviousPage() {
		if (canFlipToPrevious()) {
			IConView v = get(m_previousPageIndexes.get(m_previousPageIndexes.size() - 1).intValue());
			if (v instanceof AConPage) {
				return (AConPage) v;
			}
		}
		return null;
	}

	private boolean canFlipToPrevious() {
		return !m_previousPageIndexes.isEmpty();
	}

	private void flipToPrevious() {
		if (canFlipToPrevious()) {
			getCurrentPage().setVisible(false);
			m_currentPageIndex = m_previousPageIndexes.get(m_previousPageIndexes.size() - 1).intValue();
			m_previousPageIndexes.remove(m_previousPageIndexes.size() - 1);
			getCurrentPage().setVisible(true);
		}
	}

	private boolean canFlipToNext(int a_nextValidPageIndex) {
		if (a_nextValidPageIndex >= 0) {
			// either there are no pages yet or our current page is complete
			AConPage currentPage = getCurrentPage();
			if (currentPage != null) {
				return currentPage.isPageComplete();
			}
			return true;
		}
		return false;
	}

	public void flipToNext() {
		int nextValidPageIndex = getNextValidPageIndex();
		if (canFlipToNext(nextValidPageIndex)) {
			// The first flip from -1 pushes nothing, so Back is not offered on the first page.
			if (m_currentPageIndex >= 0) {
				getCurrentPage().setVisible(false);
				m_previousPageIndexes.add(Integer.valueOf(m_currentPageIndex));
			}
			m_currentPageIndex = nextValidPageIndex;
			// Each arrival on a page calls its initialize again.
			getCurrentPage().initialize();
			getCurrentPage().setVisible(true);
		}
	}

	/**
	 * Replaces the current page with the next one. The manager returns to this wizard, the current
	 * view is removed, and the index found before removal is lowered by one: with current 1 and
	 * next 2, the page that was at 2 is now current at 1. The previous-index stack is left as it
	 * was.
	 */
	public void setCurrentPageToNextPage() {
		conManager().returnToWizardPage();

		int nextValidPageIndex = getNextValidPageIndex();
		// These checks run only when assertions are enabled.
		assert (canFlipToNext(nextValidPageIndex));
		assert (m_currentPageIndex >= 0);

		AConPage currentPage = getCurrentPage();
		currentPage.setVisible(false);
		removeView(currentPage);

		nextValidPageIndex--;
		m_currentPageIndex = nextValidPageIndex;
		currentPage = getCurrentPage();

		currentPage.initialize();
		currentPage.setVisible(true);
	}

	private void presentFooter(AConPage currentPage, OutputFormatter a_output) {
		if (getFooterView() != null) {
			m_navigationListView.clearList();

			if (canFlipToPrevious()) {
				m_navigationListView.addEntry(Messages.WizardPage_Back, ConCommonCommandKeys.keys_Back,
						this.actionFlipToPrevious);
			}
			// Next appears when the page reports more of its own or when a flip is allowed, while
			// Cancel below is always added.
			if (currentPage.hasNext() || canFlipToNext(getNextValidPageIndex())) {
				if (!isSuggestedInputSet()) {
					this.setSuggestedInput(ConCommonCommandKeys.keys_Next[0]);
				}
				m_navigationListView.addEntry(Messages.WizardPage_Next, ConCommonCommandKeys.keys_Next,
						getFlipToNextAction());
			}
			if (canFinish()) {
				if (!isSuggestedInputSet()) {
					this.setSuggestedInput(m_finishButtonKeys[0]);
				}
				m_navigationListView.addEntry(m_finishButtonName, m_finishButtonKeys, this.getFinishAction());
			}
			m_navigationListView.addEntry(Messages.WizardPage_Cancel, ConCommonCommandKeys.keys_Cancel,
					getCancelAction());
			if (!isSuggestedInputSet()) {
				this.setSuggestedInput(ConCommonCommandKeys.keys_Cancel[0]);
			}

			getFooterView().present(a_output);
		}
	}

	@Override
	public IConAction getAction(IConIO a_input) {
		IConAction return_value = null;
		// The footer is asked first, so navigation keys win over the same keys on the current
		// page.
		if (getFooterView() != null) {
			return_value = getFooterView().getAction(a_input);
		}
		if (return_value == null) {
			AConPage currentPage = getCurrentPage();
			if (currentPage != null) {
				return_value = currentPage.getAction(a_input);
			}
		}
		return return_value;
	}

	/**
	 * <p>This should only occur at the beginning of the page's lifecycle. This allows the page to initialize
	 * its specific contents, such as adding views based on configurations, etc. Page specific information
	 * gathered in this step should not be needed to allow preceding pages to function properly.</p>
	 * <p>This processing will occur the first time this page is rendered.</p> 
	 */
	@Override
	public void initialize() {
		// m_initialized comes from the superclass and makes this run once; init runs before
		// getCurrentPage because init picks the current page.
		if (!m_initialized) {
			init();
			m_initialized = true;
			if (getHeaderView() != null) {
				getHeaderView().initialize();
			}
			AConPage cp = getCurrentPage();
			if (cp != null) {
				cp.initialize();
			}
			if (getFooterView() != null) {
				getFooterView().initialize();
			}
		}
	}

	private String getHeaderText(AConPage page) {
		String return_value = null;
		if (page != null) {
			IConView header = page.getHeaderView();
			if (header instanceof ConViewHeader) {
				return_value = ((ConViewHeader) header).getText();
			}
		}
		return return_value;
	}

	@Override
	protected String calculatePreviousHeader(AConPage page) {
		String return_value = null;
		// A child page asking here gets the header of the page shown before it in this wizard. Any
		// other page, such as one reached after this wizard, gets the current page's header.
		// Without a ConViewHeader, the search goes on through the rules in AConPage.
		if (page.getParent() == this) {
			return_value = getHeaderText(getPreviousPage());
		} else {
			return_value = getHeaderText(getCurrentPage());
		}
		if (return_value == null) {
			return super.calculatePreviousHeader(page);
		}
		return return_value;
	}

	/**
	 * @return Override if extensions are to change the behavior
	 */
	protected AConActionEntry getFlipToNextAction() {
		return this.actionFlipToNext;
	}
}
