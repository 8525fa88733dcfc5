/*
 * Builds a repository whose offering brings a plug-in jar with a custom panel, then walks the
 * console Install wizard through it in one scripted session. repository copies the offering with a
 * default Linux install location and an English locale added. It packs the jar from the bundle's
 * manifest, its plugin.xml and the panel class compiled into target/test-classes, so the test
 * classes must be compiled before this test runs. The test checks the panel's default port, the
 * error on a non-numeric entry, the accepted value, and the property stored in
 * installRegistry.xml.
 */
package com.ibm.cic.agent.internal.console;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An offering that brings its own custom panel: its plug-in (src/test/resources/agent/panelbundle with the compiled
 * com.example.panel.ui.ExamplePanel) is loaded into the agent when the package is chosen, the Install wizard shows the
 * panel, checks the value entered and the install keeps it in the package group.
 */
class ConsoleCustomPanelIT {

	@TempDir
	File area;

	/** Copies src/test/resources/agent/panelrepo to repo, with the default location inst and the offering's plug-in jar. */
	private void repository(File repo, File inst) throws Exception {
		new File(repo, "Offerings").mkdirs();
		new File(repo, "plugins").mkdirs();
		Files.copy(Paths.get("src/test/resources/agent/panelrepo/repository.config"), new File(repo, "repository.config").toPath());
		String name = "Offerings/com.example.panel_1.0.0.offering";
		String offering = new String(Files.readAllBytes(Paths.get("src/test/resources/agent/panelrepo", name)), StandardCharsets.UTF_8);
		// The two properties are inserted before default.profile, which stays in place after them.
		offering = offering.replace("<property name='default.profile'", "<property name='default.location.linux' value='" + inst + "'/>\n  <property name='localeLanguages' value='en'/>\n  <property name='default.profile'");
		Files.write(new File(repo, name).toPath(), offering.getBytes(StandardCharsets.UTF_8));
		Manifest manifest;
		try (InputStream in = new FileInputStream("src/test/resources/agent/panelbundle/META-INF/MANIFEST.MF")) {
			manifest = new Manifest(in);
		}
		// The JarOutputStream constructor that takes a manifest writes it as the first entry,
		// META-INF/MANIFEST.MF, ahead of plugin.xml and the class file.
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(repo, "plugins/com.example.panel.ui_1.0.0.jar")), manifest)) {
			jar.putNextEntry(new JarEntry("plugin.xml"));
			jar.write(Files.readAllBytes(Paths.get("src/test/resources/agent/panelbundle/plugin.xml")));
			jar.putNextEntry(new JarEntry("com/example/panel/ui/ExamplePanel.class"));
			jar.write(Files.readAllBytes(Paths.get("target/test-classes/com/example/panel/ui/ExamplePanel.class")));
		}
	}

	@Test
	void offeringPanelTakesTheValueAndTheInstallKeepsIt() throws Exception {
		File repo = new File(area, "repo");
		File inst = new File(area, "inst");
		repository(repo, inst);
		// In this script abc is entered as the port and refused, then 9090 is entered and kept.
		// The remaining answers walk the wizard to install and finish.
		String out = new ConsoleSession(area).run("p", "1", "d", repo.getPath(), "a", "r",
				"1", "1", "1", "n", "n", "n", "n", "1", "1", "abc", "1", "9090", "r", "n", "i", "f", "x");
		assertTrue(out.contains("Settings of Example Server 1.0.0\n     1. [Complete] Example server"), out);
		assertTrue(out.contains("Port                       :  8080"), out);
		assertTrue(out.contains("Port                       :  abc") && out.contains("Error: The port must be a number."), out);
		assertTrue(out.contains("Port                       :  9090") && out.contains("The packages were installed."), out);
		String registry = new String(Files.readAllBytes(new File(area, "data/installRegistry.xml").toPath()), StandardCharsets.UTF_8);
		// The stored property name joins the panel's key and the plug-in id with a comma.
		assertTrue(registry.contains("<property name='user.example.port,com.example.panel' value='9090'/>"), registry);
	}
}
