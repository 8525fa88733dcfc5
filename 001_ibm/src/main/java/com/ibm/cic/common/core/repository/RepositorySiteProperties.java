package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The site properties of a repository, kept in memory. Sub-classes read and write them from the
 * repository's property files.
 */
public class RepositorySiteProperties {

	private final Properties properties = new Properties();

	/** @return true when there are properties */
	public boolean exists() {
		return !properties.isEmpty();
	}

	/** @return whether the file holds site properties; none does for properties in memory */
	public boolean isSitePropertyFile(String name) {
		return false;
	}

	public void clear() {
		properties.clear();
	}

	/** Nothing to read for properties in memory. */
	public IStatus load() {
		return Status.OK_STATUS;
	}

	/** Nothing to write for properties in memory. */
	public void save() throws IOException {
	}

	public void putAll(Map map) {
		properties.putAll(map);
	}

	public boolean isEmpty() {
		return properties.isEmpty();
	}

	public Properties getProperties() {
		return properties;
	}

	public Object remove(Object key) {
		return properties.remove(key);
	}

	/** @return the value, or the empty string when the key has none */
	public String getProperty(String key) {
		Object value = properties.get(key);
		return value == null ? org.eclipse.core.runtime.Preferences.STRING_DEFAULT_DEFAULT : (String) value;
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/** @return the handler of the child preferences; properties in memory have none */
	public ICicPreferenceHandler getChildPreferenceHandler(String childHandlerId) {
		return null;
	}
}
