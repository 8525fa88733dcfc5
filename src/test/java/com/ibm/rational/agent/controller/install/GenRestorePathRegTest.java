/*
 * Exercises GenRestorePathReg on Linux. main takes the install home, and generatePathRestoreReg
 * then writes config/restorePath.reg, whose third line holds the Path value with the home's bin
 * entry removed and its backslashes doubled. The removed entry is home/bin, although
 * generatePathRestoreReg is given no home, so each test calls main before it.
 */
package com.ibm.rational.agent.controller.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

@EnabledOnOs(OS.LINUX)
class GenRestorePathRegTest {

	@Test
	void removesTheBinEntryFromThePath(@TempDir Path home) throws Throwable {
		Files.createDirectory(home.resolve("config"));
		Path reg = home.resolve("config/restorePath.reg");
		// No Windows Path to read here: nothing is written.
		GenRestorePathReg.main(new String[] { home.toString() });
		assertFalse(Files.exists(reg));

		// Example: "/a;<home>/bin;/b" loses the middle entry together with one separator, giving
		// "/a;/b".
		GenRestorePathReg.generatePathRestoreReg("/a;" + home + "/bin;/b");
		assertEquals("\"Path\"=\"/a;/b\"", Files.readString(reg).split("\n")[2]);

		// With the bin entry last, its leading separator goes too, leaving "/a".
		GenRestorePathReg.generatePathRestoreReg("/a;" + home + "/bin");
		assertEquals("\"Path\"=\"/a\"", Files.readString(reg).split("\n")[2]);
	}

	@Test
	void backslashesOfTheWindowsPathAreDoubledInTheRegFile(@TempDir Path home) throws Throwable {
		Files.createDirectory(home.resolve("config"));
		GenRestorePathReg.main(new String[] { home.toString() });
		GenRestorePathReg.generatePathRestoreReg("C:\\Windows;C:\\Windows\\system32");
		String reg = Files.readString(home.resolve("config/restorePath.reg"));
		// Each "\\\\" in the Java source is two backslashes in the file, so C:\Windows is written
		// as C:\\Windows.
		assertEquals("\"Path\"=\"C:\\\\Windows;C:\\\\Windows\\\\system32\"", reg.split("\n")[2]);
	}
}
