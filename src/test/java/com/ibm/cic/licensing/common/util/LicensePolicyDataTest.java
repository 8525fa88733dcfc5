/*
 * Round-trips licence policy data through its writer and parser. It also checks how the parser
 * treats a missing file and misplaced or incomplete elements, how merge combines two policies, and
 * how PolicyManager turns flex servers into a licence path. parse reads a string through the
 * stream form of the parser; the other tests go through files under the per-test temporary
 * directory. Offerings and components are looked up by id and version joined with an underscore,
 * as in b_2.0.0.
 */
package com.ibm.cic.licensing.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

import com.ibm.cic.licensing.common.util.LicensePolicyData.ComponentData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.OfferingData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.ServerData;

class LicensePolicyDataTest {

	@TempDir
	Path tmp;

	private static LicensePolicyData parse(String xml) {
		LicensePolicyDataParser parser = new LicensePolicyDataParser();
		parser.parse("test", new ByteArrayInputStream(xml.getBytes()));
		return parser.getLicensePolicyData();
	}

	@Test
	void policyFileIsWrittenAndReadBack() throws Exception {
		LicensePolicyData data = new LicensePolicyData();
		data.getFlexData().setEnabled(true);
		data.getFlexData().addServer(new ServerData("lichost", "27000"));
		// The ampersand in the offering name is checked after the write and re-read.
		data.getOfferingMapData().addOffering(new OfferingData("com.example.offering", new Version("1.2.0"), "Example & Co"));
		ComponentData component = new ComponentData("com.example.component", new Version("3.0.0"));
		// An offering listed under a component is given a null name here.
		component.addOffering(new OfferingData("com.example.offering", new Version("1.2.0"), null));
		data.getComponentMapData().addComponent(component);
		data.getComponentMapData().setReadonly(true);

		File file = tmp.resolve("license.opt").toFile();
		LicensePolicyDataWriter.write(file, data);
		LicensePolicyDataParser parser = new LicensePolicyDataParser();
		parser.parse(file.getAbsolutePath());
		LicensePolicyData read = parser.getLicensePolicyData();

		// Comparing the toXML of the original and the re-read data covers every part at once; the
		// asserts after it pick out single values.
		assertEquals(data.toXML(), read.toXML());
		assertTrue(read.getFlexData().isEnabled());
		assertEquals("Example & Co", read.getOfferingMapData().getOffering("com.example.offering_1.2.0").getName());
		assertTrue(read.getComponentMapData().isReadonly());
		assertEquals(1, read.getComponentMapData().getComponent("com.example.component_3.0.0").getOfferings().length);
	}

	@Test
	void missingFileGivesEmptyPolicy() {
		LicensePolicyDataParser parser = new LicensePolicyDataParser();
		// A path that does not exist yields empty policy data, with flex disabled and no
		// offerings, rather than an error.
		parser.parse(tmp.resolve("none.opt").toString());
		LicensePolicyData data = parser.getLicensePolicyData();
		assertFalse(data.getFlexData().isEnabled());
		assertEquals(0, data.getOfferingMapData().getOfferings().length);
	}

	@Test
	void misplacedOrIncompleteElementsAreLeftOut() {
		// Only b is kept: a has a version that does not parse and the next offering has no id. The
		// server under offeringMap and the offering under flex are dropped, while flex keeps its
		// enabled attribute.
		LicensePolicyData data = parse("<licensePolicy><offeringMap>"
				+ "<server name='h' port='1'/>"
				+ "<offering id='a' version='not a version'/>"
				+ "<offering version='1.0.0'/>"
				+ "<offering id='b' version='2.0.0'/>"
				+ "</offeringMap><flex enabled='true'><offering id='c' version='1.0.0'/></flex></licensePolicy>");
		assertEquals(1, data.getOfferingMapData().getOfferings().length);
		assertNotNull(data.getOfferingMapData().getOffering("b_2.0.0"));
		assertEquals(0, data.getFlexData().getServers().length);
		assertTrue(data.getFlexData().isEnabled());
	}

	@Test
	void mergeAddsWhatIsMissingAndKeepsWhatIsThere() {
		LicensePolicyData existing = parse("<licensePolicy><flex enabled='false'><server name='h1' port='1'/></flex>"
				+ "<offeringMap><offering id='a' version='1.0.0' name='old'/></offeringMap>"
				+ "<componentMap><component id='c' version='1.0.0'><offering id='a' version='1.0.0'/></component></componentMap>"
				+ "</licensePolicy>");
		LicensePolicyData incoming = parse("<licensePolicy><flex enabled='true'><server name='h1' port='1'/><server name='h2' port='2'/></flex>"
				+ "<offeringMap readonly='true'><offering id='a' version='1.0.0' name='new'/><offering id='b' version='1.0.0'/></offeringMap>"
				+ "<componentMap><component id='c' version='1.0.0'><offering id='b' version='1.0.0'/></component></componentMap>"
				+ "</licensePolicy>");
		// merge turns flex on and adds h2 without duplicating h1. It adds offering b, takes the
		// incoming name "new" for a and the readonly flag, and gives component c both offerings a
		// and b.
		existing.merge(incoming);

		assertTrue(existing.getFlexData().isEnabled());
		assertEquals(2, existing.getFlexData().getServers().length);
		assertEquals(2, existing.getOfferingMapData().getOfferings().length);
		assertEquals("new", existing.getOfferingMapData().getOffering("a_1.0.0").getName());
		assertTrue(existing.getOfferingMapData().isReadonly());
		assertEquals(2, existing.getComponentMapData().getComponent("c_1.0.0").getOfferings().length);
	}

	@Test
	void floatingServersGiveTheLicensePath() throws Exception {
		File file = tmp.resolve("license.opt").toFile();
		// Server names and ports are comma lists paired by position, with the space after a comma
		// ignored. 'a,b,c' with '1, 2,3' gives 1@a,2@b,3@c, which is joined to 27000@h1 with the
		// platform path separator.
		LicensePolicyDataWriter.write(file, parse("<licensePolicy><flex enabled='true'>"
				+ "<server name='h1' port='27000'/><server name='a,b,c' port='1, 2,3'/></flex></licensePolicy>"));
		// PolicyManager is used through static calls, so this reload replaces whatever policy an
		// earlier test loaded.
		PolicyManager.reload(file.getAbsolutePath());

		assertTrue(PolicyManager.isFlexEnabled());
		assertEquals("27000@h1" + File.pathSeparator + "1@a,2@b,3@c", PolicyManager.getLicSource());
		// The manager reports the file it was last reloaded from.
		assertEquals(file.getAbsolutePath(), PolicyManager.getLicensePolicyFilePath());
	}
}
