/*
 * Builds offerings whose only content is a list of properties and checks how OfferingProperty and
 * OfferingUtil read them. The tests cover defaults when a property is absent, comma-separated
 * lists, version ranges, capability strings, bundle lists and requirements compared with the
 * current access-rights mode. The mode is a shared setting that the last test changes.
 */
package com.ibm.cic.common.core.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.preferences.CicCommonSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

/**
 * What the agent reads from an offering's properties in its metadata.
 */
class OfferingPropertyTest {

	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		MetadataParserWriterTest.startPlatform(area);
	}

	@AfterEach
	void resetMode() {
		// Setting the mode back to null after each test keeps one test's mode from leaking into
		// the next.
		CicCommonSettings.setAccessRightsMode((CicCommonSettings.AccessRights) null);
	}

	/**
	 * Properties come as name, value pairs, so the count must be even; names and values are pasted
	 * into the XML as they are, so they must not contain a single quote or an ampersand. With no
	 * arguments the offering has no properties.
	 */
	private static IOffering offering(String... properties) throws Exception {
		StringBuilder xml = new StringBuilder("<offering id='tool' version='1.0.0'>");
		for (int i = 0; i < properties.length; i += 2)
			xml.append("<property name='").append(properties[i]).append("' value='").append(properties[i + 1]).append("'/>");
		xml.append("</offering>");
		return new Parser(null).parseOffering(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)), "test");
	}

	@Test
	void readsPropertiesOfTheOffering() throws Exception {
		IOffering offering = offering("default.profile", "Tool", "offering.AllowsExistingLocation", "true",
				"offering.supercedes", "old.tool, older.tool");
		assertEquals("Tool", OfferingProperty.getDefaultProfile(offering));
		assertTrue(OfferingProperty.isExistingLocationAllowed(offering));
		assertFalse(OfferingProperty.isExtension(offering));
		// The supercedes list is split on commas and trimmed: "old.tool, older.tool" gives
		// old.tool, then older.tool.
		assertEquals(Arrays.asList(new SimpleIdentity("old.tool"), new SimpleIdentity("older.tool")), OfferingProperty.getSupercedes(offering));
		IOffering plain = offering();
		// Defaults without any property: an extension, no existing location, singleton "false",
		// every OS supported, rollback allowed, 64-bit and console mode supported.
		assertTrue(OfferingProperty.isExtension(plain));
		assertFalse(OfferingProperty.isExistingLocationAllowed(plain));
		// A null offering gives false instead of an exception.
		assertFalse(OfferingProperty.isExistingLocationAllowed(null));
		assertEquals("false", OfferingProperty.getSingletonOffering(plain));
		assertTrue(OfferingProperty.isSupportedOS(plain));
		assertTrue(OfferingProperty.isRollbackAllowed(plain, new Version("0.5.0")));
		assertTrue(OfferingProperty.supports64bitIm(plain));
		assertTrue(OfferingUtil.supportsConsoleMode(plain).isOK());
	}

	@Test
	void profileShareSetsAndTheUniversalSet() throws Exception {
		assertTrue(OfferingProperty.getProfileShareSet(offering()).isEmpty());
		// The value "false" counts as no share set, the same as a missing property.
		assertTrue(OfferingProperty.getProfileShareSet(offering("profileShare", "false")).isEmpty());
		// A comma list is split, trimmed and kept in its order.
		assertEquals(new LinkedHashSet(Arrays.asList("ide", "web")), OfferingProperty.getProfileShareSet(offering("profileShare", "ide, web")));
		// UNIVERSAL_SET is its own instance, so it can be told apart from the empty set by
		// identity.
		assertNotSame(java.util.Collections.EMPTY_SET, OfferingProperty.UNIVERSAL_SET);
	}

	@Test
	void limitsOfTheOffering() throws Exception {
		IOffering offering = offering("offering.supportedOS", "aix,hpux", "offering.rollback.tolerance", "[1.0.0,2.0.0)",
				"offering.supports.console", "false", "offering.supportedAccessRights", "admin");
		// The check holds on any platform other than aix or hpux.
		assertFalse(OfferingProperty.isSupportedOS(offering));
		assertTrue(OfferingProperty.isRollbackAllowed(offering, new Version("1.2.0")));
		// 1.2.0 lies inside [1.0.0,2.0.0) and 0.9.0 below it.
		assertFalse(OfferingProperty.isRollbackAllowed(offering, new Version("0.9.0")));
		assertEquals(IStatus.ERROR, OfferingUtil.supportsConsoleMode(offering).getSeverity());

		// The offering is limited to admin rights: in non-admin mode only the user-rights check
		// flags it, in group mode only the group check does, and an offering without the property
		// passes the group check.
		CicCommonSettings.setAccessRightsMode(CicCommonSettings.AccessRights.NON_ADMIN_MODE);
		assertTrue(OfferingProperty.hasUnacceptableRequirementForUserRights(offering));
		assertFalse(OfferingProperty.hasUnacceptableRequirementForGroupMode(offering));
		CicCommonSettings.setAccessRightsMode(CicCommonSettings.AccessRights.GROUP_MODE);
		assertFalse(OfferingProperty.hasUnacceptableRequirementForUserRights(offering));
		assertTrue(OfferingProperty.hasUnacceptableRequirementForGroupMode(offering));
		assertFalse(OfferingProperty.hasUnacceptableRequirementForGroupMode(offering()));
	}

	@Test
	void capabilitiesOfExtensions() throws Exception {
		// Capabilities are separated by ';', each an id, an optional version range and an optional
		// ':' name.
		IOffering base = offering("offering.requiresExtensions", "db[1.0.0,2.0.0):Database support;web");
		assertEquals("db", OfferingProperty.extractCapabilityId("db[1.0.0,2.0.0)"));
		assertTrue(OfferingProperty.extractCapabilityVersion("db[1.0.0,2.0.0)").isIncluded(new Version("1.5.0")));
		assertFalse(OfferingProperty.extractCapabilityVersion("db[1.0.0,2.0.0)").isIncluded(new Version("2.0.0")));
		// With no range, every version is included, as 9.0.0 shows.
		assertTrue(OfferingProperty.extractCapabilityVersion("web").isIncluded(new Version("9.0.0")));
		assertEquals("Database support", OfferingProperty.getCapabilityName(base, "db"));
		// Without a name the capability's id is returned.
		assertEquals("web", OfferingProperty.getCapabilityName(base, "web"));
	}

	@Test
	void bundlesTheOfferingNames() throws Exception {
		IOffering offering = offering("prereq.bundles.precheck", "[1.3.2,1.3.3000):check.old, [1.4.0,2.0.0):check.new",
				"dependencies.bundles", "dep.a:com.a.Check, dep.a:com.a.Other, dep.a:com.a.Check, dep.b", "prereq.bundles", "pre.a");
		// 1.4.1 lies outside [1.3.2,1.3.3000) and inside [1.4.0,2.0.0), so only check.new applies.
		ISelectionExpression.ISelectedByBundle[] precheck = OfferingUtil.getPrecheckBundles(offering, new Version("1.4.1"));
		assertEquals(1, precheck.length);
		assertEquals("check.new", precheck[0].getBundleId());
		assertEquals("pre.a", OfferingUtil.getPrereqBundles(offering)[0].getBundleId());
		// Four dependency entries give three unique ones: the repeated dep.a:com.a.Check is
		// dropped and first-seen order is kept, which puts com.a.Other second; dep.b has no class
		// part.
		OfferingUtil.IBundleIdAndClassName[] unique = OfferingUtil.getUniqueBundles(OfferingUtil.getDependenciesBundles(offering));
		assertEquals(3, unique.length);
		assertEquals("com.a.Other", unique[1].getClassName());
		// Bundle ids are made unique too: dep.a once, then dep.b.
		assertArrayEquals(new String[] { "dep.a", "dep.b" }, OfferingUtil.getUniqueBundleIds(unique));
		// An offering without the property gives an empty array rather than null.
		assertEquals(0, OfferingUtil.getDependenciesBundles(offering()).length);
	}
}
