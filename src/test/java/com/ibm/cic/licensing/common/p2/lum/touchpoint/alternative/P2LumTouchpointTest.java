/*
 * Tests enrolment of licence files into a nodelock file through P2LumTouchpoint, both by calling
 * enroll directly and through earlyStartup, which goes over the units of the running p2 profile
 * that carry a lumLicFile property. Setup starts an empty framework once and attaches a proxy
 * bundle to the common core plug-in. A trial licence is refused with -1 when .per has no line for
 * it, and when a line exists it is written into the nodelock from that record. After each
 * enrolment assertNotGranted checks that the node-locked check still refuses.
 */
package com.ibm.cic.licensing.common.p2.lum.touchpoint.alternative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.ProductInformation;
import com.ibm.cic.licensing.lum.LUMCheck;
import com.ibm.cic.licensing.lum.enroll.LicData;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.equinox.internal.p2.core.ProvisioningAgent;
import org.eclipse.equinox.internal.p2.engine.Profile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** Enrolment of the licence files that installed units carry; the licence client stand-in refuses. */
class P2LumTouchpointTest {

	/**
	 * The enroller logs through the platform, so an empty framework is started and the common core
	 * plug-in is given a bundle of its id (as the model tests do). The p2 parts need no framework.
	 */
	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		// Setup is skipped once the plug-in default already has a bundle, so this method starts
		// the framework at most once per JVM.
		if (ComIbmCicCommonCorePlugin.getDefault() == null || ComIbmCicCommonCorePlugin.getDefault().getBundle() == null) {
			// The configuration and instance areas go under the temporary directory, so the
			// framework writes its areas there.
			System.setProperty("osgi.configuration.area", new File(area, "configuration").toURI().toString());
			System.setProperty("osgi.instance.area", new File(area, "workspace").toURI().toString());
			InternalPlatform.getDefault().start(EclipseStarter.startup(new String[0], null));
			Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
					(proxy, method, args) -> "getSymbolicName".equals(method.getName()) ? "com.ibm.cic.common.core" : null);
			// The new plug-in instance gets the bundle through the private field bundle that
			// Plugin declares, set by reflection.
			Field field = Plugin.class.getDeclaredField("bundle");
			field.setAccessible(true);
			field.set(new ComIbmCicCommonCorePlugin(), bundle);
		}
	}

	private static File lic(File dir, String name, boolean trial) throws Exception {
		File lic = new File(dir, name);
		try (FileWriter w = new FileWriter(lic)) {
			// One key=value line per LicData key; the try-and-buy line is added only for a trial.
			w.write(LicData.VERDOR_ID + "=vendor1\n" + LicData.PRODUCT_ID + "=42\n" + LicData.PRODUCT_VERSION + "=1.0\n"
					+ LicData.PRODUCT_NAME + "=Sample\n" + LicData.PRODUCT_PASSWORD + "=pw123\n"
					+ LicData.PRODUCT_ANNOTATION + "=annot\n" + LicData.SERIAL_NUM + "=SN1\n"
					+ LicData.LICENSE_END_DATE + "=2030.01.01\n" + (trial ? LicData.TRY_AND_BUY + "=yes\n" : ""));
		}
		return lic;
	}

	private static List<String> lines(File file) throws Exception {
		// An absent file reads as no lines, so a nodelock that was never created compares equal to
		// an empty list.
		return file.exists() ? Files.readAllLines(file.toPath()) : Collections.<String> emptyList();
	}

	/** The node-locked check of the enrolled product against that licence directory. */
	private static void assertNotGranted(File licenseDir) {
		ProductInformation pi = new ProductInformation("com.example.licensed", "Sample",
				new org.osgi.framework.Version("1.0.0"));
		pi.setLumProductId("42");
		pi.setLumVersionId("1.0");
		// The check runs against the same directory the test enrolled into.
		LicenseStatus status = new LUMCheck().checkStatus(pi, licenseDir.getPath());
		assertFalse(status.isLicenseGranted());
	}

	@Test
	void permanentLicenceIsWrittenOnceAndNotGranted(@TempDir File dir) throws Exception {
		File lic = lic(dir, "perm.lic", false);
		File nodelock = new File(dir, "nodelock");
		assertEquals(0, P2LumTouchpoint.enroll(lic.getPath(), nodelock.getPath()));
		// Enrolling twice returns 0 both times, yet the nodelock holds a single header and licence
		// line, so a repeat adds no duplicate.
		assertEquals(0, P2LumTouchpoint.enroll(lic.getPath(), nodelock.getPath()));
		// The header carries product id, version, end date, name and NODELOCK. The next line
		// carries vendor, password, quoted annotation, quoted version and quoted serial number, in
		// that order.
		assertEquals(Arrays.asList("#[IBMSDPIM] 42 1.0 2030.01.01 Sample NODELOCK",
				"vendor1 pw123 \"annot\" \"1.0\" \"SN1\""), lines(nodelock));
		assertNotGranted(dir);
	}

	@Test
	void trialIsRefusedAndNotRecorded(@TempDir File dir) throws Exception {
		File lic = lic(dir, "trial.lic", true);
		File nodelock = new File(dir, "nodelock");
		// The existing empty nodelock lets the test show that a refused trial adds nothing to it.
		nodelock.createNewFile();
		// With no .per record the trial is refused with -1. Nothing is written to the nodelock or
		// .per, and the directory ends with only the two files the test made.
		assertEquals(-1, P2LumTouchpoint.enroll(lic.getPath(), nodelock.getPath()));
		assertEquals(Collections.emptyList(), lines(nodelock));
		assertFalse(new File(dir, ".per").exists());
		// the stage file the client was to write is removed
		assertEquals(Arrays.asList("nodelock", "trial.lic"), Arrays.asList(dir.list()).stream().sorted().toList());
		assertNotGranted(dir);
	}

	@Test
	void recordedTrialIsReplayedNotReissued(@TempDir File dir) throws Exception {
		File lic = lic(dir, "trial.lic", true);
		File nodelock = new File(dir, "nodelock");
		nodelock.createNewFile();
		String recorded = "vendor1 recordedTrialLine";
		try (FileWriter w = new FileWriter(new File(dir, ".per"))) {
			// A .per line's key is the product id and version joined by an underscore, here
			// 42_1.0, and its value is the licence line to replay.
			w.write("42_1.0=" + recorded + "\n");
		}
		// With a recorded line the trial enrols with 0 twice. The nodelock then holds one
		// TryAndBuy header followed by the recorded line exactly as stored.
		assertEquals(0, P2LumTouchpoint.enroll(lic.getPath(), nodelock.getPath()));
		assertEquals(0, P2LumTouchpoint.enroll(lic.getPath(), nodelock.getPath()));
		assertEquals(Arrays.asList("#[IBMSDPIM] 42 1.0 2030.01.01 Sample TryAndBuy", recorded), lines(nodelock));
		assertNotGranted(dir);
	}

	@Test
	void unitsOfTheRunningProfileWithALicenceFileAreEnrolled(@TempDir File dir) throws Exception {
		File bundleDir = new File(dir, "bundle");
		new File(bundleDir, "lic").mkdirs();
		lic(new File(bundleDir, "lic"), "product.lic", false);
		File home = new File(dir, "home");

		// the running profile: a licence unit and a unit whose id is not a licence unit's
		ProvisioningAgent agent = new ProvisioningAgent();
		// Both units name the same lumLicFile path. At the end getConfigFile must return a file
		// for the first id and null for the second.
		Profile profile = new Profile(agent, "SDKProfile", null, null);
		profile.addInstallableUnit(unit("com.ibm.sample.lum.lic", "lic/product.lic"));
		profile.addInstallableUnit(unit("com.ibm.sample.other", "lic/product.lic"));
		// the registry of the running installation: its _SELF_ profile is the one above
		agent.registerService(IProfileRegistry.SERVICE_NAME, Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IProfileRegistry.class },
				(p, m, a) -> "getProfile".equals(m.getName()) && "_SELF_".equals(a[0]) ? profile : null));

		// The licence bundle's entries resolve under bundleDir, so lic/product.lic is found there;
		// the touchpoint's own bundle resolves under dir.
		Bundle licBundle = bundle("com.ibm.sample.lum.lic", bundleDir);
		Bundle self = bundle("com.ibm.cic.licensing.common.p2.lum.touchpoint.alternative", dir);
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServiceReference.class }, (p, m, a) -> null);
		// The context returns the touchpoint bundle for getBundle, both bundles for getBundles,
		// one reference for every service lookup and the provisioning agent as the service; other
		// calls return null.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { BundleContext.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getBundle": return self;
					case "getBundles": return new Bundle[] { self, licBundle };
					case "getServiceReference": return ref;
					case "getService": return agent;
					case "ungetService": return Boolean.TRUE;
					default: return null;
					}
				});
		// The activator is started before earlyStartup, and install.lic.p2.home names the
		// directory the nodelock goes to. Both are undone in finally, so later tests see neither.
		new Activator().start(context);
		System.setProperty("install.lic.p2.home", home.getPath());
		try {
			new P2LumTouchpoint().earlyStartup();
		} finally {
			System.clearProperty("install.lic.p2.home");
			new Activator().stop(context);
		}

		assertTrue(P2LumTouchpoint.getConfigFile("com.ibm.sample.lum.lic").isFile());
		assertNull(P2LumTouchpoint.getConfigFile("com.ibm.sample.other"));
		// Enrolment through the profile writes the same two lines as a direct call, into the
		// nodelock under home.
		assertEquals(Arrays.asList("#[IBMSDPIM] 42 1.0 2030.01.01 Sample NODELOCK",
				"vendor1 pw123 \"annot\" \"1.0\" \"SN1\""), lines(new File(home, "nodelock")));
		assertNotGranted(home);
	}

	private static org.eclipse.equinox.p2.metadata.IInstallableUnit unit(String id, String lumLicFile) {
		InstallableUnitDescription desc = new InstallableUnitDescription();
		desc.setId(id);
		desc.setVersion(Version.create("1.0.0"));
		desc.setProperty("lumLicFile", lumLicFile);
		return MetadataFactory.createInstallableUnit(desc);
	}

	/** An installed bundle: its entries are the files under root. */
	private Bundle bundle(String symbolicName, File root) {
		// getEntry maps an entry path to a file under root and returns that file's URL only when
		// it exists as a file, else null; calls other than getSymbolicName and getEntry return
		// null.
		return (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Bundle.class }, (p, m, a) -> {
			if ("getSymbolicName".equals(m.getName())) {
				return symbolicName;
			}
			if ("getEntry".equals(m.getName())) {
				File f = new File(root, (String) a[0]);
				return f.isFile() ? f.toURI().toURL() : null;
			}
			return null;
		});
	}
}
