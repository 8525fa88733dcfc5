/*
 * Reads and writes the string, list and boolean values of one Eclipse preference node, keeping a
 * list as one comma-joined string that getStringArray splits and trims again. A preference manager
 * given to init decides whether temporary mode is on. While it is on, setValue records each key's
 * earlier value once in temporaryKeys, and addValue records only the added value in
 * temporaryValues, so that removeTemporaryValues can undo both. backup captures another handler's
 * node as a map, and restoreBackup clears this node and writes that map into it. Failures of sync
 * and flush are kept in status, which isValid reads.
 */
package com.ibm.cic.common.core.preferences;

import com.ibm.cic.common.core.utils.AbstractStatuses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Preference handler over one preference node. Several values of one key are kept as one
 * string, separated by ARRAY_SEPARATOR.
 */
public class CicSimplePreferenceHandler implements ICicPreferenceHandler {

	/**
	 * A value that itself holds this separator is read back as several values: setValues with
	 * {"a,b"} stores "a,b", which getStringArray returns as {"a", "b"}.
	 */
	public static final String ARRAY_SEPARATOR = ","; //$NON-NLS-1$

	protected IEclipsePreferences prefs;
	/**
	 * Only refresh and save replace this, and only with an error; nothing here sets it back to OK,
	 * so after one failure isValid stays false.
	 */
	protected IStatus status = Status.OK_STATUS;
	protected CicPreferenceManager manager;
	/**
	 * Keys that setEditable(key, false) marked; only isEditable and isSetEditable read it, and
	 * setValue still writes such keys.
	 */
	private Set notEditable = new HashSet();
	/** Keys set in temporary mode, each with the value it had before (null: none). */
	private Map temporaryKeys = new HashMap();
	/** Keys of several values, each with the values added to it in temporary mode. */
	private Map temporaryValues = new HashMap();
	/**
	 * Null until backup captures values; restoreBackup sets it back to null, so a second restore
	 * does nothing.
	 */
	private Map backup;

	protected CicSimplePreferenceHandler() {
	}

	/**
	 * Handler over the node of qualifier in the given scope.
	 */
	public CicSimplePreferenceHandler(IScopeContext context, String qualifier) {
		this.prefs = context.getNode(qualifier);
	}

	public void init(CicPreferenceManager storage) {
		this.manager = storage;
	}

