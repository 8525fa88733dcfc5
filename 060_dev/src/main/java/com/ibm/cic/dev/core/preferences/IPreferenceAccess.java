package com.ibm.cic.dev.core.preferences;

/**
 * Marks the preference holders of the dev core (workspace and project scoped).
 */
public interface IPreferenceAccess {
}
