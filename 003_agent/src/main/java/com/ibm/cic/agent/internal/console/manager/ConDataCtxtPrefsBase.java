/*
 * Abstract base for preference data contexts: it keeps the main preference context passed in, a
 * changed flag that savePreferences clears, and a validity flag that starts true; subclasses
 * supply restoreDefaults.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.common.core.console.manager.AConDataCtxt;

/**
 * A common base class for representing the entry values of a preference containing dataCtxt
 *
 */
public abstract class ConDataCtxtPrefsBase extends AConDataCtxt {

	protected ConDataCtxtPrefsMain m_mainPrefDataContext;
	protected boolean m_preferencesChanged = false;
	private boolean isValid = true;
	

	ConDataCtxtPrefsBase(ConDataCtxtPrefsMain a_mainPreferenceDataContext) {
		m_mainPrefDataContext = a_mainPreferenceDataContext; 
	}
	
	public boolean isPreferenceEditable() {
		return true;
	}
	
	/**
	 * This base version stores nothing; it only clears the changed flag, so isPreferencesChanged
	 * returns false afterwards.
	 */
	public void savePreferences() {
		
		m_preferencesChanged = false;
	}
	

	public abstract void restoreDefaults();
	
	public boolean isPreferencesChanged() {
		return m_preferencesChanged;
	}
	
	public void setValid(boolean valid) {
		this.isValid = valid;
	}
	
	public boolean isValid() {
		return isValid;
	}

}
