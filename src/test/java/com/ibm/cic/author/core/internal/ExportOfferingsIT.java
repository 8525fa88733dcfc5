/*
 * Runs two scripts as processes in one temporary work area. First bin/app runs the exportOfferings
 * application id with the source repository, the offering file, the destination metadata and
 * artifact directories and a download-handler option. Then bin/agent runs listAvailablePackages
 * against the exported metadata. run blocks until each process ends and returns the exit value and
 * the merged output, which each assertion shows as its failure message.
 */
package com.ibm.cic.author.core.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The authoring core's ExportOfferings application, started with bin/app: it exports an offering
 * of src/test/resources/agent/eclipserepo to a new metadata repository and a new artifact
 * repository, and the agent then reads the exported offering.
 */
class ExportOfferingsIT {

	/**
	 * Made absolute against the test's working directory, so the launched process gets a full
	 * path.
	 */
	private static final String REPO = new File("src/test/resources/agent/eclipserepo").getAbsolutePath();

	@TempDir
	File work;

	/**
	 * Returns the exit value as text at index 0 and the output at index 1; each call rewrites
	 * out.txt, so the second run replaces the first run's output.
	 */
	private String[] run(String script, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(script).getAbsolutePath());
		cmd.addAll(Arrays.asList(args));
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		Process p = pb.start();
		// Fails the test if the process runs longer than 180 s; exitValue would throw on a process
		// that is still running.
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the program did not end");
		return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
	}

	@Test
	void exportsTheOfferingMetadataAndArtifacts() throws Exception {
		File meta = new File(work, "meta");
		File art = new File(work, "art");
		String[] r = run("bin/app", "com.ibm.cic.author.core.exportOfferings", REPO,
				REPO + "/Offerings/com.example.bundle_1.0.0.offering", meta.getPath(), art.getPath(),
				"-dlh=com.ibm.cic.common.downloads.DefaultDownloadHandler");
		assertEquals("0", r[0], r[1]);
		// result.txt is read from the metadata destination and must name the artifact destination
		// and the chosen download handler.
		String result = new String(Files.readAllBytes(new File(meta, "result.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(result.contains("Destination artifact repository: " + art.getPath())
				&& result.contains(" com.ibm.cic.common.downloads.DefaultDownloadHandler"), result);
		// The offering goes to the metadata repository, while its plug-in and feature jars go to
		// the artifact repository.
		assertTrue(new File(meta, "Offerings/com.example.bundle_1.0.0.jar").isFile());
		assertTrue(new File(art, "plugins/com.example.bundle_1.0.0.jar").isFile());
		assertTrue(new File(art, "features/com.example.feature_1.0.0.jar").isFile());

		// The second run shares the work area but has its own data location; it passes only if the
		// exported offering can be listed.
		r = run("bin/agent", "listAvailablePackages", "-repositories", meta.getPath(), "-dataLocation",
				new File(work, "data").getPath());
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.bundle_1.0.0"), r[1]);
	}
}
