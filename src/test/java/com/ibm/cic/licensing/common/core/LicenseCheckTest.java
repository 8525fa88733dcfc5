/*
 * Exercises the licence checkers the factory returns by type, against a temporary licence
 * directory. Before any test runs, that directory is set as the p2 home and its license.opt as the
 * policy file. Setup also starts the flexlm plug-in with a BundleContext built from dynamic
 * proxies. Every check in the tests is held to a refusal (no grant, status code 2 and the "Not
 * available" string), whether the product is enrolled, has a recent usage record or has a type
 * with no checker.
 */
package com.ibm.cic.licensing.common.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.internal.adapters.nativeAdapter.LumEnroller;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.PolicyManager;
import com.ibm.cic.licensing.common.util.ProductInformation;
import com.ibm.cic.licensing.flexlm.FlexCheck;
import com.ibm.cic.licensing.flexlm.FlexlmPlugin;
import com.ibm.cic.licensing.lum.LUMCheck;
import com.ibm.cic.licensing.lum.enroll.LicData;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/** The licence checks through the providers the factory hands out; the outside clients are stand-ins that refuse. */
class LicenseCheckTest {

	@TempDir
	static File licenseDir;

	@BeforeAll
	static void licenseLocation() throws Exception {
		// the run time license directory of a p2 install: the policy and usage files of this test
		System.setProperty("com.ibm.cic.licensing.p2.home.dir", licenseDir.getPath());
		// The policy manager is pointed at license.opt inside the temporary directory before any
		// checker reads it.
		PolicyManager.reload(new File(licenseDir, "license.opt").getPath());
		// the host hands the flexlm plug-in its bundle when it starts it
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
				(p, m, a) -> "getSymbolicName".equals(m.getName()) ? "com.ibm.cic.licensing.flexlm" : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class[] { BundleContext.class }, (p, m, a) -> "getBundle".equals(m.getName()) ? bundle : null);
		new FlexlmPlugin().start(context);
	}

	private static ProductInformation product(String type) {
		ProductInformation pi = new ProductInformation("com.example.licensed", "Licensed Example", new Version("1.0.0"));
		pi.setLicenseType(type);
		pi.setLumProductId("42");
		pi.setLumVersionId("1.0");
		pi.setFlexFeatureId("example_feature");
		pi.setFlexVersionId("1.0");
		return pi;
	}

	private static void assertNotLicensed(LicenseStatus status) {
		assertFalse(status.isLicenseGranted());
		assertEquals(2, status.getStatusCode());
		assertEquals("Not available", status.getLocalizedStatusString());
	}

	@Test
	void factoryReturnsTheProviderOfEachType() {
		// "LUM" and "flex" map to their checker classes and any other type gives null. "FLEX" in
		// upper case also yields a usable checker further down.
		assertTrue(LicenseCheckerFactory.getLicenseChecker("LUM") instanceof LUMCheck);
		assertTrue(LicenseCheckerFactory.getLicenseChecker("flex") instanceof FlexCheck);
		assertNull(LicenseCheckerFactory.getLicenseChecker("OTHER"));
	}

	@Test
	void lumCheckOfAnEnrolledProductRefuses() throws Exception {
		File ecf = new File(licenseDir, "product.lic");
		try (FileWriter w = new FileWriter(ecf)) {
			// The enrolment file is key=value lines built from the LicData keys. After enroll
			// succeeds, the vendor id must appear in the nodelock file.
			w.write(LicData.VERDOR_ID + "=vendor1\n" + LicData.PRODUCT_ID + "=42\n" + LicData.PRODUCT_VERSION
					+ "=1.0\n" + LicData.PRODUCT_NAME + "=Licensed Example\n" + LicData.PRODUCT_PASSWORD + "=none\n");
		}
		File nodelock = new File(licenseDir, "nodelock");
		assertEquals(LumEnroller.ENROLL_SUCCESS, LumEnroller.enroll(ecf.getPath(), nodelock.getPath()));
		assertTrue(new String(Files.readAllBytes(nodelock.toPath())).contains("vendor1"));

		ProductInformation pi = product("LUM");
		// Even after enrolment the status check refuses, yet it still reports the node-locked
		// licence type. Checkout refuses the same way.
		LicenseStatus status = LicenseCheckerFactory.getLicenseChecker("LUM").checkStatus(pi, licenseDir.getPath());
		assertNotLicensed(status);
		assertEquals(Messages.LicenseType_Nodelocked, status.getLocalizedLicenseType());
		assertNotLicensed(LicenseCheckerFactory.getLicenseChecker("LUM").checkout(pi));
	}

	@Test
	void flexCheckRefusesEvenWithARecentUsageRecord() throws Exception {
		ProductInformation pi = product("FLEX");
		// a last use within the disconnected grace period does not turn a refusal into a licence
		try (FileWriter w = new FileWriter(new File(licenseDir, "flexuse.ts"))) {
			// The usage record is keyed by offering id and version, and the last use is stamped
			// with the current time in milliseconds.
			w.write("<flexuse><offering id=\"com.example.licensed\" version=\"1.0.0\"><lastuse time=\""
					+ System.currentTimeMillis() + "\"/></offering></flexuse>");
		}
		ILicenseCheckProvider flex = LicenseCheckerFactory.getLicenseChecker("FLEX");
		assertNotLicensed(flex.checkout(pi));
		// A refused checkout leaves no licence attached to the product information.
		assertNull(pi.getLicense());
		assertNotLicensed(flex.checkStatus(pi));

		// The connection test is expected to come back with WARNING severity.
		IStatus connection = flex.testConnection(pi, "localhost", "27000");
		assertEquals(IStatus.WARNING, connection.getSeverity());
	}

	@Test
	void checkerResultForAnUnlicensedProductIsNotLicensed() {
		// The static checker refuses all three types. For "NONE" the status kept on the product
		// reports the unknown licence type.
		assertNotLicensed(LicenseChecker.checkStatus(product("LUM")));
		assertNotLicensed(LicenseChecker.checkStatus(product("FLEX")));
		ProductInformation unknown = product("NONE");
		assertNotLicensed(LicenseChecker.checkStatus(unknown));
		assertEquals(Messages.LicenseType_Unknown, unknown.getLicenseStatus().getLocalizedLicenseType());
	}
}
