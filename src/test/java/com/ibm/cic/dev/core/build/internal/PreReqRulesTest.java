/*
 * Checks two prerequisite rules by building offering trees in memory, visiting them with a rule
 * and counting the statuses the rule reports. The rule130 and rule133 factories each replace the
 * shared collector before building their rule, so warnings must be called with a rule just made by
 * one of them. The count it returns is that fresh collector's, not a running total across
 * assertions.
 */
package com.ibm.cic.dev.core.build.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.build.SimpleStatusCollector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/**
 * The prerequisite rules the build applies to offerings: the agent 1.3 update check bundle for IM
 * after 1.3.0, the work item 21876 precheck bundle and property for IM 1.3.3 and later.
 */
class PreReqRulesTest {

	private static CicXMLCore xml;

	@BeforeAll
	static void core() {
		xml = new CicXMLCore();
	}

	private static IXMLTextModelItem item(String name, String... attrs) {
		IXMLTextModelItem item = xml.createItem(name);
		// Attributes come as name, value pairs; an odd count reads past the end and throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < attrs.length; i += 2)
			item.setAttributeValue(attrs[i], attrs[i + 1]);
		return item;
	}

	/** An offering with the given offering bundles. */
	private static IXMLTextModelItem offering(String... bundles) {
		IXMLTextModelItem off = item("offering", "id", "o", "version", "1.0.0");
		for (String b : bundles)
			off.addChild(item("offeringBundle", "id", b));
		return off;
	}

	private static int warnings(IXMLElementVisitor rule, IXMLTextModelItem offering) {
		// The visit reaches nested items too: a bundle named under an iu's adapterSpecificData
		// clears the warning just as an offering bundle does.
		offering.visit(rule);
		return collector.getStatus().length;
	}

	private static SimpleStatusCollector collector;

	private static IXMLElementVisitor rule133(String target) {
		collector = new SimpleStatusCollector();
		return new PreReq133Rule(new Version(target), "o.offering", collector);
	}

	private static IXMLElementVisitor rule130(String target) {
		collector = new SimpleStatusCollector();
		return new PreReqBundleRule("o.offering", collector, new Version(target));
	}

	@Test
	void agent13UpdateBundle() {
		// With a 1.4.0 target an empty offering gets one warning. Naming the update check bundle
		// as an offering bundle, or as an agent bundle inside an iu, clears it. A 1.3.0 target
		// asks for nothing.
		assertEquals(1, warnings(rule130("1.4.0"), offering()));
		assertEquals(0, warnings(rule130("1.4.0"), offering("com.ibm.cic.check.agent13.update")));
		IXMLTextModelItem viaIu = offering();
		IXMLTextModelItem iu = item("iu", "id", "x");
		IXMLTextModelItem asd = item("adapterSpecificData");
		asd.addChild(item("agentBundle", "id", "com.ibm.cic.check.agent13.update"));
		iu.addChild(asd);
		viaIu.addChild(iu);
		assertEquals(0, warnings(rule130("1.4.0"), viaIu));
		assertEquals(0, warnings(rule130("1.3.0"), offering()));
	}

	@Test
	void precheckFor133() {
		// An empty offering at 1.3.3 lacks both the precheck bundle and the property, giving two
		// warnings. With both present and the range ending in ')', none remain. Closing the range
		// with ']' leaves one.
		assertEquals(2, warnings(rule133("1.3.3"), offering()));
		IXMLTextModelItem complete = offering("com.ibm.cic.agent.precheck.workitem21876");
		complete.addChild(item("property", "name", "prereq.bundles.precheck", "value", "[1.3.2,1.3.3000):com.ibm.cic.agent.precheck.workitem21876"));
		assertEquals(0, warnings(rule133("1.4.0"), complete));
		IXMLTextModelItem wrongRange = offering("com.ibm.cic.agent.precheck.workitem21876");
		wrongRange.addChild(item("property", "name", "prereq.bundles.precheck", "value", "[1.3.2,1.3.3000]:com.ibm.cic.agent.precheck.workitem21876"));
		assertEquals(1, warnings(rule133("1.3.3"), wrongRange));
	}
}
