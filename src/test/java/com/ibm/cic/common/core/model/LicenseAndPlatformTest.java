/*
 * Parses small offerings from XML strings and checks two rules. A licence kit offering
 * (offering.type pek) applies only to the offering id and version range its enablement unit names,
 * and a PlatformFilter expression admits or rejects a given os, ws and arch. The platform is
 * started once for the class through the metadata test's setup.
 */
package com.ibm.cic.common.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.PlatformFilter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Which offerings a licence kit enables, and which platforms an offering's filter admits.
 */
class LicenseAndPlatformTest {

	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		MetadataParserWriterTest.startPlatform(area);
	}

	private static IOffering offering(String xml) throws Exception {
		// Each call parses one standalone offering document from its UTF-8 bytes.
		return new Parser(null).parseOffering(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "test");
	}

	@Test
	void pekAppliesToTheOfferingVersionsItNames() throws Exception {
		IOffering pek = offering("<offering id='kit' version='1.0.0'><property name='offering.type' value='pek'/>"
				+ "<iu id='enable' version='1.0.0'><property name='enablement.offering.id' value='tool'/>"
				+ "<property name='enablement.offering.tolerance' value='[1.0.0,2.0.0)'/>"
				+ "<property name='enablement.kind' value='perm'/></iu></offering>");
		assertTrue(LicenseUtils.isPEKOffering(pek));
		assertEquals("tool", LicenseUtils.getIdOfOfferingThatPekAppliesTo(pek));
		// The tolerance [1.0.0,2.0.0) includes 1.5.0 but not 2.0.0, its open upper end; another
		// offering id is rejected whatever its version.
		assertTrue(LicenseUtils.isPekApplicableToOffering(pek, offering("<offering id='tool' version='1.5.0'/>")));
		assertFalse(LicenseUtils.isPekApplicableToOffering(pek, offering("<offering id='tool' version='2.0.0'/>")));
		assertFalse(LicenseUtils.isPekApplicableToOffering(pek, offering("<offering id='other' version='1.5.0'/>")));
		assertEquals(LicenseUtils.LICENSE_TYPE_PERM, LicenseUtils.getUnlocalizedLicenseKindsArray(pek)[0]);
		// no licence client here: nothing is enrolled at run time
		assertNull(LicenseUtils.getRuntimeLicenseKinds(pek));
	}

	@Test
	void platformFilterMatchesOsAndArch() {
		// Admits win32 with either x86 or x86_64; a linux os fails the first term.
		PlatformFilter filter = new PlatformFilter("(&(os=win32)(|(arch=x86)(arch=x86_64)))");
		assertTrue(filter.matchesPlatform("win32", "x86_64").isOK());
		assertFalse(filter.matchesPlatform("linux", "x86_64").isOK());
		// The three-argument form takes ws first, then os and arch: gtk matches the ws term.
		assertTrue(new PlatformFilter("(ws=gtk)").matchesPlatform("gtk", "linux", "x86").isOK());
		// The unbalanced parenthesis makes the filter invalid, and that comes back as a status
		// code rather than an exception.
		assertEquals(PlatformFilter.CODE_INVALID_FILTER, new PlatformFilter("(os=win32").matchesPlatform("win32", "x86").getCode());
	}
}
