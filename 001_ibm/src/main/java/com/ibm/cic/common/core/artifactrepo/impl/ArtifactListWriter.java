/*
 * Writes artifact keys in the alist XML form that ArtifactListParser reads. The output is an alist
 * processing instruction, the alist root, then one af element per key in the collection's
 * iteration order. The getSortedArtifactKeysSet helpers supply a collection ordered by
 * ArtifactKeyUtil, so callers can get a stable file order.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.impl.ArtifactKeyUtil;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.XMLWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;

/**
 * Class to write an artifact list to an output stream.
 */
public class ArtifactListWriter implements ArtifactListParser.ArtifactListXMLConstants, ArtifactListVersionInfo {

	/**
	 * Debugging trace of this class.
	 */
	private static final CicCommonCorePluginTrace trace = ComIbmCicCommonCorePlugin.getTrace();

	/**
	 * Emitted before the root element; the parser's processingInstruction reads the version from
	 * it.
	 */
	private static XMLWriter.ProcessingInstruction alistPI = new XMLWriter.ProcessingInstruction(ELEM_ALIST, "version='0.0.1'"); //$NON-NLS-1$

	private static XMLWriter.ProcessingInstruction[] PI_ELEMENTS = new XMLWriter.ProcessingInstruction[] { alistPI };

	public static Collection getSortedArtifactKeysSet() {
		return ArtifactKeyUtil.getSortedArtifactKeysSet();
	}

	/**
	 * Fills a fresh collection from ArtifactKeyUtil with the input; the input itself is only read.
	 */
	public static Collection getSortedArtifactKeysSet(Collection in) {
		Collection sortedSet = ArtifactKeyUtil.getSortedArtifactKeysSet();
		sortedSet.addAll(in);
		return sortedSet;
	}

	/**
	 * Prints the artifact list xml elements for <b>artifactKeys</b> collection
	 * to the file.
	 * 
	 * @param artifactListFile output artifact list file
	 * @param artifactKeys containing IArtifactKey instances
	 */
	public static void write(File artifactListFile, Collection artifactKeys) throws IOException {
		trace.entering(artifactListFile.toString());

		FileOutputStream stream = null;
		try {
			// Opening the stream truncates any existing file.
			stream = new FileOutputStream(artifactListFile);
			XMLWriter writer = new XMLWriter(stream, PI_ELEMENTS);
			writer.start(ELEM_ALIST);
			Iterator iter = artifactKeys.iterator();
			while (iter.hasNext()) {
				IArtifactKey key = (IArtifactKey) iter.next();
				printArtifact(writer, key);
			}
			writer.end(ELEM_ALIST);
			// Flushing and then syncing the descriptor pushes the bytes to disk before close. The
			// finally block closes the stream on every path, including when writing throws before
			// writer.close.
			writer.flush();
			stream.getFD().sync();
			writer.close();
			trace.exiting();
		} finally {
			if (stream != null) {
				FileUtil.close(stream);
			}
		}
	}

	/**
	 * Attribute names mirror those the parser reads. The key's version and path must be non-null,
	 * and an empty path is left out so the parser restores it as Path.EMPTY.
	 */
	private static void printArtifact(XMLWriter writer, IArtifactKey key) {

		writer.start("af"); //$NON-NLS-1$
		writer.attribute("n", key.getNamespace()); //$NON-NLS-1$
		writer.attribute("q", key.getQualifier()); //$NON-NLS-1$
		writer.attribute("id", key.getId().getId()); //$NON-NLS-1$
		writer.attribute("v", key.getVersion().toString()); //$NON-NLS-1$
		IPath path = key.getPath();
		if (!path.isEmpty()) {
			writer.attribute("p", key.getPath().toString()); //$NON-NLS-1$
		}
		writer.end();
	}
}
