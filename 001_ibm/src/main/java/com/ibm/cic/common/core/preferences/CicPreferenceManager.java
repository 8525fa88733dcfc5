package com.ibm.cic.common.core.preferences;

import com.ibm.cic.common.core.utils.FileURLUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Holds the preference handlers of the process. A value is looked up in the remote handler
 * (whose values are enforced), then in the current handler, then in the defaults handler.
 */
public class CicPreferenceManager implements ICicPreferenceConstants {

	private static final CicPreferenceManager INSTANCE = new CicPreferenceManager();

	private ICicPreferenceHandler defaultsHandler;
	private ICicPreferenceHandler currentHandler;
	private ICicPreferenceHandler remoteHandler;
	private ICicPreferenceHandler backupHandler;
	private boolean temporaryMode;

	protected CicPreferenceManager() {
	}

	public static CicPreferenceManager getInstance() {
		return INSTANCE;
	}

	public ICicPreferenceHandler getDefaultsPreferenceHandler() {
		return defaultsHandler;
	}

	public void setDefaultsPreferenceHandler(ICicPreferenceHandler handler) {
		defaultsHandler = init(handler);
	}

	public ICicPreferenceHandler getCurrentPreferenceHandler() {
		return currentHandler;
	}

	public void setCurrentPreferenceHandler(ICicPreferenceHandler handler) {
		currentHandler = init(handler);
	}

	public boolean isTemporaryMode() {
		return temporaryMode;
	}

	/**
	 * While set, the values set are temporary: the handler drops them again with
	 * removeTemporaryValues (see ICicPreferenceHandler).
	 */
	public void setTemporaryMode(boolean isTemporary) {
		temporaryMode = isTemporary;
	}

	private ICicPreferenceHandler init(ICicPreferenceHandler handler) {
		if (handler != null)
			handler.init(this);
		return handler;
	}

	/**
	 * Ends a temporary handler, if any, and reads the remote preferences from the location that
	 * the current preferences name (PREF_LOCATION). Without such a location there is no remote
	 * handler.
	 */
	public void setRemotePreferenceHandler() {
		if (backupHandler != null) {
			currentHandler = backupHandler;
			backupHandler = null;
		}
		temporaryMode = false;
		remoteHandler = null;
		String location = currentHandler == null ? null : currentHandler.getString(PREF_LOCATION.key()).trim();
		if (location == null || location.length() == 0)
			return;
		ICicPreferenceHandler handler = null;
		if (FileURLUtil.isURLString(location, true)) {
			try {
				handler = new CicLocationPreferenceHandler(new URL(location));
			} catch (MalformedURLException e) {
				ICicPreferenceHandler.log.error(e);
			}
		} else {
			handler = new CicDirPreferenceHandler(location);
		}
		if (handler != null && handler.isValid())
			remoteHandler = init(handler);
	}

	/**
	 * Makes handler the current handler for a while; the previous one is kept and comes back
	 * with a null handler or setRemotePreferenceHandler. In temporary mode the values set are
	 * marked temporary (see ICicPreferenceHandler#removeTemporaryValues).
	 */
	public void setTemporaryRemotePreferenceHandler(ICicPreferenceHandler handler, boolean isTemporary) {
		temporaryMode = isTemporary;
		if (handler == null) {
			if (backupHandler != null) {
				currentHandler = backupHandler;
				backupHandler = null;
			}
			return;
		}
		if (backupHandler == null)
			backupHandler = currentHandler;
		currentHandler = init(handler);
	}

	/**
	 * Keeps the current handler: the one it replaced is dropped.
	 */
	public void removeBackup() {
		backupHandler = null;
	}

	private ICicPreferenceHandler handlerFor(String key) {
		if (remoteHandler != null && remoteHandler.isSet(key))
			return remoteHandler;
		if (currentHandler != null && currentHandler.isSet(key))
			return currentHandler;
		if (defaultsHandler != null && defaultsHandler.isSet(key))
			return defaultsHandler;
		return null;
	}

	public boolean isSet(String key) {
		return handlerFor(key) != null;
	}

	public String getString(String key) {
		return getString(key, EMPTY_STRING);
	}

	public String getString(String key, String defaultValue) {
		ICicPreferenceHandler handler = handlerFor(key);
		return handler == null ? defaultValue : handler.getString(key);
	}

	public String getDefaultString(String key) {
		if (defaultsHandler == null || !defaultsHandler.isSet(key))
			return EMPTY_STRING;
		return defaultsHandler.getString(key);
	}

	public String[] getStringArray(String key) {
		ICicPreferenceHandler handler = handlerFor(key);
		return handler == null ? new String[0] : handler.getStringArray(key);
	}

	public boolean getBoolean(String key) {
		return Boolean.valueOf(getString(key).trim()).booleanValue();
	}

	/**
	 * A preference the remote preferences enforce, or that the current handler locks, cannot be
	 * edited.
	 */
	public boolean isEditable(PreferenceTag tag) {
		if (remoteHandler != null && remoteHandler.isSet(tag.key()))
			return false;
		return currentHandler == null || currentHandler.isEditable(tag.key());
	}

	public void setValue(PreferenceTag tag, String value) {
		currentHandler.setValue(tag.key(), value);
	}

	public void setBoolean(PreferenceTag tag, boolean value) {
		currentHandler.setValue(tag.key(), value);
	}

	public void addValue(PreferenceTag tag, String value) {
		currentHandler.addValue(tag.key(), value);
	}

	/**
	 * Puts value at the front of the values of tag in the current preferences; with unique set,
	 * an equal value already there is dropped first.
	 */
	public void addFirstValue(PreferenceTag tag, String value, boolean unique) {
		String[] values = currentHandler.getStringArray(tag.key());
		java.util.List list = new java.util.ArrayList();
		list.add(value);
		for (int i = 0; i < values.length; i++) {
			if (!unique || !values[i].equals(value))
				list.add(values[i]);
		}
		currentHandler.setValues(tag.key(), (String[]) list.toArray(new String[list.size()]));
	}
}
