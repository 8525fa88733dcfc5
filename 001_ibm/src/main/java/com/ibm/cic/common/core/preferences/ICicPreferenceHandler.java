package com.ibm.cic.common.core.preferences;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * This Cic-specific preference handler deals with arrays, etc.
 */
public interface ICicPreferenceHandler extends ICicPreferenceConstants 
{
	/**
	 * A field in an interface is implicitly public static final. It is created when the interface
	 * is initialised and shared by every implementation.
	 */
	static Logger log= Logger.getLogger(ICicPreferenceHandler.class, ComIbmCicCommonCorePlugin.getDefault());
	
	/**
	 * Binds the handler to its CicPreferenceManager before any other call.
	 */
	public void init(CicPreferenceManager storage);
	
	public boolean refresh();
	
	public void setPreferences(IEclipsePreferences prefs);		
	
	public IEclipsePreferences getPreferences();

	public boolean isValid();
	
	public boolean isReady();
	
	public IStatus getStatus();	
	
	public String getString(String key);

	/**
	 * Counterpart to setValues and addValue for preferences stored as several values.
	 */
	public String[] getStringArray(String key);
	
	/**
	 * @param key the preference tag key
	 * @return the boolean value of the preference
	 */
	public boolean getBoolean(String key);
	
	/**
	 * @param tag the preference tag
	 * @return the boolean value of the preference
	 */
	public boolean getBoolean(PreferenceTag tag);
	
	/**
	 * sets the value of the single-valued preference
	 * @param key Preference tag
	 * @param value
	 */
	public void setValue(String key, String value);
	
	/**
	 * sets the boolean value of the single-valued preference
	 * @param key Preference tag
	 * @param value
	 */
	public void setValue(String key, boolean value);
	
	/**
	 * sets the value of the taged preferences
	 * @param key Preference tag
	 * @param values
	 */
	public void setValues(String key, String[] values);
	
	/**
	 * Returns true if the PreferenceTag (key) is enforced
	 * @param key The PreferenceTag
	 * @return true if the PreferenceTag is enforced
	 */
	public boolean isEnforced(String key);
	
	/**
	 * Returns true if the PreferenceTag (tag) is editable
	 * @param tag The PreferenceTag
	 * @return true if the PreferenceTag is editable
	 */
	public boolean isEditable(PreferenceTag tag);

	/**
	 * @param key
	 * @return true if the named client property is editable. The property may be editable but not exist.
	 */
	public boolean isEditable(String key);

	/**
	 * @param key
	 * @return true if the named client property exists
	 */
	public boolean isSet(String key);

	/**
	 * @param key
	 * @return true if the named client property exists and the user is allowed to edit it
	 */
	public boolean isSetEditable(String key); 
	
	/**
	 * @param key the named preference
	 * @param editable true to set the preference editable
	 */
	public void setEditable(String key, boolean editable);
	
	/**
	 * @param key the named preference
	 * @return true if the named preference tag is known to be an array
	 */
	public boolean isArray(String key);
	
	/**
	 * Adds (one) value to the array value of the preference
	 * @param key
	 * @param value
	 */
	public void addValue(String key, String value);
	
	/**
	 * Unsets the preference value(s) in the underlying preference store
	 * @param tag
	 */
	public void remove(PreferenceTag tag);

	/**
	 * String-key form of remove(PreferenceTag).
	 */
	public void remove(String key);

	/**
	 * If the underlying value for tag is an array then remove value if a matching entry is found.
	 * @param tag
	 * @param value
	 */
	public void remove(PreferenceTag tag, String value);
	
	/**
	 * String-key form of remove(PreferenceTag, String).
	 */
	public void remove(String key, String value);
	
	/**
	 * Moves the value up the list of prefs
	 * @param value
	 */
	public void moveUp(PreferenceTag tag, String value);
	
	/**
	 * Moves the value down the list of pref values
	 * @param value
	 */
	public void moveDown(PreferenceTag tag, String value);

	/**
	 * Writes values set through this handler to the underlying preference store.
	 */
	public void save();
	
	/**
	 * Used together with restoreBackup, which brings back the state captured here.
	 */
	public void backup(ICicPreferenceHandler otherPref);
	
	public void restoreBackup();

	/**
	 * Removes the values set while the preference manager was in temporary mode.
	 */
	public void removeTemporaryValues();
}
