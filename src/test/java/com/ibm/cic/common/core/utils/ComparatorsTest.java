/*
 * Comparators.compare is checked on the right bounds of version ranges: a range given as a single
 * version, such as "1.0.0", has no maximum, and that missing maximum must rank above any real
 * version.
 */
package com.ibm.cic.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/**
 * Version comparison on range bounds, where a missing maximum means no upper bound.
 */
class ComparatorsTest {

	@Test
	void missingMaximumIsAboveEveryVersion() {
		VersionRange unbounded = new VersionRange("1.0.0");
		VersionRange bounded = new VersionRange("[1.0.0,2.0.0)");
		Version v = new Version(5, 0, 0);
		assertTrue(Comparators.compare(unbounded.getRight(), v) > 0);
		assertTrue(Comparators.compare(v, unbounded.getRight()) < 0);
		// The missing maximum compares equal to null, so both count as no bound.
		assertEquals(0, Comparators.compare(unbounded.getRight(), null));
		assertTrue(Comparators.compare(bounded.getRight(), v) < 0);
		// The exclusive bound 2.0.0 still compares equal to version 2.0.0, which shows that
		// compare ignores whether a bound is inclusive.
		assertEquals(0, Comparators.compare(bounded.getRight(), new Version(2, 0, 0)));
	}
}
