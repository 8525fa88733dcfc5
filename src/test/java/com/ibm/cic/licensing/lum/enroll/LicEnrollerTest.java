/*
 * Checks that LicEnroller.enroll, given a product file and a nodelock path, returns ENROLL_FAILED
 * and writes no nodelock file.
 */
package com.ibm.cic.licensing.lum.enroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileWriter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicEnrollerTest {

	@Test
	void enrolmentIsRefusedWithoutTheLicenceClient(@TempDir File dir) throws Exception {
		// The product file is plain key=value lines keyed by the LicData constants, one line per
		// key.
		File ecf = new File(dir, "product.lic");
		try (FileWriter w = new FileWriter(ecf)) {
			w.write(LicData.VERDOR_ID + "=vendor1\n" + LicData.PRODUCT_ID + "=42\n" + LicData.PRODUCT_VERSION + "=1.0\n"
					+ LicData.PRODUCT_NAME + "=Sample\n");
		}
		// Only the path is handed over and nothing creates the file here, so its absence at the
		// end shows enroll wrote nothing.
		File nodelock = new File(dir, "nodelock");
		assertEquals(LicEnroller.ENROLL_FAILED, LicEnroller.enroll(ecf.getPath(), nodelock.getPath()));
		assertFalse(nodelock.exists());
	}
}
