/*
 * Keeps the console's preference editing state. The constructor gets the preference manager, has
 * the agent set up its preferences, and only then fetches the current handler. A
 * repository-preferences context is created on the first adapter request for it and cached. Saving
 * writes nothing unless that context reports a change; otherwise it saves its values, saves the
 * handler and resets the agent's repository group.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.console.manager.AConDataCtxt;
import com.ibm.cic.common.core.console.manager.IConDataCtxt;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;

public class ConDataCtxtPrefs extends AConDataCtxt{


	private ConDataCtxtPrefsReps m_repositoryPrefereces;
	private CicPreferenceManager m_prefMan;
	private ICicPreferenceHandler m_prefCurrentHandler;

	public ConDataCtxtPrefs() {
		super();
		this.m_prefMan = CicPreferenceManager.getInstance();
		
		// This runs before the current handler is fetched on the next line, so the handler is read
		// after the agent's preferences are set up.
		Agent.getInstance().initializeAgentPreferences();
		
		m_prefCurrentHandler = m_prefMan.getCurrentPreferenceHandler();
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.console.manager.AConDataCtxt#getAdapter(java.lang.Class)
	 */
	@Override
	public <T extends IConDataCtxt> T getAdapter(Class<T> cls) {
		if( cls == ConDataCtxtPrefsReps.class){
			// Created once and then reused, so edits not yet saved survive between adapter
			// requests.
			if( m_repositoryPrefereces == null ) {
				m_repositoryPrefereces = new ConDataCtxtPrefsReps(this); 
			}
			return (T) m_repositoryPrefereces;
		}
		
		return super.getAdapter(cls);
	}
	

	

	/**
	 * Only the repository context is checked, and the result is false when it was never requested
	 * through getAdapter.
	 */
	public boolean isPreferencesChanged(){
		if( m_repositoryPrefereces != null ){
			if( m_repositoryPrefereces.isPreferencesChanged() ){
				return true;
			}
		}
		// all other handlers to be updated here
		return false;
	}


	// access to preferences
	public CicPreferenceManager getPrefMan() {
		return m_prefMan;
	}


	public ICicPreferenceHandler getCurrentPrefHandler() {
		return m_prefCurrentHandler;
	}


	
	/**
	 * Save all preferences to preferences system
	 */
	public void savePreferences() {
		// A true result means the repository context exists, so it is non-null on the next line.
		if (this.isPreferencesChanged()) {
			// update to pref handler each preference data context
			m_repositoryPrefereces.savePreferences();
			// save current preference data
			m_prefCurrentHandler.save();
			// Update repository list
			Agent.getInstance().resetRepositoryGroup();
		}
	
	}

}
