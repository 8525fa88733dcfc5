/*
 * Writes a small XML log and parses it with CicLogParser, checking the start time, each entry's
 * level, logger and message, and that a message over several lines becomes a parent entry with a
 * child entry per extra line. Before that, the core plug-in is given a bundle that reports the
 * core's symbolic name.
 */
package com.ibm.cic.common.logging.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.LogUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.Plugin;
import org.junit.jupiter.api.BeforeAll;
import org.osgi.framework.Bundle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading a log file back for the log viewer: each entry with its level and message, a message
 * of several lines split into child entries.
 */
class CicLogParserTest {

	/** The common core plug-in under its id, as outside a running platform. */
	@BeforeAll
	static void pluginWithItsId() throws Exception {
		// Only acts when there is no core plug-in or it has no bundle, so a plug-in from a running
		// platform is left as it is.
		if (ComIbmCicCommonCorePlugin.getDefault() == null || ComIbmCicCommonCorePlugin.getDefault().getBundle() == null) {
			// A dynamic proxy Bundle that answers getSymbolicName with the core's id; every other
			// call returns null.
			Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
					(proxy, method, args) -> "getSymbolicName".equals(method.getName()) ? "com.ibm.cic.common.core" : null);
			// Plugin keeps its bundle in a private field named bundle, so reflection is used to
			// set it on a new plug-in instance.
			Field field = Plugin.class.getDeclaredField("bundle");
			field.setAccessible(true);
			field.set(new ComIbmCicCommonCorePlugin(), bundle);
		}
	}

	@Test
	void logFileGivesEntriesWithMultiLineMessagesSplit(@TempDir File dir) throws Exception {
		File log = new File(dir, "log.xml");
		// The message joins two lines with LogUtil.NEWLINE, and the second line begins with an
		// ERROR: prefix; the second entry has no logger and no thread.
		String xml = "<?xml version='1.0' encoding='UTF-8'?><log start='100'>"
				+ "<entry num='1' time='5' level='INFO' thread='main'><logger>a.b</logger>"
				+ "<message>Installing" + LogUtil.NEWLINE + "ERROR: disk full</message></entry>"
				+ "<entry num='2' time='6' level='WARNING'><message>one line</message></entry></log>";
		Files.write(log.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		LogRecord record = new CicLogParser(null).parse(log);
		assertEquals("100", record.getStartTime());
		List entries = record.getRecords();
		assertEquals(2, entries.size());
		EntryRecord first = (EntryRecord) entries.get(0);
		assertEquals(Level.INFO, first.getLevel());
		assertEquals("a.b", first.getLogger());
		assertEquals("Installing", first.getMessageRecord().getMessage());
		// The second line becomes a child, its prefix giving its level.
		EntryRecord child = (EntryRecord) first.getChildren().get(0);
		assertEquals(Level.ERROR, child.getLevel());
		// The ERROR: prefix is removed but the space after it stays in the message.
		assertEquals(" disk full", child.getMessageRecord().getMessage());
		EntryRecord second = (EntryRecord) entries.get(1);
		assertEquals(Level.WARNING, second.getLevel());
		assertEquals("one line", second.getMessageRecord().getMessage());
	}
}
