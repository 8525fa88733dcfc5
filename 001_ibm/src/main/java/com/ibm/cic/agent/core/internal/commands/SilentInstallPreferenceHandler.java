/*
 * Keeps silent-install preferences in an in-memory map that is filled with fixed defaults when the
 * object is constructed. Values are never loaded from an Eclipse preference store and save writes
 * nothing, so each setting lasts only as long as this object. A missing key reads as an empty
 * string or as false.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.common.core.preferences.CicAbstractPreferenceHandler;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

import java.util.HashMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class SilentInstallPreferenceHandler extends CicAbstractPreferenceHandler {

	public static final String DEFAULT_ECLIPSE_CACHE_LOCATION_WIN = "C:\\IBM\\common";

	public static final String DEFAULT_ECLIPSE_CACHE_LOCATION_LIN = "/opt/IBM/common";

	public static final String DEFAULT_PREF_USE_AUTHENTICATION = "False";

	private static final String EMPTY_STR = "";

	public static final int DEFAULT_CONNECT_TIMEOUT = 15;

	public static final int DEFAULT_READ_TIMEOUT = 10;

	/**
	 * Holds every value as a string, booleans included, keyed by preference name.
	 */
	private HashMap m_preferencesMap;

	ICicPreferenceConstants.ComposedPreferenceTag repoIsOpenTag;

	public SilentInstallPreferenceHandler() {
		super();

		m_preferencesMap = new HashMap();

		repoIsOpenTag = new ICicPreferenceConstants.ComposedPreferenceTag(REPOSITORY_LOCATIONS, EMPTY_STR, REPOSITORY_IS_OPEN);

		setEditable(REPOSITORY_LOCATIONS.key(), false);

		String os = Platform.getOS();
		// Platform.getOS() returning "win32" selects the Windows path; any other OS gets the
		// Unix-style path.
		setValue(ECLIPSE_CACHE_LOCATION.key(), "win32".equals(os) ? DEFAULT_ECLIPSE_CACHE_LOCATION_WIN : DEFAULT_ECLIPSE_CACHE_LOCATION_LIN);
		setEditable(ECLIPSE_CACHE_LOCATION.key(), true);

		// Timeouts are stored as decimal strings, here "15" and "10".
		setValue(CONNECT_TIMEOUT.key(), Integer.toString(DEFAULT_CONNECT_TIMEOUT));
		setEditable(CONNECT_TIMEOUT.key(), false);
		setValue(READ_TIMEOUT.key(), Integer.toString(DEFAULT_READ_TIMEOUT));
		setEditable(READ_TIMEOUT.key(), false);

		setValue(PREF_USE_AUTHENTICATION.key(), DEFAULT_PREF_USE_AUTHENTICATION);
		setEditable(PREF_USE_AUTHENTICATION.key(), false);

		setEditable(PREF_LOCATION.key(), true);

		setEditable(DEFAULT_PROFILE.key(), false);

		setEditable(ICicPreferenceConstants.PREF_HOST.key(), false);
		setEditable(ICicPreferenceConstants.PREF_ID.key(), false);
		setEditable(ICicPreferenceConstants.PREF_PWD.key(), false);
	}

	/*
	 * We need this method not to do anything as the prefs are already set when first instantiated.
	 */
	public void setPreferences(IEclipsePreferences thePreferenceStore) {
	}

	public boolean isValid() {
		return true;
	}

	public String getString(String name) {
		// Returns the empty string for a missing key, so callers cannot tell an unset key from a
		// key stored as empty; isSet makes that distinction.
		String return_value = (String) m_preferencesMap.get(name);
		return (return_value == null ? EMPTY_STR : return_value);
	}

	public void setValue(String name, String value) {
		m_preferencesMap.put(name, value);
	}

	public boolean isSet(String key) {
		return m_preferencesMap.containsKey(key);
	}

	public void setValue(String key, boolean value) {
		setValue(key, Boolean.toString(value));
	}

	public boolean getBoolean(String tag) {
		String return_value = (String) m_preferencesMap.get(tag);

		// Boolean.valueOf accepts only "true" in any case, so the stored default "False" reads as
		// false.
		return (return_value == null ? false : Boolean.valueOf(return_value).booleanValue());
	}

	public void save() {
		// this method does nothing.
	}
}