	public boolean refresh() {
		if (prefs == null)
			return false;
		try {
			// sync can throw BackingStoreException; the error is kept in status and reported as
			// false instead of being thrown.
			prefs.sync();
			return true;
		} catch (BackingStoreException e) {
			status = new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, e.getMessage(), e);
			return false;
		}
	}

	public void setPreferences(IEclipsePreferences prefs) {
		this.prefs = prefs;
	}

	public IEclipsePreferences getPreferences() {
		return prefs;
	}

	public boolean isValid() {
		return prefs != null && status.isOK();
	}

	public boolean isReady() {
		return prefs != null;
	}

	public IStatus getStatus() {
		return status;
	}

	public String getString(String key) {
		// A missing node and a missing key both read as EMPTY_STRING, so this cannot tell them
		// apart; isSet can.
		return prefs == null ? EMPTY_STRING : prefs.get(key, EMPTY_STRING);
	}

	public String[] getStringArray(String key) {
		String value = getString(key);
		List values = new ArrayList();
		// StringTokenizer returns no empty tokens between adjacent separators, and whitespace-only
		// tokens are dropped after trim, so " a, ,b " gives {"a", "b"}.
		StringTokenizer st = new StringTokenizer(value, ARRAY_SEPARATOR);
		while (st.hasMoreTokens()) {
			String v = st.nextToken().trim();
			if (v.length() > 0)
				values.add(v);
		}
		return (String[]) values.toArray(new String[values.size()]);
	}

	public boolean getBoolean(String key) {
		// Boolean.valueOf is true only for "true" in any case; a missing key reads as "" and gives
		// false.
		return Boolean.valueOf(getString(key).trim()).booleanValue();
	}

	public boolean getBoolean(PreferenceTag tag) {
		return getBoolean(tag.key());
	}

	public void setValue(String key, String value) {
		if (prefs == null)
			return;
		// Only the first change of a key in temporary mode is recorded, so the value from before
		// temporary mode is the one restored; an absent key is recorded as null, which setValue
		// later turns into a remove.
		if (manager != null && manager.isTemporaryMode() && !temporaryKeys.containsKey(key))
			temporaryKeys.put(key, prefs.get(key, null));
		if (value == null)
			prefs.remove(key);
		else
			prefs.put(key, value);
	}

	public void setValue(String key, boolean value) {
		setValue(key, String.valueOf(value));
	}

	public void setValues(String key, String[] values) {
		// The values are joined with no trimming or escaping; an empty array stores "" instead of
		// removing the key, so isSet is then true.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(ARRAY_SEPARATOR);
			sb.append(values[i]);
		}
		setValue(key, sb.toString());
	}

	/**
	 * Values are enforced when a handler other than the one being edited sets them: this
	 * handler enforces nothing by itself.
	 */
	public boolean isEnforced(String key) {
		return false;
	}

	public boolean isEditable(PreferenceTag tag) {
		return isEditable(tag.key());
	}

	public boolean isEditable(String key) {
		return !notEditable.contains(key);
	}

	public boolean isSet(String key) {
		// A key stored with an empty value counts as set.
		return prefs != null && prefs.get(key, null) != null;
	}

	public boolean isSetEditable(String key) {
		return isSet(key) && isEditable(key);
	}

	public void setEditable(String key, boolean editable) {
		if (editable)
			notEditable.remove(key);
		else
			notEditable.add(key);
	}

	public boolean isArray(String key) {
		// True only when the separator appears, so a one-value list "a" is not an array while "a,"
		// is.
		return getString(key).indexOf(ARRAY_SEPARATOR) >= 0;
	}

	public void addValue(String key, String value) {
		// Appends at the end and keeps duplicates: adding "b" to "a,b" stores "a,b,b".
		String[] values = getStringArray(key);
		String[] added = new String[values.length + 1];
		System.arraycopy(values, 0, added, 0, values.length);
		added[values.length] = value;
		// This must be computed before setValues, because setValues goes through setValue, which
		// puts the key into temporaryKeys and would make containsKey true. A key already recorded
		// in temporaryKeys is restored whole later, so its added value is not tracked on its own.
		boolean temporary = manager != null && manager.isTemporaryMode() && !temporaryKeys.containsKey(key);
		setValues(key, added);
		if (temporary) {
			// only the value added is temporary, not the values kept before it
			temporaryKeys.remove(key);
			List list = (List) temporaryValues.get(key);
			if (list == null)
				temporaryValues.put(key, list = new ArrayList());
			list.add(value);
		}
	}

	public void remove(PreferenceTag tag) {
		remove(tag.key());
	}

	public void remove(String key) {
		// This writes to the node directly, bypassing setValue, so temporary mode records nothing
		// for it and removeTemporaryValues does not bring the key back.
		if (prefs != null)
			prefs.remove(key);
	}

	public void remove(PreferenceTag tag, String value) {
		remove(tag.key(), value);
	}

	public void remove(String key, String value) {
		// Every entry equal to value is dropped: removing "a" from "a,b,a" stores "b".
		String[] values = getStringArray(key);
		List list = new ArrayList();
		for (int i = 0; i < values.length; i++) {
			if (!values[i].equals(value))
				list.add(values[i]);
		}
		// The node is written only when something was dropped, so an absent value neither touches
		// the node nor is recorded in temporary mode.
		if (list.size() != values.length)
			setValues(key, (String[]) list.toArray(new String[list.size()]));
	}

	public void moveUp(PreferenceTag tag, String value) {
		move(tag.key(), value, -1);
	}

	public void moveDown(PreferenceTag tag, String value) {
		move(tag.key(), value, 1);
	}

	/**
	 * Swaps the first occurrence that has a neighbour at offset. For example, moveUp of "b" in {a,
	 * b, c} stores {b, a, c}. At either end nothing changes unless a later duplicate can move.
	 */
	private void move(String key, String value, int offset) {
		String[] values = getStringArray(key);
		for (int i = 0; i < values.length; i++) {
			int j = i + offset;
			if (values[i].equals(value) && j >= 0 && j < values.length) {
				values[i] = values[j];
				values[j] = value;
				setValues(key, values);
				return;
			}
		}
	}

	public void save() {
		if (prefs == null)
			return;
		try {
			// flush writes the node to its backing store; a failure is kept in status and logged,
			// not thrown.
			prefs.flush();
		} catch (BackingStoreException e) {
			status = new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, e.getMessage(), e);
			log.error(e);
		}
	}

	/**
	 * Captures the values of otherPref; null drops the captured values.
	 */
	public void backup(ICicPreferenceHandler otherPref) {
		if (otherPref == null || otherPref.getPreferences() == null) {
			backup = null;
			return;
		}
		backup = copyValues(otherPref.getPreferences());
	}

	public void restoreBackup() {
		if (backup == null || prefs == null)
			return;
		try {
			// If clear fails, the backed-up values are still put over whatever keys remain in the
			// node.
			prefs.clear();
		} catch (BackingStoreException e) {
			log.error(e);
		}
		for (Iterator it = backup.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			prefs.put((String) e.getKey(), (String) e.getValue());
		}
		backup = null;
	}

	/**
	 * Drops the values set while the preference manager was in temporary mode: a key set then
	 * gets back the value it had before, a value added then is taken out of its key's values.
	 */
	public void removeTemporaryValues() {
		// The maps are swapped before undoing. The remove and setValue calls below may record into
		// the maps again if the manager is still in temporary mode, and they then write into the
		// fresh maps instead of the ones being iterated.
		Map keys = temporaryKeys;
		Map values = temporaryValues;
		temporaryKeys = new HashMap();
		temporaryValues = new HashMap();
		// Added values are taken out before keys are restored, so a key recorded in both ends with
		// its earlier value.
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			for (Iterator v = ((List) e.getValue()).iterator(); v.hasNext();)
				remove((String) e.getKey(), (String) v.next());
		}
		for (Iterator it = keys.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// A recorded null removes the key again.
			setValue((String) e.getKey(), (String) e.getValue());
		}
		// Drops whatever the undo calls above recorded while temporary mode was still on.
		temporaryKeys.clear();
		temporaryValues.clear();
	}

	/**
	 * Each value is copied as a string; if keys() fails, the map stays empty and the error is
	 * logged.
	 */
	protected static Map copyValues(IEclipsePreferences node) {
		Map values = new HashMap();
		try {
			String[] keys = node.keys();
			for (int i = 0; i < keys.length; i++)
				values.put(keys[i], node.get(keys[i], EMPTY_STRING));
		} catch (BackingStoreException e) {
			log.error(e);
		}
		return values;
	}
}
