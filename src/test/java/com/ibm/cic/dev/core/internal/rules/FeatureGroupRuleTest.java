package com.ibm.cic.dev.core.internal.rules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.junit.jupiter.api.Test;

/**
 * The rule the dev core applies to authored offerings: a feature group directly under an offering
 * must be of the kind requiredAndVisible (the kind the offering writers give the root group).
 */
class FeatureGroupRuleTest {

	private static boolean error(String kind) {
		CicXMLCore xml = new CicXMLCore();
		IXMLTextModelItem offering = xml.createItem("offering");
		IXMLTextModelItem group = xml.createItem("featureGroup");
		group.setAttributeValue("kind", kind);
		offering.addChild(group);
		new FeatureGroupRule().check(null, null, group);
		return group.hasError();
	}

	@Test
	void rootFeatureGroupKind() {
		assertFalse(error("requiredAndVisible"));
		assertTrue(error("requiredAndNotVisible"));
	}
}
