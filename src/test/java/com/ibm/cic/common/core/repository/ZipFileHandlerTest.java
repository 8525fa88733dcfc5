/*
 * A zip of stored entries is written into a temporary directory and then either damaged and
 * extended, or read back through ZipFileHandler. Adding a file to a zip whose old entries cannot
 * be copied must leave the zip's bytes as they were and leave no other file behind. Reading an
 * entry must give back exactly the bytes that were written.
 */
package com.ibm.cic.common.core.repository;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Adding files to a zip kept by a local repository.
 */
public class ZipFileHandlerTest {

	@Test
	public void aZipWhoseEntriesCannotBeCopiedIsKeptAsItWas(@TempDir File dir) throws Exception {
		File zip = new File(dir, "repository.jar");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "a.txt", "b.txt" }) {
				byte[] data = ("content of " + name).getBytes(StandardCharsets.UTF_8);
				ZipEntry entry = new ZipEntry(name);
				// STORED keeps the data uncompressed in the file, so the text can be found and
				// changed below; stored entries need their size and CRC set before putNextEntry.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(data.length);
				CRC32 crc = new CRC32();
				crc.update(data);
				entry.setCrc(crc.getValue());
				out.putNextEntry(entry);
				out.write(data);
				out.closeEntry();
			}
		}
		// A damaged byte in the first entry's data: reading it back fails its checksum.
		byte[] bytes = Files.readAllBytes(zip.toPath());
		// ISO_8859_1 maps each byte to one char, so the string index is the byte offset; replacing
		// the 'c' makes the entry's CRC no longer match.
		bytes[new String(bytes, StandardCharsets.ISO_8859_1).indexOf("content of a.txt")] = 'C';
		Files.write(zip.toPath(), bytes);

		ZipFileHandler handler = new ZipFileHandler(zip);
		// The handler is opened for changes, the new entry is written, and only then is that entry
		// completed.
		handler.openToAddOrDeleteFiles();
		handler.startAddingFile("c.txt").write("new".getBytes(StandardCharsets.UTF_8));
		handler.completeAddingFile();

		// close reports failure because the old entries could not be copied into the rewritten
		// zip.
		assertFalse(handler.close());
		assertArrayEquals(bytes, Files.readAllBytes(zip.toPath()));
		// Only the original zip is left in the directory, with no temporary copy.
		assertArrayEquals(new String[] { "repository.jar" }, dir.list());
	}

	@Test
	public void anEntryIsReadBackByteForByte(@TempDir File dir) throws Exception {
		File zip = new File(dir, "repository.jar");
		// The bytes include a two-byte UTF-8 sequence, CR LF, a zero and 0xFF, so any conversion
		// as text would change them.
		byte[] data = { 'c', 'a', 'f', (byte) 0xC3, (byte) 0xA9, '\r', '\n', 0, (byte) 0xFF };
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("a.bin"));
			out.write(data);
		}
		try (InputStream in = new ZipFileHandler(zip).getInputStream("a.bin")) {
			assertArrayEquals(data, in.readAllBytes());
		}
	}
}
