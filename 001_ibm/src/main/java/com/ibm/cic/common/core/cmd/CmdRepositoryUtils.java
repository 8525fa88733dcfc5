package com.ibm.cic.common.core.cmd;

import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

/**
 * Repository choices of command line tools.
 */
public class CmdRepositoryUtils {

	/**
	 * True when the service repositories of offerings are to be searched: as the command line's
	 * -preferences say, else as the preferences say.
	 */
	public static boolean useServiceRepositoryCmd(ACmdLine cmdLine) {
		String key = ICicPreferenceConstants.USE_SERVICE_REPOSITORIES.key();
		Object value = cmdLine.getPreferences().get(key);
		if (value != null)
			return Boolean.valueOf(value.toString().trim()).booleanValue();
		return CicPreferenceManager.getInstance().getBoolean(key);
	}
}
