/*
 * Checks that a node got from a remote configuration context on a temporary folder is flushed to
 * .settings/<node>.prefs under that folder, and that a fresh getNode reads the value back.
 */
package com.ibm.cic.agent.internal.adapters.eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.internal.preferences.RemoteConfigurationContext;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A preference set in the configuration scope of an Eclipse that is not the running one.
 */
class ConfigurationPreferenceTest {

	@TempDir
	Path configuration;

	@Test
	void aFlushedPreferenceIsInTheNodeFileAndReadBack() throws Exception {
		// The Eclipse Path is spelled out because java.nio.file.Path is imported under the same
		// simple name.
		RemoteConfigurationContext context = new RemoteConfigurationContext(new org.eclipse.core.runtime.Path(configuration.toString()));
		IEclipsePreferences node = context.getNode("org.example.node");
		node.put("key", "value");
		node.flush();

		Path prefs = configuration.resolve(".settings/org.example.node.prefs");
		assertTrue(Files.readString(prefs).contains("key=value"));
		assertEquals("value", context.getNode("org.example.node").get("key", null));
	}
}
