/*
 * Wizard step that hands console control to the custom panels, each of which runs as its own
 * console page. skipPage fetches the data context and decides from the wizard type whether the
 * step applies, so it must run before present.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtCustomPanels;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.utils.OutputFormatter;

/**
 * This page initializes the custom panels. Each custom panel is a new console page.
 */
public class ConPageCustomPanels extends AConPage {
	
		private ConDataCtxtCustomPanels			m_context;
		private WizardType						m_wizardType;

		/**
		 * Create a list of custom panels
		 */
		public ConPageCustomPanels(IConManager controller, WizardType a_wizardType) {

			super(controller);
			
			m_wizardType = a_wizardType;				
		}

		
		
		/**
		 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
		 */
		@Override
		public void init() {
			setHeaderView(Messages.PageCustomPanels);
			super.init();
		}

		
	
		/**
		 * @see com.ibm.cic.common.core.console.pages.AConPage#present(com.ibm.cic.common.core.utils.OutputFormatter)
		 */
		@Override
		public void present(OutputFormatter a_output) {
			
			// The header goes to a new formatter and is printed straight to standard output, not
			// to a_output, just before control passes to the panels.
			OutputFormatter new_output = new OutputFormatter();
			new_output.nl();
			
			// present header
			getHeaderView().present(new_output);
			System.out.println(new_output.toString());
			
			m_context.transferControlToCustomPanels();
		}


		public boolean isPageComplete()
		{
			// This step never blocks the wizard.
			return true;
		}
		
		

		public boolean skipPage()
		{
			m_context = conManager().getDataContext(ConDataCtxtCustomPanels.class);		
			return m_context.shouldSkipCustomPanels(m_wizardType);
		}
				
	}
