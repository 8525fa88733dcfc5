/*
 * Starts the console application through bin/app by its application id, writes commands to its
 * standard input, and checks everything it printed. The configuration location and the repository
 * reach the application as system properties set in JAVA_OPTS. user.home also points at the
 * temporary directory. The last test builds a repository with versions 1.0.0 and 2.0.0 of an
 * offering, then installs, lists and looks for updates in a single session.
 */
package com.ibm.cic.agent.internal.application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 001's old console application, started by its application id through bin/app. */
class ConsoleUIApplicationIT {

	@TempDir
	File work;

	/** Runs the application on the repository with the given requests; returns its output. */
	private String run(File configuration, String repository, String requests) throws Exception {
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(new File("bin/app").getAbsolutePath(), "com.ibm.cic.agent.core.consoleUI",
				"-dataLocation", new File(work, "data").getPath()).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		pb.environment().put("JAVA_OPTS", "-Duser.home=" + work.getPath() + " -Dcic.eclipse.configuration=" + configuration.getPath()
				+ " -Dcic.repositories=" + repository);
		Process p = pb.start();
		try (OutputStream in = p.getOutputStream()) {
			in.write(requests.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "the application did not end");
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void answersHelpAndExits() throws Exception {
		// The temporary directory itself serves as the configuration location for these sessions.
		String text = run(work, new File("src/test/resources/agent/repo").getAbsolutePath(), "help\nexit\n");
		assertTrue(text.contains("Valid commands:") && text.contains("installed - list the offerings that have been installed"), text);
	}

	/** A request without its arguments is answered with what it needs, and the session goes on. */
	@Test
	void installWithoutArgumentsAsksForThemAndGoesOn() throws Exception {
		String text = run(work, new File("src/test/resources/agent/repo").getAbsolutePath(), "install\nhelp\nexit\n");
		assertTrue(text.contains("Offering id and version are required") && text.contains("Valid commands:"), text);
	}

	/** Installs the offering's default features into the folder above the configuration, lists it and its update. */
	@Test
	void installsListsTheInstalledOfferingAndItsUpdate() throws Exception {
		File repo = new File(work, "repo/Offerings");
		repo.mkdirs();
		Files.copy(new File("src/test/resources/agent/repo/repository.config").toPath(), new File(work, "repo/repository.config").toPath());
		for (String version : new String[] { "1.0.0", "2.0.0" }) {
			// Each offering copy gets a default.commonlocation.linux property pointing to
			// work/shared, inserted before default.profile. Shared files of the install therefore
			// stay in the temporary area.
			String offering = new String(Files.readAllBytes(new File("src/test/resources/agent/repo/Offerings/com.example.tool_" + version
					+ ".offering").toPath()), StandardCharsets.UTF_8).replace("<property name='default.profile'",
					"<property name='default.commonlocation.linux' value='" + new File(work, "shared") + "'/><property name='default.profile'");
			Files.write(new File(repo, "com.example.tool_" + version + ".offering").toPath(), offering.getBytes(StandardCharsets.UTF_8));
		}
		File product = new File(work, "product");
		String text = run(new File(product, "configuration"), repo.getParent(),
				"install com.example.tool 1.0.0\ninstalled\nlistUpdates com.example.tool\nexit\n");
		// bin without doc shows that only the default feature was installed.
		assertTrue(new File(product, "bin").isDirectory() && !new File(product, "doc").exists(), text);
		// The installed line shows version 1.0.0 with the feature core. The update line shows
		// 2.0.0 with core and docs.
		assertTrue(text.contains("com.example.tool 1.0.0 core\n"), text);
		assertTrue(text.contains("com.example.tool 2.0.0 core,docs\n"), text);
	}
}
