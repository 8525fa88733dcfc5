/*
 * Checks that AppFinder.getBase returns an empty string when the tests do not run under Web Start.
 */
package com.ibm.cic.agent.internal.appfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AppFinderTest {

	@Test
	void outsideWebStartTheBaseIsEmpty() {
		assertEquals("", AppFinder.getBase());
	}
}
