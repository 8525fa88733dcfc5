/*
 * Builds a pair list from the sample offering's two installable units and removes units from
 * either side, checking that a pair lives on while one side is set and is dropped, also from
 * lookup by qualified id, once both sides are empty.
 */
package com.ibm.cic.common.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Taking units off the sides of the install/update pairs, as the Eclipse qualification does for
 * units it handles itself.
 */
class InstallableUnitPairTest {

	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		MetadataParserWriterTest.startPlatform(area);
	}

	@Test
	void removingBothSidesDropsThePair() throws Exception {
		IOffering offering = new Parser(null).parseOffering(getClass().getResourceAsStream("sample.offering"), "sample.offering");
		List ius = ((IShareableUnit) ((IIncludedShareableEntity) offering.getAssembly().getChildren().get(0)).getShareableEntity())
				.getInstallableUnits();
		IInstallableUnit bin = (IInstallableUnit) ius.get(0);
		IInstallableUnit doc = (IInstallableUnit) ius.get(1);
		// bin goes on both sides of one pair and doc only on the to side of another, so the list
		// starts with two pairs.
		InstallableUnitPair.List pairs = new InstallableUnitPair.List(2);
		pairs.addFrom(bin);
		pairs.addTo(bin);
		pairs.addTo(doc);

		// doc's pair has no from side, so removing its to side drops the whole pair and the later
		// removeFrom finds nothing.
		pairs.removeTo(doc);
		pairs.removeFrom(doc); // not on the from side: nothing changes
		assertEquals(1, pairs.getPairs().length);
		pairs.removeFrom(bin);
		assertNull(pairs.getPairs()[0].getFrom());
		assertSame(bin, pairs.getPairs()[0].getTo());
		pairs.removeTo(bin);
		assertEquals(0, pairs.getPairs().length);
		assertNull(pairs.get(bin.getQualifiedId()));
	}
}
