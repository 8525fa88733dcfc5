package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.console.manager.SelectedLicensesState;
import com.ibm.cic.agent.core.console.manager.licensePanel.AgentLicensePageData;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageDataContext;
import com.ibm.cic.common.core.console.shared.pages.licensePanel.ConLicensePage;

/** Constructs the license page */
public class ConPageAgentLicensePageUtil {

	/**
	 * Sets the context of the provided controller and creates a page
	 * 
	 * @param conManager controller to set context
	 * @param licenseState state of the selected licenses
	 * @return constructed page
	 */
	public static AConPage setLicensePageContextAndCreatePage(IConManager conManager, SelectedLicensesState licenseState) {
		AgentLicensePageData lpd = AgentLicensePageData.create(licenseState);

		LicensePageDataContext context = new LicensePageDataContext(lpd.getLicenses());

		// The data context is set on the manager before the page is built. The page gets the same
		// manager, along with the declined-license message from AgentLicensePageData.
		conManager.setDataContext(context);

		ConLicensePage page = new ConLicensePage(conManager, new ConLicensePage.Parameters(AgentLicensePageData.getDeclinedMessage()));
		return page;
	}

}
