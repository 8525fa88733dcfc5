/*
 * Registers Msgs as exported messages through the extension registry, then checks that Translator
 * matches an English log line against those patterns and writes it again in German. Setup
 * contributes the extension point under the core plug-in's id first and then an extension naming
 * Msgs, so the extension has a point to attach to.
 */
package com.ibm.cic.common.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cic.common.core.repository.RepositoryGroupTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Log lines written with the messages of an exported class are translated into German, from this
 * package's messages.properties and messages_de.properties.
 */
class TranslatorTest {

	/**
	 * Its fields hold the English patterns that log lines are matched against; {0} and {1} stand
	 * for the values carried into the translated line.
	 */
	public static class Msgs {
		public static String copied = "Copied {0} (size {1})";
		public static String saved = "Saved {0}";
	}

	@BeforeAll
	static void exportMessages(@TempDir File area) throws Exception {
		RepositoryGroupTest.startPlatform(area);
		ExtensionRegistry registry = (ExtensionRegistry) Platform.getExtensionRegistry();
		// The temporary user token authorises both addContribution calls below.
		Object token = registry.getTemporaryUserToken();
		// The extension point has to be added before the extension that names it.
		registry.addContribution(stream("<plugin><extension-point id=\"exportMessages\" name=\"m\"/></plugin>"),
				ContributorFactorySimple.createContributor("com.ibm.cic.common.core"), false, "point", null, token);
		registry.addContribution(stream("<plugin><extension point=\"com.ibm.cic.common.core.exportMessages\"><messages class=\""
				+ Msgs.class.getName() + "\"/></extension></plugin>"),
				ContributorFactorySimple.createContributor("org.eclipse.osgi"), false, "messages", null, token);
	}

	private static ByteArrayInputStream stream(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void messageWithParenthesesIsTranslated() {
		// The parentheses in the pattern are plain text and must not break the match; a.txt and 3
		// fill the German pattern.
		assertEquals("Kopiert a.txt (Groesse 3)", new Translator(Locale.GERMAN).retranslate("Copied a.txt (size 3)"));
	}

	@Test
	void keyOnlyInBaseFileIsTranslated() {
		// The expected text shows that a key with no entry in the German file falls back to the
		// base messages.properties value.
		assertEquals("Stored a.txt", new Translator(Locale.GERMAN).retranslate("Saved a.txt"));
	}
}
