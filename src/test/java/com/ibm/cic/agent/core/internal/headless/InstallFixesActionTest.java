/*
 * Checks how install-fixes option strings map to constants. Lookup ignores case, and an unknown
 * name falls back to ALL, although the validity check rejects it and null. A null name gives NONE
 * when the boolean is true and ALL when it is false.
 */
package com.ibm.cic.agent.core.internal.headless;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InstallFixesActionTest {

	@Test
	void namesOfTheInstallFixesOptionAreRecognised() {
		assertSame(InstallFixesAction.RECOMMENDED, InstallFixesAction.getInstallFixesAction("Recommended"));
		assertSame(InstallFixesAction.NONE, InstallFixesAction.getInstallFixesAction("none"));
		assertTrue(InstallFixesAction.isValidInstallFixesString("all"));
		assertFalse(InstallFixesAction.isValidInstallFixesString("some"));
		assertFalse(InstallFixesAction.isValidInstallFixesString(null));
	}

	@Test
	void defaultDependsOnWhetherAVersionWasGiven() {
		assertSame(InstallFixesAction.NONE, InstallFixesAction.getInstallFixesAction(null, true));
		assertSame(InstallFixesAction.ALL, InstallFixesAction.getInstallFixesAction(null, false));
		assertSame(InstallFixesAction.ALL, InstallFixesAction.getInstallFixesAction("bogus"));
	}
}
