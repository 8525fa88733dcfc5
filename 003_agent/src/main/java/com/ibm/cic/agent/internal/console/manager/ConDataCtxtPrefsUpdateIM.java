/*
 * Holds the search-for-updates flag for a preference page. The flag is read from the global
 * preference manager when the page is built, changed through the setter, and written to the
 * current preference handler on save. Restoring defaults takes the value from the default handler.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

public class ConDataCtxtPrefsUpdateIM extends ConDataCtxtPrefsBase {
	private final ICicPreferenceConstants.PreferenceTag m_updateIMTag = ICicPreferenceConstants.SEARCH_FOR_UPDATES;
	private boolean m_searchIMUpdate;

	ConDataCtxtPrefsUpdateIM(ConDataCtxtPrefsMain a_mainPreferenceDataContext) {
		super(a_mainPreferenceDataContext);
		// The starting value comes from CicPreferenceManager, not from the main context's current
		// handler.
		m_searchIMUpdate = CicPreferenceManager.getInstance().getBoolean(
				m_updateIMTag.key());
	}

	public boolean getSearchIMUpdateSelection() {
		return m_searchIMUpdate;
	}

	public void setSearchIMUpdate(boolean searchIMUpdate) {
		m_searchIMUpdate = searchIMUpdate;
		m_preferencesChanged = true;
	}

	public String getUpdateIMLabel() {
		return m_updateIMTag.description();
	}

	@Override
	public boolean isPreferenceEditable() {
		return SharedUIUtils.isPreferenceEditable(m_updateIMTag);
	}

	@Override
	public void savePreferences() {
		m_mainPrefDataContext.getCurrentPrefHandler().setValue(
				m_updateIMTag.key(), m_searchIMUpdate);
		super.savePreferences();
	}

	@Override
	public void restoreDefaults() {
		// Goes through the setter so that m_preferencesChanged is set and the next save writes the
		// default value.
		setSearchIMUpdate(m_mainPrefDataContext.getDefaultPrefHandler()
				.getBoolean(m_updateIMTag));
	}
}
