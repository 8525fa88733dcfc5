/*
 * Writes, reads and removes entries of a repository directory's table of contents through
 * TableOfContents, each test in its own temporary directory. Entries are added and removed through
 * a file location and read back from the directory's URL. A missing table throws
 * FileNotFoundException, and entries with an alias attribute can also be read as a map from name
 * to alias.
 */
package com.ibm.cic.common.core.internal.repository;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.cic.common.core.repository.CicFileLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The table of contents of a repository directory (toc.xml): the repository lists its metadata
 * files from it, and falls back to the directory listing when there is none.
 */
class TableOfContentsTest {

	@Test
	void addedEntriesAreReadBackInOrderOnceAndRemoved(@TempDir File dir) throws Exception {
		CicFileLocation location = new CicFileLocation(dir.getAbsolutePath());
		// The second call repeats b.offering: the read-back holds it once, in its first place,
		// with c.assembly appended after the earlier entries; a&b.fix checks that an ampersand in
		// a name survives writing and reading.
		TableOfContents.addTocEntries(location, new String[] { "b.offering", "a&b.fix" });
		TableOfContents.addTocEntries(location, new String[] { "b.offering", "c.assembly" });
		assertArrayEquals(new String[] { "b.offering", "a&b.fix", "c.assembly" }, TableOfContents.getTocEntries(dir.toURI().toURL()));

		// Removing one entry keeps the order of those that remain.
		TableOfContents.removeTocEntries(location, new String[] { "a&b.fix" });
		assertArrayEquals(new String[] { "b.offering", "c.assembly" }, TableOfContents.getTocEntries(dir.toURI().toURL()));
	}

	@Test
	void missingTableIsFileNotFound(@TempDir File dir) {
		// The repository takes this exception as "list the directory instead".
		assertThrows(FileNotFoundException.class, () -> TableOfContents.getTocEntries(dir.toURI().toURL()));
	}

	@Test
	void aliasesMapShortFileNamesToOriginalNames(@TempDir File dir) throws Exception {
		// A hand-written table with one entry carrying an alias and one without.
		Files.write(new File(dir, "toc.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<toc>\n"
				+ "  <file name=\"file000001\" alias=\"a_1.0.0.jar\"/>\n  <file name=\"plain.jar\"/>\n</toc>\n").getBytes(StandardCharsets.UTF_8));
		Map aliases = TableOfContents.getTocEntriesWithAlias(dir.toURI().toURL());
		// Only aliased entries go into the map, so plain.jar is absent; getTocEntries still lists
		// both names, not their aliases.
		assertEquals(1, aliases.size());
		assertEquals("a_1.0.0.jar", aliases.get("file000001"));
		assertArrayEquals(new String[] { "file000001", "plain.jar" }, TableOfContents.getTocEntries(dir.toURI().toURL()));
	}
}
