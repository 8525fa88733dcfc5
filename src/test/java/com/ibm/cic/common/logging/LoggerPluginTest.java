package com.ibm.cic.common.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Plugin;
import org.junit.jupiter.api.Test;

/**
 * Loggers of a plug-in take their level from its debug options; a plug-in not running as a
 * bundle (as in a plain test) has none, and its loggers keep the default level.
 */
class LoggerPluginTest {

	@Test
	void pluginWithoutBundleKeepsDefaultLevel() {
		Logger logger = Logger.getLogger(LoggerPluginTest.class, new Plugin() {
		});
		assertEquals(LoggerPluginTest.class.getName(), logger.getName());
		assertTrue(logger.isInfoLoggable());
	}
}
