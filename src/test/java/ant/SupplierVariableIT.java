/*
 * Runs the SupplierVariable.xml Ant build through AntRun.antRunner with a suppliers properties
 * file and a key, then checks the result's first element against exit code "0" and searches its
 * second element, the build output. A defined key echoes its resolved value, while an undefined
 * key and a defined key that cannot be resolved each end the build with a nonzero exit.
 */
package ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SupplierVariable sets an Ant property from a suppliers file, resolved through the dev core's SupplierTransport and
 * the supplier lookup stand-in.
 */
class SupplierVariableIT {

	@TempDir
	File work;

	private static final String BUILD = "src/test/resources/ant/SupplierVariable.xml";

	/**
	 * The path is absolute, so the file is still found if the build runs with another working
	 * folder, such as work.
	 */
	private static final String SUPPLIERS = "-Dsuppliers=" + new File("src/test/resources/ant/suppliers/suppliers.properties").getAbsolutePath();

	@Test
	void theKeysValueIsSetAsTheProperty() throws Exception {
		String[] r = AntRun.antRunner(work, BUILD, SUPPLIERS, "-Dkey=toolkit.repo");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("[echo] resolved=/builds/toolkit/1.0"), r[1]);
	}

	@Test
	void anUnknownOrUnresolvedKeyFailsTheBuild() throws Exception {
		String[] r = AntRun.antRunner(work, BUILD, SUPPLIERS, "-Dkey=nokey");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The key nokey is not defined in the file "), r[1]);
		r = AntRun.antRunner(work, BUILD, SUPPLIERS, "-Dkey=docs.repo");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Unable to resolve key."), r[1]);
	}
}
