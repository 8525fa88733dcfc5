/*
 * Checks that level numbers and the names written in logs map to each other both ways, and the
 * numeric order of the levels.
 */
package com.ibm.cic.common.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LevelTest {

	@Test
	void namesWrittenInTheLogReadBackToTheSameLevel() {
		int[] levels = {Level.DEBUG, Level.INFO, Level.NOTE, Level.WARNING, Level.ERROR};
		for (int i = 0; i < levels.length; i++)
			assertEquals(levels[i], Level.getLevel(Level.getName(levels[i])));
		// Surrounding spaces and lower case still give the level.
		assertEquals(Level.WARNING, Level.getLevel(" warning "));
	}

	@Test
	void unknownOrMissingNameGivesMinusOne() {
		assertEquals(-1, Level.getLevel("LOUD"));
		// A null name gives -1, the same as an unknown one, rather than an exception.
		assertEquals(-1, Level.getLevel(null));
	}

	@Test
	void severitiesFromInfoUpAreConsecutiveBelowMax() {
		// the console log filters index INFO..ERROR as 0..3
		assertEquals(3, Level.ERROR - Level.INFO);
		// All five levels lie strictly between MIN and MAX.
		assertTrue(Level.DEBUG > Level.MIN && Level.ERROR < Level.MAX);
	}
}
