/*
 * Lists the non-skipped console custom panels, grouped by profile and then by offering, as
 * numbered entries with a status tag, and opens the chosen one in a ConPageCustomPanelContainer.
 * The list also tracks which panel is current and serves the container's Back and Next requests.
 * It moves within the non-skipped list by reusing the same container, or it returns to this list,
 * or it advances the wizard after the last panel. skipPage fetches the data context, so it has to
 * run before present, isPageComplete, navigation or dispose use it.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.ConCustomPanel;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.sharedUI.CustomPanelJobPair;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtCustomPanelList;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * In console mode, this is the page to show packages and their custom panels in the installation profile. 
 *
 */
public class ConPageCustomPanelList extends AConPage {

	private ConDataCtxtCustomPanelList			m_context;
	private AConPageAgentWizard 				m_wizard;

	private WizardType		m_wizardType;
	/**
	 * Zero-based position of the current panel in getNonSkippedConsoleCustomPanels.
	 */
	private int									m_currentCustomPanelIndex = 0;
	private ConPageCustomPanelContainer			m_currentPanelContainer;

	/**
	 * Action to show the selected custom panel
	 */
	class ConActionShowCustomPanel extends AConActionEntry<ConViewListEntry>
	{
		@Override
		public void run(IConManager a_conManager) {
			// Labels run on across all groups and start at 1, so choosing entry 3 sets index 2.
			// This matches the non-skipped list only if that list keeps the grouped map's order.
			m_currentCustomPanelIndex = getEntryIndexLabel()-1;
			CustomPanelJobPair pair = (CustomPanelJobPair) getEntry().getContext();
			m_currentPanelContainer = generateCustomPanelContainerPage(pair);
			a_conManager.addPage(m_currentPanelContainer);
			super.run(a_conManager);
		}
	}

	/**
	 * Create a list of custom panel page in console mode
	 */
	public ConPageCustomPanelList(IConManager controller, AConPageAgentWizard wizard, WizardType wizardType) {

		super(controller);	
		m_wizard = wizard;
		m_wizardType = wizardType;

	}

	/**
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	public void init() {		
		setHeaderView(Messages.PageCustomPanelHeader);
		super.init();		
	}

	/**
	 * @see com.ibm.cic.common.core.console.pages.AConPage#present(com.ibm.cic.common.core.utils.OutputFormatter)
	 */
	public void present(OutputFormatter a_output) {

		clear();
		// Coming back to the list drops the current container, so navigation state starts fresh
		// and "1" is suggested.
		m_currentCustomPanelIndex = 0;
		m_currentPanelContainer = null;
		setSuggestedInput(String.valueOf(1));
		
		Map<Profile, Map<IOffering, List<CustomPanelJobPair>>> profileMap = m_context.getGroupedNonSkippedConsoleCustomPanels();
		// Panels are indented only when more than one profile is shown, and each profile then gets
		// its own heading.
		int indent = profileMap.size() > 1 ? 1 : 0;
		//first index
		int index = 1;
		
		for (Map.Entry<Profile, Map<IOffering, List<CustomPanelJobPair>>> e1 : profileMap.entrySet()) {
			Profile profile = e1.getKey();
			Map<IOffering, List<CustomPanelJobPair>> map = e1.getValue();

	        //profile header and indentation
			if (profileMap.size() > 1) {

				ConViewText profileText = new ConViewText(NLS.bind(Messages.ConDataCtxtCustomPanels_Configuration_For_Packages_In, profile.getInstallLocation()), true); 
				addView(profileText);
			}
			
			for (Map.Entry<IOffering, List<CustomPanelJobPair>> e2 : map.entrySet()) {
				IOffering offering = e2.getKey();
				List<CustomPanelJobPair> pairs = e2.getValue();	
				
				String header = offering == null ? Messages.ConDataCtxtCustomPanels_Common_Configuration : NLS.bind(Messages.ConDataCtxtCustomPanels_Configuration_For_Package, offering.getName(), OfferingUtil.getDisplayableVersion(offering));
				// Numbering carries over between offerings. With 2 panels in the first offering
				// and 3 in the second, the first list shows 1–2 and the second starts at 3.
				ConViewListNumbered customPanelList = new ConViewListNumbered(header, false, index, indent);

				for (CustomPanelJobPair pair: pairs) {
					
					String statusString;
					ICustomPanel panel = pair.getPanel();
					if (panel instanceof ConCustomPanel) {
						ConCustomPanel consolePanel = (ConCustomPanel) panel;
						
						boolean isComplete = consolePanel.isPageComplete();
						IStatus status = consolePanel.getValidationStatus();
						// The tag is chosen like this: incomplete with an error gives error,
						// incomplete otherwise gives incomplete, complete with a warning gives
						// warning, and anything else gives complete. A complete panel with an
						// error status is still tagged complete.
						statusString = getPanelStatusLabel(Messages.ConPageCustomPanelList_StatusComplete);
						if (!isComplete)  {
							if (status.matches(IStatus.ERROR))
								statusString = getPanelStatusLabel(com.ibm.cic.agent.core.sharedUI.Messages.Severity_Error);
							else
								statusString = getPanelStatusLabel(Messages.ConPageCustomPanelList_StatusIncomplete);
						}
						else {
							if (status.matches(IStatus.WARNING))
								statusString = getPanelStatusLabel(com.ibm.cic.agent.core.sharedUI.Messages.Severity_Warning);
						}
						
						String panelHeader = consolePanel.getPanelId();
						
						customPanelList.addEntry(statusString + panelHeader, new ConActionShowCustomPanel()).setContext(pair);
					}
				}
				addView(customPanelList);
				// This adds every pair, including any that are not ConCustomPanel and so were not
				// listed.
				index += pairs.size();	
			}
		}
		super.present(a_output);
	}

