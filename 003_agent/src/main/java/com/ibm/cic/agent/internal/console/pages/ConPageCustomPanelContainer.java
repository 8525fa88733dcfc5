/*
 * Shows one console custom panel inside a page whose footer lets the user step to the previous or
 * next panel, go back to the panel list, or cancel. The page is created by ConPageCustomPanelList,
 * and its Back and Next actions call back into that list, which owns the current index and may
 * reuse this same page for another panel. On each present the page rebuilds its body: a progress
 * line, the panel's own views, and its validation status. That status also sets the panel's
 * completion flag, which controls whether Next is offered. Suggested input, visibility and
 * disposal are all passed through to the wrapped panel.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.api.ConCustomPanel;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.sharedUI.CustomPanelJobPair;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.internal.console.ConUtils;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewFooter;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewHeader;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;

import org.eclipse.core.runtime.IStatus;

/**
 * In console mode, this is the container for custom panel, when user choose to
 * config one panel in the list of all custom panels.
 */
public class ConPageCustomPanelContainer extends AConPage {

	/**
	 * Back entry: the list page picks the previous panel, or returns to the list when this is the
	 * first panel, before the base action runs.
	 */
	class ConActionCustomPanelPrevious extends AConActionEntry
	{
		@Override
		public void run(IConManager a_conManager) {
			m_conPagePanelList.navigateToPreviousPanel();	
			super.run(a_conManager);
		}
	}

	/**
	 * Next entry: the list page either loads the following panel into this container or, on the
	 * last panel, leaves for the next wizard page.
	 */
	class ConActionCustomPanelNext extends AConActionEntry
	{
		@Override
		public void run(IConManager a_conManager) {
			m_conPagePanelList.navigateToNextPanel();			
			super.run(a_conManager);
		}
	}


	/**
	 * Replaced through setCustomPanelJobPair when the list page moves this container to another
	 * panel.
	 */
	private CustomPanelJobPair m_panelJobPair;
	private ConPageCustomPanelList m_conPagePanelList;
	/**
	 * Set only when the pair's panel is a ConCustomPanel; any other panel type leaves this field
	 * as it was.
	 */
	private ConCustomPanel m_customPanel; 

	private ConViewText			m_subProgressView;
	private ConViewStatus		m_statusView;
	private ConViewList 			m_navigationListView;


	public ConPageCustomPanelContainer(IConManager aConManager, CustomPanelJobPair pair, ConPageCustomPanelList customPanelListPage) {
		super(aConManager);
		m_panelJobPair = pair;
		m_conPagePanelList = customPanelListPage;

		// Get console mode custom panel
		ICustomPanel panel= m_panelJobPair.getPanel();
		if (panel instanceof ConCustomPanel)
			m_customPanel = (ConCustomPanel)panel;

	}


	/**
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	public void init() {

		setHeaderView(""); //$NON-NLS-1$

		//Initialize custom panel
		m_customPanel.initializeViews();

		// Add footer to console
		ConViewGroup newFooter = new ConViewGroup();
		newFooter.addView(new ConViewText("")); //$NON-NLS-1$

		// Kept in a field so generateFooter can clear and refill the entries on every present.
		m_navigationListView = new ConViewList(null, false);
		newFooter.addView(m_navigationListView);
		newFooter.addView(new ConViewFooter());
		setFooterView(newFooter);

		super.init();
	}


	/**
	 * @see com.ibm.cic.common.core.console.pages.AConPage#present(com.ibm.cic.common.core.utils.OutputFormatter)
	 */
	public void present(OutputFormatter a_output) {
		// Views are cleared and added again on each present, so changes to the panel or its status
		// show at once.
		clear();

		// Top line with progress information
		AgentJob job = m_panelJobPair.getJob();
		// For an offering labelled "X" and a panel id "p1", the line reads "---- X> p1". With no
		// job or no offering, the all-packages message is used in place of "X".
		StringBuffer subProgress = new StringBuffer("---- "); //$NON-NLS-1$
		String header = Messages.SingleConfigurationPage_allPackages;
		if (job != null) {
			IOffering offering = job.getOffering();
			if (offering != null)
				header = OfferingUtil.getOfferingOrFixLabel(offering);
		}
		subProgress.append(header);
		subProgress.append("> "); //$NON-NLS-1$
		subProgress.append(m_panelJobPair.getPanel().getPanelId());
		m_subProgressView = new ConViewText(subProgress.toString(), true);
		addView(m_subProgressView);
		addView(new ConViewText("")); //$NON-NLS-1$

		//Create custom panel contents
		ConViewGroup customPanelGroup = new ConViewGroup();
		m_customPanel.createContents(customPanelGroup, a_output);
		addView(customPanelGroup);

		// View for error/warning messages
		IStatus status = m_customPanel.getValidationStatus();
		// A blank spacer line is added only when there is an error, cancel or warning to show.
		if (StatusUtil.isErrorOrCancel(status) || status.matches(IStatus.WARNING)) 
			addView(new ConViewText("")); //$NON-NLS-1$

		// The status view is created once and then reused, getting the latest status on each
		// present.
		if (m_statusView == null)
			m_statusView = new ConViewStatus(status);
		else 
			m_statusView.setStatus(status);

		addView(m_statusView);
		
		// Set page complete status of the custom panel
		if (StatusUtil.isErrorOrCancel(status)) {
			m_customPanel.setPageComplete(false);
		}
		else {
			m_customPanel.setPageComplete(true);
		}

		generateFooter(a_output);
		super.present(a_output);
	}


