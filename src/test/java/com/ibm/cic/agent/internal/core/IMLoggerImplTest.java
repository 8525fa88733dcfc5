/*
 * Checks that a listener set on one IMLoggerImpl receives that logger's entries and no others,
 * with their logger name and formatted message. It also checks that log with a URL returns an
 * entry whose href is that URL.
 */
package com.ibm.cic.agent.internal.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cic.agent.core.api.ILogEntry;
import com.ibm.cic.agent.core.api.ILogListener;
import com.ibm.cic.common.logging.Level;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IMLoggerImplTest {

	@Test
	void listenerGetsItsLoggersEntriesWithHref() throws Exception {
		IMLoggerImpl logger = new IMLoggerImpl("h3.test.listened");
		IMLoggerImpl other = new IMLoggerImpl("h3.test.other");
		final List<ILogEntry> got = new ArrayList<ILogEntry>();
		// The listener is registered with level WARNING, and every entry logged below is an error.
		logger.setLevel(Level.WARNING, new ILogListener() {
			public void logEntry(ILogEntry entry) {
				got.add(entry);
			}

			public void close() {
			}
		});

		logger.error("first {0}", "x");
		other.error("not mine");
		ILogEntry withUrl = logger.log(Level.ERROR, "second", new Object[0], new URL("file:/tmp/help.html"));

		assertEquals(2, got.size());
		assertEquals("h3.test.listened", got.get(0).getLoggerName());
		// The {0} placeholder is filled with the argument x.
		assertEquals("first x", got.get(0).getFormattedMessage());
		assertEquals("file:/tmp/help.html", withUrl.getHref());
	}
}
