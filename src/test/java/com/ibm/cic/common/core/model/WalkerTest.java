/*
 * A Walker subclass records the id of each assembly, shareable unit and installable unit in the
 * order it visits them, so the recorded list shows both what was walked and in what order. One
 * test clears an include's target and compares a walk that allows unresolved includes with one
 * that does not. The other test walks with a monitor that is already canceled.
 */
package com.ibm.cic.common.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Walking an offering whose include is not resolved, as the install registry's consistency check
 * does.
 */
class WalkerTest {

	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		MetadataParserWriterTest.startPlatform(area);
	}

	/**
	 * Unresolved includes must be allowed before the walk starts, which is why the constructor
	 * does it.
	 */
	private static class Trace extends Walker {
		final List<String> units = new ArrayList<String>();

		Trace(boolean allowUnresolved) {
			if (allowUnresolved)
				allowUnresolvedIncludes();
		}

		public void doAssembly(IAssembly assembly) {
			units.add(assembly.getIdentity().getId());
		}

		public void doShareableUnit(IShareableUnit su) {
			units.add(su.getIdentity().getId());
		}

		public void doInstallableUnit(IInstallableUnit iu) {
			units.add(iu.getIdentity().getId());
		}
	}

	@Test
	void unresolvedIncludesAreSkippedOnlyWhenAllowed() throws Exception {
		IOffering offering = new Parser(null).parseOffering(getClass().getResourceAsStream("sample.offering"), "sample.offering");
		Trace resolved = new Trace(false);
		// The assembly comes first, then the included shareable unit, then its installable units
		// in document order.
		resolved.walkIncludesUnchecked(offering);
		assertEquals(List.of("com.example.tool.main", "com.example.su", "com.example.bin", "com.example.doc"), resolved.units);

		((IIncludedShareableEntity) offering.getAssembly().getChildren().get(0)).setShareableEntity(null);
		Trace skipping = new Trace(true);
		skipping.walkIncludesUnchecked(offering);
		// The unresolved include is skipped along with everything beneath it, so only the assembly
		// is recorded.
		assertEquals(List.of("com.example.tool.main"), skipping.units);
		// Without the allowance, reaching the unresolved include raises an AssertionError.
		assertThrows(AssertionError.class, () -> new Trace(false).walkIncludesUnchecked(offering));
	}

	@Test
	void canceledWalkOfAnOfferingEndsWithoutCause() throws Exception {
		IOffering offering = new Parser(null).parseOffering(getClass().getResourceAsStream("sample.offering"), "sample.offering");
		NullProgressMonitor monitor = new NullProgressMonitor();
		monitor.setCanceled(true);
		// the walk of the offering's assembly is canceled: that is reported as it is, not as a failure
		InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> new Trace(false).walkIncludes(offering, monitor));
		// A null target exception is how the canceled walk is told apart from a failure.
		assertNull(e.getTargetException());
	}
}