	/**
	 * The footer is asked first, so navigation keys take precedence over entries of the base page.
	 */
	public IConAction getAction(IConIO a_input) {
		IConAction return_value= null;

		if (getFooterView() != null) {
			return_value= getFooterView().getAction(a_input);
		}

		if (return_value == null) {
			return_value= super.getAction(a_input);
		}

		return return_value;
	}


	/**
	 * Entries are added in the order Back, Next, Return to list, Cancel. The suggested input
	 * becomes the first of Next, "R" or Cancel that applies, unless the panel already set one.
	 * Back is never suggested.
	 */
	private void generateFooter(OutputFormatter a_output) {

		if (getFooterView() != null) {
			m_navigationListView.clearList();
			if (m_conPagePanelList.canNavigateToPreviousPanel()) {
				m_navigationListView.addEntry(com.ibm.cic.common.core.console.Messages.WizardPage_Back, ConCommonCommandKeys.keys_Back,  new ConActionCustomPanelPrevious());
			}
			if (m_conPagePanelList.canNavigateToNextPanel()) {
				// Next appears only when the list page allows it, and that requires the current
				// panel, or on the last panel all panels, to be complete.
				if (!isSuggestedInputSet())
					setSuggestedInput(ConCommonCommandKeys.keys_Next[0]);
				m_navigationListView.addEntry(com.ibm.cic.common.core.console.Messages.WizardPage_Next, ConCommonCommandKeys.keys_Next,  new ConActionCustomPanelNext());
			}
			if (!isSuggestedInputSet())
				setSuggestedInput("R"); //$NON-NLS-1$
			m_navigationListView.addEntry(com.ibm.cic.agent.internal.console.Messages.ConPageCustomPanelContainer_ReturnToListPage, "R", ConActionReturnToPreviousPage.INSTANCE_PREVIOUS); //$NON-NLS-1$
			if (!isSuggestedInputSet())
				setSuggestedInput(ConCommonCommandKeys.keys_Cancel[0]);
			m_navigationListView.addEntry(com.ibm.cic.common.core.console.Messages.WizardPage_Cancel, ConCommonCommandKeys.keys_Cancel, ConUtils.getCancelAction());			
		}

	}

	/**
	 * Puts the previous page's header in front, so init's empty string shows the previous header
	 * alone.
	 */
	protected void setHeaderView(String a_headerView) {
		// append to previous header
		String prevHeader = calculatePreviousHeader(this);
		if (prevHeader != null) {
			setHeaderView(new ConViewHeader(prevHeader + a_headerView));
		} else {
			setHeaderView(new ConViewHeader(a_headerView));
		}
	}


	/**
	 * Page complete when custom panel is completed and status is not error
	 */
	public boolean isPageComplete()
	{
		// Requires both the panel's own flag and a status that is neither error nor cancel.
		if (m_customPanel.isPageComplete()&& !StatusUtil.isErrorOrCancel(m_customPanel.getValidationStatus())) 
			return true;
		else
			return false;
	}


	/**
	 * Set custom panel com.ibm.cic.agent.core.sharedUI.CustomPanelJobPair
	 * @param pair
	 */
	public void setCustomPanelJobPair(CustomPanelJobPair pair) {
		// The caller must call init afterwards so that the views of the new panel are built.
		m_panelJobPair = pair;

		// Get console mode custom panel
		ICustomPanel panel= m_panelJobPair.getPanel();
		if (panel instanceof ConCustomPanel)
			m_customPanel = (ConCustomPanel)panel;

	}


	@Override
	public void setVisible(boolean a_visible) {
		// Passes visibility only to the panel. The base implementation is not called.
		m_customPanel.setVisible(a_visible);
	}

	@Override
	public void dispose() {
		m_customPanel.dispose();
	}


	/**
	 * An empty string counts as unset, so generateFooter can still fill in a default.
	 */
	@Override
	public boolean isSuggestedInputSet() {
		String suggestedInput = m_customPanel.getSuggestedInput();
		if (suggestedInput != null && suggestedInput.length() > 0)
			return true; 
		else
			return false;
	}


	public String getSuggestedInput() {
		return m_customPanel.getSuggestedInput();	
	}


	public void setSuggestedInput(String a_suggestedInput) {
		m_customPanel.setSuggestedInput(a_suggestedInput);
	}

}
