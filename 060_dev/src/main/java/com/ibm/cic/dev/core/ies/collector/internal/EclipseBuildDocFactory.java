/*
 * Loads build XML documents by name and caches them. A name with a supported protocol is
 * downloaded, and any other name is read as a file under the base directory. The root element
 * decides whether a contribution or a build description wraps the document. resolvePathReference
 * splits a "file#path" reference, loads the file through the same cache and walks the path with
 * getElement.
 */
package com.ibm.cic.dev.core.ies.collector.internal;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.dev.core.XMLUtility;
import com.ibm.cic.dev.core.net.DownloadQueue;
import com.ibm.cic.dev.xml.core.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EclipseBuildDocFactory {

	private static final String BUILD_CONTRIBUTION = "build:Contribution";
	private static final String BUILD_BUILD = "build:Build";
	private File fDir;
	/**
	 * Keys are names as given. A failed read stores null, which get reports as a miss, so that
	 * name is read again next time.
	 */
	private HashMap fReadDocs;

	public EclipseBuildDocFactory(File dir) {
		fDir = dir;
		fReadDocs = new HashMap();
	}

	public EclipseBuildDocument getDocument(String name) throws CoreException {
		EclipseBuildDocument doc = (EclipseBuildDocument) fReadDocs.get(name);
		if (doc != null)
			return doc;

		doc = doRead(name);
		fReadDocs.put(name, doc);
		return doc;
	}

	public Element resolvePathReference(EclipseBuildDocument referencingDoc, String reference) throws CoreException {
		int idx = reference.indexOf('#');
		String filePart = null;
		// With no '#', idx is -1, so the whole reference is the path and it is resolved in the
		// referencing document.
		if (idx > -1)
			filePart = reference.substring(0, idx);

		String pathPart = reference.substring(idx + 1);

		EclipseBuildDocument refDoc = referencingDoc;
		if (filePart != null)
			refDoc = getDocument(filePart);

		try {
			return getElement(refDoc.fDoc, pathPart);
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", new StringBuffer("The reference expression ").append(reference) //$NON-NLS-1$ //$NON-NLS-2$
					.append(" could not be resolved.").toString(), e)); //$NON-NLS-1$
		}

	}

	protected Element getElement(Document doc, String pathExpr) throws Exception {
		// The delimiter set is the characters of "//", which is just '/', so single and double
		// slashes both split and empty segments are skipped.
		StringTokenizer toks = new StringTokenizer(pathExpr, "//");
		Element current = doc.getDocumentElement();

		while (toks.hasMoreTokens()) {
			String tok = toks.nextToken();
			// A leading '@' is dropped and the rest is matched as an element name.
			if (tok.startsWith("@"))
				tok = tok.substring(1);

			// A ".n" suffix picks the zero-based nth match, so "item.2" selects the third "item";
			// getElementsByTagName searches all descendants, not only children.
			int idx = tok.indexOf('.');
			String indexStr = null;

			if (idx > -1) {
				indexStr = tok.substring(idx + 1);
				tok = tok.substring(0, idx);
			}

			int elementIndex = 0;

			if (indexStr != null)
				elementIndex = Integer.parseInt(indexStr);

			NodeList elems = current.getElementsByTagName(tok);
			if (elems.getLength() <= elementIndex)
				throw new Exception(new StringBuffer("Invalid path/xml reference ").append(pathExpr).append(".").toString()); //$NON-NLS-1$ //$NON-NLS-2$

			current = (Element) elems.item(elementIndex);
		}
		return current;

	}

	protected EclipseBuildDocument doRead(String doc) throws CoreException {
		InputStream stream = null;
		try {
			// Names with a supported protocol are fetched synchronously; any other name is read
			// relative to fDir, and a missing file gives null.
			if (CoreNomenclature.isSupportedProtocol(doc))
				stream = DownloadQueue.getInstance().synchronousGetStream(doc);
			else {
				File theFile = new File(fDir, doc);
				if (!theFile.exists())
					return null;

				try {
					stream = new FileInputStream(theFile);
					if (stream == null)
						return null;
				} catch (IOException e) {
					return null;
				}
			}

			Document d = XMLUtility.readDocument(stream);
			// The document element is the root, even after a leading comment or processing
			// instruction.
			Element root = d.getDocumentElement();
			String name = root.getNodeName();
			// Any root other than these two names gives null, which getDocument caches as a miss.
			if (name.equals(BUILD_CONTRIBUTION))
				return new EclipseBuildContribution(d, this);
			else if (name.equals(BUILD_BUILD))
				return new EclipseBuildDescription(d, this);
			else
				return null;
		} finally {
			// The stream is closed on every exit path, including the early returns.
			if (stream != null) {
				FileUtility.safeStreamClose(stream);
				stream = null;
			}
		}
	}
}
