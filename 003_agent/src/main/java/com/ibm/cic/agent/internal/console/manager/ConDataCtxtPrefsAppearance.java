package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

/**
 * ConDataCtxtPrefsAppearance - Context specific data for the
 * appearance preferences.
 * 
 */
public class ConDataCtxtPrefsAppearance extends ConDataCtxtPrefsBase {

	/**
	 * The tag supplies both the preference key and the editability check, so they always refer to
	 * the same preference.
	 */
	private ICicPreferenceConstants.PreferenceTag m_appearanceTag = ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION;

	private boolean m_showInternalVersion;


	/**
	 * Constructor
	 */
	ConDataCtxtPrefsAppearance(ConDataCtxtPrefsMain a_mainPreferenceDataContext) {
		super(a_mainPreferenceDataContext);

		// Get the current Appearance state
		m_showInternalVersion = CicPreferenceManager.getInstance()
				.getBoolean(m_appearanceTag.key());
	}

	/**
	 * Return the show internal version value.
	 * 
	 * @return show internal version boolean
	 */
	public boolean getShowInternalVersion() {
		return m_showInternalVersion;
	}

	/**
	 * Set the new show internal version.
	 * 
	 * @param showInternalVersion
	 *           true to show internal versions, false otherwise.
	 */
	public void setShowInternalVersion(boolean showInternalVersion) {
		m_showInternalVersion = showInternalVersion;
		// Any call marks the context changed, even with the same value, so the main context will
		// save it.
		m_preferencesChanged = true;
	}

	@Override
	public boolean isPreferenceEditable() {
		return SharedUIUtils.isPreferenceEditable(m_appearanceTag);
	}

	@Override
	public void savePreferences() {
		// Write updated internal version, set in preferences context, to
		// currently selected preference handler
		m_mainPrefDataContext.getCurrentPrefHandler().setValue(
				m_appearanceTag.key(), m_showInternalVersion);

		super.savePreferences(); // continue down the stack
	}


	@Override
	public void restoreDefaults() {
		// Goes through the setter, so restoring defaults also counts as a change and gets saved.
		setShowInternalVersion(m_mainPrefDataContext.getDefaultPrefHandler().getBoolean(
				m_appearanceTag));
	}
}
