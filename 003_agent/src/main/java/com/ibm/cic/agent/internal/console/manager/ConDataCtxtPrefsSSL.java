package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.downloads.INonsecureConnectionPrompter;
import com.ibm.cic.common.downloads.NonsecureConnectionManager;
import com.ibm.cic.common.downloads.NonsecureConnectionPrompter;
import com.ibm.cic.common.downloads.NonsecureConnectionSessionState;

/**
 * SSL preference context; nonsecure mode can be permanent (stored preference) or session-only
 * (in-memory session state).
 */
public class ConDataCtxtPrefsSSL extends ConDataCtxtPrefsInternet {
	private final ICicPreferenceConstants.PreferenceTag m_useNonSecureModeTag = 
		ICicPreferenceConstants.SSL_NONSECURE_MODE;
	private boolean m_useNonSecureMode;
	/**
	 * Session-only is true whenever the stored permanent preference is off.
	 */
	private boolean m_sessionOnly; //not stored in preferences
	
	ConDataCtxtPrefsSSL(ConDataCtxtPrefsMain a_mainPreferenceDataContext) {
		super(a_mainPreferenceDataContext);
		determineInitialValues();			
	}

	
	public boolean getUseNonSecureMode() {
		return m_useNonSecureMode;
	}

	public void setUseNonSecureMode(boolean useNonSecureMode) {		
		m_useNonSecureMode = useNonSecureMode;
		m_preferencesChanged = true;
	}
	public void setSessionOnly(boolean sessionOnly) {
		m_sessionOnly = sessionOnly;
	}
	public boolean getSessionOnly() {
		return m_sessionOnly;
	}
	@Override
	public boolean isPreferenceEditable() {
		return SharedUIUtils.isPreferenceEditable(m_useNonSecureModeTag);
	}
	
	private void determineInitialValues() {
		//initial value for the check box state		
		m_useNonSecureMode = CicPreferenceManager.getInstance().getBoolean(
				m_useNonSecureModeTag.key());
		// A stored permanent setting wins; otherwise the current session state decides the check
		// box.
		if (m_useNonSecureMode) {
			//initial value for session only check box state. permanent mode
			m_sessionOnly = false;
		} else {
			//initial value for session only check box state. no permanent mode
			if(NonsecureConnectionSessionState.INSTANCE.isNonsecureMode()) {
				//session mode on
				m_useNonSecureMode = true;
				m_sessionOnly = true;
			} else {
				//session mode off
				m_useNonSecureMode = false;
				m_sessionOnly = true;
			}	
		}
	}
	@Override
	protected void resetRepositoryConnection() {
		// The prompter is cleared while connections reset so no nonsecure-connection prompt
		// appears, and it is restored in finally even if the reset throws.
		INonsecureConnectionPrompter previousPrompter = NonsecureConnectionPrompter.INSTANCE.getPrompter();
		NonsecureConnectionPrompter.INSTANCE.setPrompter(null);
		try {
			super.resetRepositoryConnection();
		} finally {
			NonsecureConnectionPrompter.INSTANCE.setPrompter(previousPrompter);
		}
	}
	
	@Override
	public void savePreferences() {
		//non secure mode
		if (m_useNonSecureMode) {
			// Session-only turns on the session flag and stores false, so the mode does not
			// persist past this session.
			if (m_sessionOnly) {
				//set session mode. Reset permanent mode to false
				NonsecureConnectionSessionState.INSTANCE.setNonsecureMode(true);
				//unset permanent mode in preferences
				m_mainPrefDataContext.getCurrentPrefHandler().setValue(
						m_useNonSecureModeTag.key(), false);

			} else { // session mode off 
				// Permanent mode stores true and clears the session flag so only one of the two is
				// active.
				NonsecureConnectionSessionState.INSTANCE.setNonsecureMode(false);
				//set permanent mode in preferences
				m_mainPrefDataContext.getCurrentPrefHandler().setValue(
						m_useNonSecureModeTag.key(), m_useNonSecureMode);
			}
		} else {
			//switch off session and permanent modes
			NonsecureConnectionSessionState.INSTANCE.setNonsecureMode(false);
			m_mainPrefDataContext.getCurrentPrefHandler().setValue(
					m_useNonSecureModeTag.key(), m_useNonSecureMode);
		}
		// Open connections are dropped so the new mode applies to the next connection.
		NonsecureConnectionManager.INSTANCE.dropConnections();
		super.savePreferences();
	}

	@Override
	public void restoreDefaults() {
		
		boolean permanentNonsecureMode = m_mainPrefDataContext.getDefaultPrefHandler().getBoolean(m_useNonSecureModeTag);
		if (permanentNonsecureMode) {
			//initial value for session only check box state. permanent mode on
			m_useNonSecureMode = true;
			// Defaults leave session-only on whether or not the permanent default is on, so saving
			// right after a restore sets session mode only.
			m_sessionOnly = true;
		} else {
			//initial value for session only check box state. permanent mode off
			m_useNonSecureMode = false;
			m_sessionOnly = true;
		}
		// permanent modes set to defaults
		NonsecureConnectionManager.INSTANCE.dropConnections();
		m_preferencesChanged = true;
		
	}
}
