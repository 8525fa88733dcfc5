/*
 * Each test parses the bundled sample offering, picks the offering's features by id, hands them to
 * a new SelectorExpander and lists the ids of the installable units that the expansion selects.
 * The platform must already be running before the parse, so it is started once for the class. The
 * helper checks that the expansion status is OK before it collects ids, so a failed expansion
 * stops the test there and not at the id comparison.
 */
package com.ibm.cic.common.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.model.expander.ExpanderUtils;
import com.ibm.cic.common.core.model.expander.SelectorExpander;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Expanding an offering's selected features into the installable units to install.
 */
class SelectorExpanderTest {

	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		// The platform setup of the parser tests is reused, with its areas under this class's
		// temporary directory.
		MetadataParserWriterTest.startPlatform(area);
	}

	private static IOffering sample() throws Exception {
		InputStream in = SelectorExpanderTest.class.getResourceAsStream("sample.offering");
		// The resource name goes in with the stream, and the parser gets no argument beyond null.
		return new Parser(null).parseOffering(in, "sample.offering");
	}

	private static List<String> expandedIUs(IOffering offering, String... featureIds) {
		SelectorExpander expander = new SelectorExpander();
		Collection<IFeature> features = new ArrayList<IFeature>();
		// The feature list is untyped, so each element is cast; ids that match no feature are
		// ignored, and an empty id list gives an empty selection.
		for (Iterator it = offering.getFeatureGroup().getFeatures().iterator(); it.hasNext();) {
			IFeature feature = (IFeature) it.next();
			if (Arrays.asList(featureIds).contains(feature.getIdentity().getId()))
				features.add(feature);
		}
		expander.addOffering(offering, features);
		IStatus status = expander.expand(null);
		assertTrue(status.isOK(), status.toString());
		List<String> ids = new ArrayList<String>();
		// The ids keep the order in which getAllIUs returns the units, and the assertions compare
		// ordered lists.
		for (IInstallableUnit iu : ExpanderUtils.getAllIUs(expander))
			ids.add(iu.getIdentity().getId());
		return ids;
	}

	@Test
	void featuresSelectTheirUnits() throws Exception {
		IOffering offering = sample();
		// With only "core" the doc unit's condition or(docs, not(core_sel)) is false on both
		// sides, so only bin is taken.
		assertEquals(Arrays.asList("com.example.bin"), expandedIUs(offering, "core"));
		assertEquals(Arrays.asList("com.example.bin", "com.example.doc"), expandedIUs(offering, "core", "docs"));
		// doc is selected by or(docs, not(core_sel)): without core it is taken
		assertEquals(Arrays.asList("com.example.doc"), expandedIUs(offering));
	}

	@Test
	void includedEntityOutsideToleranceIsReported() throws Exception {
		IOffering offering = sample();
		IIncludedShareableEntity ise = (IIncludedShareableEntity) offering.getAssembly().getChildren().get(0);
		// Version 3.0.0 places the included entity outside the range that its include accepts.
		ise.getShareableEntity().setVersion(new org.osgi.framework.Version(3, 0, 0));
		SelectorExpander expander = new SelectorExpander();
		expander.addOffering(offering, Arrays.asList((IFeature) offering.getFeatureGroup().getFeatures().get(0)));
		// The expansion fails with ERROR, but the shareable entities it reached are still found in
		// the root context.
		assertEquals(IStatus.ERROR, expander.expand(null).getSeverity());
		assertTrue(expander.hasToleranceError());
		assertFalse(ExpanderUtils.getAllShareableEntities(expander.getRootContext()).isEmpty());
	}
}
