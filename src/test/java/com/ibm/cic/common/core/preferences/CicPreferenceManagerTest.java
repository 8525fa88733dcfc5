/*
 * Managers are built from in-memory constant handlers, one for defaults and one for current
 * values, while prefsFile writes a one-key Properties file into a temporary directory for the
 * remote and directory handlers. A value is looked up in the remote handler, then in current, then
 * in defaults. setRemotePreferenceHandler reads the remote file's path from the current values, so
 * it has to be called again whenever that path changes. Each test gets its own temporary directory
 * and handlers.
 */
package com.ibm.cic.common.core.preferences;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Lookup order of the preference manager (remote, then current, then defaults), the editing of
 * values, and preference files on disk.
 */
public class CicPreferenceManagerTest {

	@TempDir
	File dir;

	/**
	 * The log location key is used as a plain string key throughout.
	 */
	private static final String KEY = ICicPreferenceConstants.LOG_LOCATION.key();

	private CicPreferenceManager manager(ICicPreferenceHandler defaults, ICicPreferenceHandler current) {
		CicPreferenceManager manager = new CicPreferenceManager();
		manager.setDefaultsPreferenceHandler(defaults);
		manager.setCurrentPreferenceHandler(current);
		return manager;
	}

	/**
	 * The file is written in Properties format, with its escaping, and closed before the path is
	 * returned so that readers see complete contents.
	 */
	private File prefsFile(String name, String key, String value) throws IOException {
		File file = new File(dir, name);
		Properties props = new Properties();
		props.setProperty(key, value);
		FileOutputStream out = new FileOutputStream(file);
		props.store(out, null);
		out.close();
		return file;
	}

	@Test
	public void currentOverridesDefaultsAndRemoteIsEnforced() throws IOException {
		CicConstantPreferenceHandler defaults = new CicConstantPreferenceHandler();
		CicConstantPreferenceHandler current = new CicConstantPreferenceHandler();
		CicPreferenceManager manager = manager(defaults, current);

		// No handler holds the key yet, so the caller's fallback is returned.
		assertEquals("fallback", manager.getString(KEY, "fallback"));
		defaults.setValue(KEY, "/default");
		assertEquals("/default", manager.getString(KEY));
		current.setValue(KEY, "/mine");
		assertEquals("/mine", manager.getString(KEY));
		// getDefaultString looks only at the defaults handler, so the current value does not hide
		// it.
		assertEquals("/default", manager.getDefaultString(KEY));
		assertTrue(manager.isEditable(ICicPreferenceConstants.LOG_LOCATION));

		// the current preferences name a remote preference file: its values win and are locked
		current.setValue(ICicPreferenceConstants.PREF_LOCATION.key(), prefsFile("remote.prefs", KEY, "/enforced").getPath());
		manager.setRemotePreferenceHandler();
		assertEquals("/enforced", manager.getString(KEY));
		// A key set by the remote file can no longer be edited through the manager.
		assertFalse(manager.isEditable(ICicPreferenceConstants.LOG_LOCATION));

		// a missing remote file means no remote preferences
		current.setValue(ICicPreferenceConstants.PREF_LOCATION.key(), new File(dir, "none.prefs").getPath());
		manager.setRemotePreferenceHandler();
		// Once the named file does not exist, the lookup drops back to the current value.
		assertEquals("/mine", manager.getString(KEY));
	}

	@Test
	public void arraysBooleansAndTemporaryHandler() {
		CicConstantPreferenceHandler current = new CicConstantPreferenceHandler();
		CicPreferenceManager manager = manager(new CicConstantPreferenceHandler(), current);
		ICicPreferenceConstants.PreferenceTag repos = ICicPreferenceConstants.REPOSITORY_LOCATIONS;

		manager.addValue(repos, "a");
		manager.addValue(repos, "b");
		// "b" is moved to the front and not added twice, which gives ["b", "a"].
		manager.addFirstValue(repos, "b", true);
		assertArrayEquals(new String[] { "b", "a" }, manager.getStringArray(repos.key()));
		// A change made directly on the handler shows in the manager, since the manager reads the
		// handler on each call.
		current.remove(repos.key(), "b");
		assertArrayEquals(new String[] { "a" }, manager.getStringArray(repos.key()));

		manager.setBoolean(ICicPreferenceConstants.SEARCH_FOR_UPDATES, true);
		assertTrue(manager.getBoolean(ICicPreferenceConstants.SEARCH_FOR_UPDATES.key()));

		// a temporary handler replaces the current one until the remote handler is set again
		CicConstantPreferenceHandler silent = new CicConstantPreferenceHandler();
		manager.setTemporaryRemotePreferenceHandler(silent, true);
		// The empty temporary handler hides the current true value, and an unset boolean reads
		// false.
		assertFalse(manager.getBoolean(ICicPreferenceConstants.SEARCH_FOR_UPDATES.key()));
		manager.setValue(ICicPreferenceConstants.LOG_LOCATION, "/tmp/log");
		silent.removeTemporaryValues();
		// After removeTemporaryValues the temporary handler holds no log location.
		assertFalse(silent.isSet(KEY));
		manager.setRemotePreferenceHandler();
		// Setting the remote handler again brings back the same current handler instance.
		assertTrue(manager.getCurrentPreferenceHandler() == current);
	}

	@Test
	public void dirHandlerLoadsAndSaves() throws IOException {
		File file = prefsFile("defaults.prefs", KEY, "/from/file");
		CicDirPreferenceHandler handler = new CicDirPreferenceHandler(file.getPath());
		// A handler is valid only when its file could be loaded.
		assertTrue(handler.isValid());
		assertEquals("/from/file", handler.getString(KEY));

		handler.setValue(KEY, "/changed");
		handler.save();
		// A second handler reading the same path proves that save wrote the file.
		assertEquals("/changed", new CicDirPreferenceHandler(file.getPath()).getString(KEY));
		assertFalse(new CicDirPreferenceHandler(new File(dir, "missing.prefs").getPath()).isValid());
	}

	@Test
	public void dirHandlerSaveKeepsTheValuesOfChildNodes() throws IOException {
		// a key with a node path is loaded into a child node, and written back from there
		File file = prefsFile("nodes.prefs", "child/sub/key", "nested");
		CicDirPreferenceHandler handler = new CicDirPreferenceHandler(file.getPath());
		handler.setValue(KEY, "/changed");
		handler.save();

		Properties saved = new Properties();
		FileInputStream in = new FileInputStream(file);
		saved.load(in);
		in.close();
		// The nested key comes back unchanged beside the edited top-level key.
		assertEquals("nested", saved.getProperty("child/sub/key"));
		assertEquals("/changed", saved.getProperty(KEY));
	}
}
