/*
 * Serializes an in-memory artifact table of contents as XML into advisory-locked files. The two
 * static entry points each rewrite a file from offset zero. Each writes the XML declaration, an
 * optional atoc processing instruction and the content, then flushes, truncates to the written
 * length, syncs, and closes the file in a finally block. Both hand element output to an instance
 * holding the parameters and writer. printContainedSet recurses through nested sets and emits
 * references and artifacts, and printAttr writes every attribute.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.core.utils.XMLWriter;
import com.ibm.cic.common.downloads.IContentInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;

/**
 * Writes table-of-content xml that represents the content of an artifact
 * repository.
 */
public class ArtifactTocWriter implements ArtifactTableOfContents.XMLConstants, AtocVersionInfo {

	private static final CicCommonCorePluginTrace trace = ComIbmCicCommonCorePlugin.getTrace();
	private static XMLWriter.ProcessingInstruction atocPI;
	static {
		// Built once for the class from the interface constants: target atoc with data
		// version='0.0.1'.
		atocPI = new XMLWriter.ProcessingInstruction(PI_ATOC, PI_VERSION + "='" + PI_ATOC_VERSION + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * A lock file for one contained-set document, located by an href relative to a base path.
	 */
	public static class ContainedSetFile extends AdvisoryLockedFile {
		public ContainedSetFile(File file, boolean forReadingOnly) throws IOException {
			super(file, forReadingOnly);
		}

		/**
		 * Resolves href against base, e.g. base /repo and href sets/a.xml give /repo/sets/a.xml.
		 * For writing, missing parent directories are created first, and a failed mkdirs raises
		 * IOException. Read-only opens skip this, so nothing is created on disk.
		 */
		public static ContainedSetFile create(IPath base, String href, boolean forReadingOnly) throws IOException {
			File file = base.append(href).toFile();
			if (!forReadingOnly) {
				File parent = file.getParentFile();
				if (!parent.exists()) {
					if (!parent.mkdirs()) {
						throw new IOException("Failed to mkdirs directory:" + parent.toString()); //$NON-NLS-1$
					}
				}
			}
			ContainedSetFile csf = new ContainedSetFile(file, forReadingOnly);
			return csf;
		}
	}

	/**
	 * Write CSET xml to an already locked file.
	 * 
	 * @param lockedFile The file to write in the XML to.
	 * @param cs The content to write into XML.
	 * @throws IOException
	 */
	public static void writeContainedSetFile(ArtifactTableOfContents.Parameters params, AdvisoryLockedFile lockedFile, ArtifactTocModel.ContainedSet cs) throws IOException {
		trace.entering(lockedFile.getLocation());

		try {
			// Writing starts at offset zero so the new document replaces the previous content in
			// place.
			lockedFile.seek(0L);
			PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(lockedFile.getOutputStream(), "UTF-8"))); //$NON-NLS-1$
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
			// The processing instruction is left out when the compatibility option is set.
			if (!UserOptions.maintainAtocCompatibility()) {
				writer.print(atocPI.toString());
			}
			ArtifactTocWriter atw = new ArtifactTocWriter(params, writer);
			atw.printContainedSet(cs);
			writer.flush();
			// The flush comes first so all buffered text has reached the file before its position
			// is read. Cutting the length there drops any tail left over from longer previous
			// content, which would otherwise follow the closing tag.
			lockedFile.setLength(lockedFile.getFilePointer()); // truncate if necessary
			// Forces the written bytes to the storage device before the file is closed.
			lockedFile.getFD().sync();
			trace.exiting();
		} finally {
			if (lockedFile != null) {
				lockedFile.close();
			}
		}

	}

	/**
	 * Writes a whole table of contents: an atoc root element with an optional etag, its summary,
	 * then each top-level contained set in collection order. It uses the same seek, flush,
	 * truncate, sync and close steps as writeContainedSetFile.
	 */
	public static void writeTocFile(ArtifactTableOfContents.Parameters params, AdvisoryLockedFile lockedFile, ArtifactTocModel.Toc toc) throws IOException {
		trace.entering(lockedFile.getLocation());

		try {
			lockedFile.seek(0L);
			PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(lockedFile.getOutputStream(), "UTF-8"))); //$NON-NLS-1$
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
			if (!UserOptions.maintainAtocCompatibility()) {
				writer.println(atocPI.toString());
			}
			writer.print("<atoc"); //$NON-NLS-1$
			if (toc.getETag() != null) {
				printAttr(writer, "etag", toc.getETag()); //$NON-NLS-1$
			}
			writer.print(">"); //$NON-NLS-1$

