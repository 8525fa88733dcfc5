/*
 * Reads file: URLs with getValidatedStreamForURLDirectForFiles. An existing file comes back as a
 * stream for the caller to close, and a missing file gives null instead of an exception.
 */
package com.ibm.cic.common.core.downloads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading a repository file such as toc.xml by URL: a missing file is no error, only no stream.
 */
class TransferUtilsTest {

	@Test
	void fileUrlIsReadDirectlyAndMissingFileGivesNull(@TempDir File dir) throws Exception {
		File toc = new File(dir, "toc.xml");
		Files.write(toc.toPath(), "<toc/>".getBytes(StandardCharsets.UTF_8));
		InputStream in = TransferUtils.getValidatedStreamForURLDirectForFiles(toc.toURI().toURL(), new NullProgressMonitor());
		try {
			// The stream must give back exactly the bytes written.
			assertEquals("<toc/>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		// none.xml is never created, so the call returns null.
		assertNull(TransferUtils.getValidatedStreamForURLDirectForFiles(new File(dir, "none.xml").toURI().toURL(), new NullProgressMonitor()));
	}
}
