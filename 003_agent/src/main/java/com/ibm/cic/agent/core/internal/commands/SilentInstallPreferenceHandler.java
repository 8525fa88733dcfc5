/*
 * Preference handler in which only the PREF_LOCATION key is editable: isEditable is true for it
 * alone, and setEditable ignores the requested flag, forcing true for that key and false for every
 * other.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.common.core.preferences.CicConstantPreferenceHandler;

public class SilentInstallPreferenceHandler extends CicConstantPreferenceHandler {

    public boolean isEditable(String tag) {
        if (PREF_LOCATION.key().equals(tag))
            return true;

        return false;
    }

    @Override
    public void setEditable(String key, boolean value) {
        if (PREF_LOCATION.key().equals(key))
            super.setEditable(key, true);
        else
            super.setEditable(key, false);
    }

}
