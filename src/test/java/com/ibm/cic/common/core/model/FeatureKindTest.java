/*
 * Checks FeatureKind's name lookup and flags: a kind's own name maps back to the same instance, an
 * unknown name maps to NOT_A_FEATURE_KIND, and the required, visible and selected-by-default flags
 * hold as expected for two kinds.
 */
package com.ibm.cic.common.core.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FeatureKindTest {

	@Test
	void kindAttributeValueReadsBackAsItsKind() {
		assertSame(FeatureKind.OPTIONAL_SELECTED, FeatureKind.nameToFeatureKind(FeatureKind.OPTIONAL_SELECTED.getName()));
		// "required" alone is not a kind name, so the lookup falls back to NOT_A_FEATURE_KIND.
		assertSame(FeatureKind.NOT_A_FEATURE_KIND, FeatureKind.nameToFeatureKind("required"));
		assertSame(FeatureKind.NOT_A_FEATURE_KIND, FeatureKind.nameToFeatureKind(FeatureKind.NOT_A_FEATURE_KIND.getName()));
	}

	@Test
	void requiredKindsAreSelectedAndOnlyExpressionKindWaitsForItsExpression() {
		assertTrue(FeatureKind.REQUIRED_NOT_VISIBLE.isRequired() && FeatureKind.REQUIRED_NOT_VISIBLE.isSelectedByDefault());
		assertFalse(FeatureKind.REQUIRED_NOT_VISIBLE.isVisible());
		assertFalse(FeatureKind.DYNAMICALLY_SELECTED.isRequired() || FeatureKind.DYNAMICALLY_SELECTED.isSelectedByDefault());
	}
}
