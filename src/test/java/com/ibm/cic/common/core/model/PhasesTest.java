/*
 * Checks Phases' mapping between numbers and names and its grouping of numbers: every phase number
 * maps to a name and back, names are case-sensitive, unknown numbers have no name, and numbers
 * fall into installation and uninstallation groups.
 */
package com.ibm.cic.common.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PhasesTest {

	@Test
	void everyPhaseNameReadsBackAsItsPhase() {
		int[] phases = Phases.getAllPhases();
		for (int i = 0; i < phases.length; i++) {
			assertEquals(phases[i], Phases.nameToPhase(Phases.phaseToName(phases[i])));
		}
		assertEquals(21, Phases.nameToPhase("install"));
		assertEquals(51, Phases.nameToPhase("uninstall"));
	}

	@Test
	void unknownPhasesAndNamesAreRejected() {
		// Lookup is case-sensitive: INSTALL in upper case gives -1.
		assertEquals(-1, Phases.nameToPhase("INSTALL"));
		assertNull(Phases.phaseToName(20));
		assertFalse(Phases.isInstallationPhase(20));
		assertFalse(Phases.isUninstallationPhase(99));
	}

	@Test
	void adapterPhasesSplitIntoInstallAndUndo() {
		// 10, 21 and 30 count as installing and 40, 51 and 60 as uninstalling, while 20 is neither
		// a phase nor installing.
		assertTrue(Phases.isInstallationPhase(10) && Phases.isInstallationPhase(21) && Phases.isInstallationPhase(30));
		assertTrue(Phases.isUninstallationPhase(40) && Phases.isUninstallationPhase(51) && Phases.isUninstallationPhase(60));
		assertFalse(Phases.isUninstallationPhase(21));
	}
}
