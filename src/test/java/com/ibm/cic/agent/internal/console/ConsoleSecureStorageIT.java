/*
 * Starts the agent's console as a separate process with -eclipse.keyring pointing at a file in the
 * temporary area. It feeds menu answers on standard input and checks the secure storage page. A
 * reset must remove the stored entries. A master password, once set, must be asked for again,
 * repeatedly after a wrong one, before it can be turned off. Unlike ConsoleSession, run passes the
 * keyring option and returns the whole output.
 */
package com.ibm.cic.agent.internal.console;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The secure storage preference page on the storage given with -eclipse.keyring: its reset and its master password. */
class ConsoleSecureStorageIT {

	@TempDir
	File area;

	/** Runs bin/agent -c on the storage given with -eclipse.keyring, with the answers as lines; returns the output. */
	private String run(File storage, String... answers) throws Exception {
		// Standard output and error go to one file, which is read only after the process has
		// ended.
		File out = new File(area, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "-c", "-dataLocation", new File(area, "data").getPath(),
				"-eclipse.keyring", storage.getPath()).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", new File(area, "work").getPath());
		Process p = pb.start();
		OutputStream in = p.getOutputStream();
		// All answers are written at once and input is then closed, so a prompt beyond the last
		// answer meets end of input instead of waiting.
		in.write((String.join("\n", answers) + "\n").getBytes(StandardCharsets.UTF_8));
		in.close();
		// The test fails if the console is still running after 120 seconds.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "the console did not end");
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void resetDeletesTheStoredCredentials() throws Exception {
		File storage = new File(area, "secure_storage");
		// A prepared storage file with one entry under the com.example.repository node; the test
		// checks only that this node is gone afterwards.
		Files.write(storage.toPath(), "org.eclipse.equinox.security.preferences.version=1\n/com.example.repository/user=dXNlcg\\=\\=\n".getBytes(StandardCharsets.UTF_8));
		String text = run(storage, "p", "7", "d", "y", "o", "p", "r", "x");
		assertTrue(text.contains("Storage location: " + storage.getPath()), text);
		assertTrue(text.contains("The secure storage was deleted."), text);
		// Passes when the file no longer exists or no longer mentions the node.
		assertFalse(storage.exists() && new String(Files.readAllBytes(storage.toPath()), StandardCharsets.UTF_8).contains("com.example.repository"), text);
	}

	@Test
	void aMasterPasswordIsSetAndAskedForAgainToTurnItOff() throws Exception {
		File storage = new File(area, "secure_storage");
		// The storage file does not exist yet; secret becomes the new master password, and the
		// page then shows the box ticked.
		String text = run(storage, "p", "7", "1", "secret", "p", "r", "x");
		assertTrue(text.contains("Enter the new master password of the secure storage:") && text.contains("1. [X] Use a master password"), text);
		// a wrong password is asked for again
		text = run(storage, "p", "7", "1", "wrong", "secret", "p", "r", "x");
		String ask = "Enter the master password of the secure storage:";
		// Different first and last positions of the prompt mean it was printed at least twice, and
		// the box ends up unticked.
		assertTrue(text.indexOf(ask) >= 0 && text.indexOf(ask) != text.lastIndexOf(ask) && text.contains("1. [ ] Use a master password"), text);
	}
}
