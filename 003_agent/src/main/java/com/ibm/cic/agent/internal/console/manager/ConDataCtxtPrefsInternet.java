package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.downloads.FileCacheManager;

/**
 * ConDataCtxtPrefsInternet - An abstract class from which internet connection entities, such as the Proxy and SSL subclasses, can be derived. 
 */
public abstract class ConDataCtxtPrefsInternet extends ConDataCtxtPrefsBase {

	/**
	 * Constructor
	 */
	ConDataCtxtPrefsInternet(ConDataCtxtPrefsMain mainPreferenceDataContext) {
		super(mainPreferenceDataContext);
	}

	@Override
	public void savePreferences() {
		
		// reset the repository connections before saving
		resetRepositoryConnection();
		Agent.getInstance().resetPassportAdvantageRepository();
		super.savePreferences(); // continue down the stack
	}
	
	/*
	 * Clear the file cache and flag the PPA connection for refresh.
	 */
	protected void resetRepositoryConnection() {
		// Clear the file cache.
		FileCacheManager.getInstance().clear();

		// Flag the ppa context so that its connection is refreshed.
		 ConDataCtxtPrefsPassportAdvantage ppaContxt = m_mainPrefDataContext.getAdapter(ConDataCtxtPrefsPassportAdvantage.class); //Make sure one is created
		 if (ppaContxt != null) {
			 ppaContxt.setRefreshPPAConnection(true);
		 }

	}	


}
