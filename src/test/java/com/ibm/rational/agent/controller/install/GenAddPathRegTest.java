/*
 * Runs GenAddPathReg on a temporary home and checks the third line of config/addRACPath.reg, the
 * Path entry.
 */
package com.ibm.rational.agent.controller.install;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

/**
 * Linux only: the expected value joins with ':' and File.separator is '/'.
 */
@EnabledOnOs(OS.LINUX)
class GenAddPathRegTest {

	@Test
	void writesRegFileWithBinBeforeThePath(@TempDir Path home) throws Exception {
		// The config directory must exist beforehand; the test creates it.
		Files.createDirectory(home.resolve("config"));
		GenAddPathReg.main(new String[] { home.toString() });
		String reg = Files.readString(home.resolve("config/addRACPath.reg"));
		// The expected entry is home/bin followed by ':' and the process's PATH.
		String expected = "\"Path\"=\"" + home + File.separator + "bin:" + System.getenv("PATH") + "\"";
		assertEquals(expected, reg.split("\n")[2]);
	}

	@Test
	void backslashesOfTheWindowsPathAreDoubledInTheRegFile(@TempDir Path home) throws Throwable {
		Files.createDirectory(home.resolve("config"));
		GenAddPathReg.main(new String[] { home.toString() });
		// Called after main with the same home; each backslash of the given path is doubled in the
		// file, so C:\Windows is written as C:\\Windows.
		GenAddPathReg.generatePathAddReg("C:\\Windows;C:\\Windows\\system32");
		String reg = Files.readString(home.resolve("config/addRACPath.reg"));
		String expected = "\"Path\"=\"" + home + File.separator + "bin:C:\\\\Windows;C:\\\\Windows\\\\system32\"";
		assertEquals(expected, reg.split("\n")[2]);
	}
}