	private String getPanelStatusLabel(String statusString) {
		return "["+statusString+"] "; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Only ConCustomPanel instances are checked. An empty list counts as complete.
	 */
	public boolean isPageComplete()
	{
		List<CustomPanelJobPair> pairs = m_context.getNonSkippedConsoleCustomPanels();

		for (CustomPanelJobPair pair: pairs) {
			ICustomPanel panel = pair.getPanel();
			if (panel instanceof ConCustomPanel) {
				ConCustomPanel conPanel = (ConCustomPanel) panel;
				if (!conPanel.isPageComplete())
					return false;
			}						
		}
		return true;
	}

	public boolean skipPage()
	{
		m_context = conManager().getDataContext(ConDataCtxtCustomPanelList.class);		
		return m_context.shouldSkipCustomPanelListPage(m_wizardType);
	}

	@Override
	public void dispose() {
		List<CustomPanelJobPair> pairs = m_context.getAllConsoleCustomPanels();
		for (CustomPanelJobPair pair: pairs) {
			ICustomPanel panel = pair.getPanel();
			if (panel instanceof ConCustomPanel) {
				ConCustomPanel cPanel = (ConCustomPanel) panel;
				cPanel.dispose();
			}						
		}
	}

	/**
	 * Generate a page for custom panel
	 */
	private ConPageCustomPanelContainer generateCustomPanelContainerPage(CustomPanelJobPair pair) {
		return new ConPageCustomPanelContainer(conManager(), pair, this);
	}



	/**
	 * Back is always offered, because on the first panel it returns to this list.
	 */
	public boolean canNavigateToPreviousPanel() {
		return true;
	}

	public void navigateToPreviousPanel() {
		//go back to list page
		if (m_currentCustomPanelIndex == 0) {
			if (m_currentPanelContainer != null)
				m_currentPanelContainer.dispose();			
			conManager().returnToPreviousPage(1);
		}
		// go back to previous custom panel
		else if (m_currentCustomPanelIndex > 0) {
			// For later panels the same container page is reused. It is hidden, given the earlier
			// pair, shown again and re-initialised, so the manager's page stack does not grow.
			CustomPanelJobPair previousPanel = m_context.getNonSkippedConsoleCustomPanels().get(--m_currentCustomPanelIndex);
			m_currentPanelContainer.setVisible(false);
			m_currentPanelContainer.setCustomPanelJobPair(previousPanel);
			m_currentPanelContainer.setVisible(true);
			m_currentPanelContainer.init();
		}
	}

	/**
	 * With no open container the answer is true. On the last panel every panel must be complete,
	 * because Next then leaves for the wizard. Otherwise only the current container must be
	 * complete.
	 */
	public boolean canNavigateToNextPanel() {
		if (m_currentPanelContainer != null) {
			List<CustomPanelJobPair> nonSkippedPanels = m_context.getNonSkippedConsoleCustomPanels();
			if (m_currentCustomPanelIndex == nonSkippedPanels.size()-1)
				return isPageComplete();  
			return m_currentPanelContainer.isPageComplete();
		}
		return true;
	}

	public void navigateToNextPanel() {
		List<CustomPanelJobPair> nonSkippedPanels = m_context.getNonSkippedConsoleCustomPanels();
		if (!nonSkippedPanels.isEmpty()) {
			
			//go back to wizard main page and flip to next page
			if (m_currentCustomPanelIndex == nonSkippedPanels.size() - 1) {
				m_currentPanelContainer.dispose();
				conManager().returnToPreviousPage(1);
				m_wizard.flipToNext();
			}
			// init container with next custom panel
			else if (m_currentCustomPanelIndex < nonSkippedPanels.size()-1) {	
				// The index is incremented before the lookup, so the next pair is loaded into the
				// reused container.
				CustomPanelJobPair nextPanel = m_context.getNonSkippedConsoleCustomPanels().get(++m_currentCustomPanelIndex);

				m_currentPanelContainer.setVisible(false);
				m_currentPanelContainer.setCustomPanelJobPair(nextPanel);
				m_currentPanelContainer.setVisible(true);
				m_currentPanelContainer.init();
			}
		}
	}

}
