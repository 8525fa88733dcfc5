/*
 * Maps a numeric log severity (0 to 3) to one of four boolean preferences held by the shared
 * CicPreferenceManager instance, so callers can read or change whether log entries of that
 * severity are shown. Both methods use the same severity-to-preference mapping.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

public class ConDataLogFilters {

	// severity: 0 information, 1 note, 2 warning, 3 error
	public static boolean getShowLog(int a_severity) {
		switch (a_severity) {
		case 0:
			return CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.ShowInformationLog.key());
		case 1:
			return CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.ShowNoteLog.key());
		case 2:
			return CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.ShowWarningLog.key());
		case 3:
			return CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.ShowErrorLog.key());
		}
		// Any severity outside 0 to 3 matches no case and yields false, so unknown levels count as
		// hidden.
		return false;
	}

	public static void setShowLog(int a_severity, boolean a_showLog) {
		if (a_severity == 0) {
			CicPreferenceManager.getInstance().setBoolean(ICicPreferenceConstants.ShowInformationLog, a_showLog);
		}
		else if (a_severity == 1) {
			CicPreferenceManager.getInstance().setBoolean(ICicPreferenceConstants.ShowNoteLog, a_showLog);
		}
		else if (a_severity == 2) {
			CicPreferenceManager.getInstance().setBoolean(ICicPreferenceConstants.ShowWarningLog, a_showLog);
		}
		else if (a_severity == 3) {
			CicPreferenceManager.getInstance().setBoolean(ICicPreferenceConstants.ShowErrorLog, a_showLog);
		}
	}
}