			ArtifactTocWriter atw = new ArtifactTocWriter(params, writer);
			atw.printSummary(toc.getSummary());
			// The summary count is traced only when entry tracing is enabled.
			if (trace.traceEntering) {
				trace.println(".. written toc summary count = {0}", Integer.toString(toc.getSummary().getCount())); //$NON-NLS-1$ 
			}

			for (Iterator iter = toc.getContents().iterator(); iter.hasNext();) {
				ArtifactTocModel.ContainedSet cs = (ArtifactTocModel.ContainedSet) iter.next();
				atw.printContainedSet(cs);
			}

			writer.print("</atoc>"); //$NON-NLS-1$
			writer.flush();

			lockedFile.setLength(lockedFile.getFilePointer()); // truncate if necessary
			lockedFile.getFD().sync();

			trace.exiting();
		} finally {
			if (lockedFile != null) {
				lockedFile.close();
			}
		}
	}

	/**
	 * The parameters decide whether summaries appear and may add extra artifact attributes and
	 * content.
	 */
	private final ArtifactTableOfContents.Parameters params;
	private PrintWriter writer;

	public ArtifactTocWriter(ArtifactTableOfContents.Parameters params, PrintWriter writer) {
		this.params = params;
		this.writer = writer;
	}

	/**
	 * Emits a cset element with its identifying attribute, optional etag and summary, then each
	 * child in order. Nested sets recurse, references and artifacts get their own writers, and a
	 * child of any other type produces no output.
	 */
	private void printContainedSet(ArtifactTocModel.ContainedSet cs) {
		writer.println();
		writer.print("<cset"); //$NON-NLS-1$
		printAttr(writer, cs.getAttrName(), cs.getAttrValue());
		if (cs.getETag() != null) {
			printAttr(writer, "etag", cs.getETag()); //$NON-NLS-1$
		}
		writer.print('>');
		printSummary(cs.getSummary());

		for (Iterator iterator = cs.getContained().iterator(); iterator.hasNext();) {
			Object contained = iterator.next();
			if (contained instanceof ArtifactTocModel.ContainedSet) {
				ArtifactTocModel.ContainedSet csContained = (ArtifactTocModel.ContainedSet) contained;
				printContainedSet(csContained);
			} else if (contained instanceof ArtifactTocModel.ContainedSetReference) {
				ArtifactTocModel.ContainedSetReference csrContained = (ArtifactTocModel.ContainedSetReference) contained;
				printContainedSetRef(csrContained);
			} else if (contained instanceof ArtifactTocModel.Artifact) {
				ArtifactTocModel.Artifact artifact = (ArtifactTocModel.Artifact) contained;
				printArtifact(artifact);
			}
		}
		writer.println();
		writer.print("</cset>"); //$NON-NLS-1$
	}

	/**
	 * A reference is written as a cset carrying an href attribute, with its summary but no child
	 * elements.
	 */
	private void printContainedSetRef(ArtifactTocModel.ContainedSetReference csr) {
		writer.println();
		writer.print("<cset"); //$NON-NLS-1$
		printAttr(writer, csr.getAttrName(), csr.getAttrValue());
		if (csr.getETag() != null) {
			printAttr(writer, "etag", csr.getETag()); //$NON-NLS-1$
		}
		printAttr(writer, "href", csr.getHREF()); //$NON-NLS-1$
		writer.print('>');
		printSummary(csr.getSummary());
		writer.println();
		writer.print("</cset>"); //$NON-NLS-1$

	}

	/**
	 * Writes nothing when the parameters turn summaries off. Otherwise the summary carries count
	 * and, only when positive, totalSize, so a zero size is left out. It then gets one digs child
	 * per available digest algorithm, carrying that algorithm's count from the summary.
	 */
	private void printSummary(IReadArtifactRepo.ISummary summary) {
		if (params.useSummary()) {
			writer.println();
			writer.print("<summary"); //$NON-NLS-1$
			writer.print(' ');
			printAttr(writer, "count", Integer.toString(summary.getCount())); //$NON-NLS-1$
			if (summary.getTotalSize() > 0) {
				printAttr(writer, "totalSize", Long.toString(summary.getTotalSize())); //$NON-NLS-1$
			}
			String[] digests = summary.getAvailableDigests();
			writer.print('>');
			for (int i = 0; i < digests.length; i++) {
				String digest = digests[i];
				printDigestSummary(digest, summary.getAvailableDigestsCount(digest));
			}

			writer.println();
			writer.print("</summary>"); //$NON-NLS-1$
		}
	}

	/**
	 * Example: algorithm SHA-1 with count 12 gives <digs da="SHA-1"  count="12" />.
	 */
	private void printDigestSummary(String algorithm, int count) {
		writer.println();
		writer.print("<digs"); //$NON-NLS-1$
		printAttr(writer, "da", algorithm); //$NON-NLS-1$
		printAttr(writer, "count", Integer.toString(count)); //$NON-NLS-1$
		writer.print("/>"); //$NON-NLS-1$
	}

	/**
	 * Writes an af element with id, version and path, then the ex flag unless compatibility is on,
	 * then any attributes the parameters add, then the size when it is known. Each digest becomes
	 * a dig child.
	 */
	private void printArtifact(ArtifactTocModel.Artifact artifact) {
		writer.println();
		writer.print("<af"); //$NON-NLS-1$
		printAttr(writer, "id", artifact.getIdString()); //$NON-NLS-1$
		printAttr(writer, "v", artifact.getVersionString()); //$NON-NLS-1$
		printAttr(writer, "p", artifact.getPath().toString()); //$NON-NLS-1$
		if (!UserOptions.maintainAtocCompatibility()) {
			printAttr(writer, "ex", Boolean.toString(artifact.isExploded())); //$NON-NLS-1$
		}
		params.printExtraArtifactAttr(writer, artifact);

		IContentInfo ci = artifact.getContentInfo();
		if (ci.getSizeInfo().getDownloadSize() != Long.MIN_VALUE) {
			// Write the size only if it has been set.
			printAttr(writer, "sz", Long.toString(ci.getSizeInfo().getDownloadSize())); //$NON-NLS-1$
		}
		// With no digests, the element is self-closing unless the parameters write extra content;
		// that content then goes between the start tag and the end tag.
		if (ci.getAvailableDigestsCount() != 0) {
			writer.print(">"); //$NON-NLS-1$
			String[] digests = ci.getAvailableMessageDigestAlgorithms();
			for (int i = 0; i < digests.length; i++) {
				String digest = digests[i];
				printDigest(digest, ci.getMessageDigestAsString(digest));
			}
			writer.println();
			params.printExtraArtifactContent(writer, artifact);
			writer.print("</af>"); //$NON-NLS-1$
		} else {
			// Extra content is rendered into a buffer first, because it decides whether the start
			// tag ends with /> or with >.
			StringWriter extraContent = new StringWriter();
			PrintWriter extraWriter = new PrintWriter(extraContent);
			params.printExtraArtifactContent(extraWriter, artifact);
			extraWriter.flush();
			if (extraContent.getBuffer().length() == 0) {
				writer.print("/>"); //$NON-NLS-1$
			} else {
				writer.print(">"); //$NON-NLS-1$
				writer.print(extraContent.toString());
				writer.print("</af>"); //$NON-NLS-1$
			}
		}
	}

	private void printDigest(String algorithm, String value) {
		writer.println();
		writer.print("<dig"); //$NON-NLS-1$
		printAttr(writer, "da", algorithm); //$NON-NLS-1$
		printAttr(writer, "dv", value); //$NON-NLS-1$
		writer.println("/>"); //$NON-NLS-1$
	}

	/**
	 * Writes a space, the name, the quoted value as given and a trailing space. Name count with
	 * value 3 gives  count="3" , so consecutive attributes end up separated by two spaces.
	 */
	public static void printAttr(PrintWriter writer, String name, String value) {
		writer.print(' ');
		writer.print(name);
		writer.print("=\""); //$NON-NLS-1$
		writer.print(value);
		writer.print("\" "); //$NON-NLS-1$
	}
}
