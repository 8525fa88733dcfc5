package com.ibm.cic.dev.core.eclipse.build;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.XMLUtility;
import com.ibm.cic.dev.core.internal.AliasHandler;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.net.DownloadQueue;
import com.ibm.cic.dev.xml.core.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Creates and caches eclipse build documents. handles path references in xml
 * document style (doc.xml#/childnode/leaf) for feature dependencies
 */
public class EclipseBuildDocFactory {

	private static final String BUILD_CONTRIBUTION = "build:Contribution";
	private static final String BUILD_BUILD = "build:Build";

	private File fDir;
	private String[] fExcludes;
	private HashMap fReadDocs;
	private AliasHandler fAlias;
	private Map fAlternates;
	private IOpLogger fLog;

	/**
	 * @param dir
	 *            the directory containing all Eclipse build descriptor files.
	 *            This is used to resolve path references
	 * @param log 
	 */
	public EclipseBuildDocFactory(File dir, AliasHandler alias, Map alternates,
			String[] excludes, IOpLogger log) {
		fDir = dir;
		fAlias = alias;
		fExcludes = excludes;
		fReadDocs = new HashMap();
		fAlternates = alternates;
		if (fAlternates == null) {
			fAlternates = new HashMap();
		}
		fLog= log;
	}

	/**
	 * loads the document
	 * 
	 * @param name
	 * @return the document or null if not a build xml
	 * @throws CoreException
	 */
	public EclipseBuildDocument getDocument(String name) throws CoreException {
		// Documents are cached by name, including null results, but a null is treated as a miss
		// and read again.
		EclipseBuildDocument doc = (EclipseBuildDocument) fReadDocs.get(name);
		if (doc != null)
			return doc;

		try {
			fLog.logInfo("Reading build file "+name);
			doc = doRead(name);
			fReadDocs.put(name, doc);
			return doc;
		} catch (Exception e) {
			// CoreExceptions pass through unchanged; any other failure is wrapped with the
			// document name.
			if (e instanceof CoreException) {
				throw ((CoreException) e);
			}
			
			IStatus err = CICDevCore.getDefault().createErrorStatus(
					Messages.bind(
							Messages.EclipseBuildDocFactory_errReadingBuildFile,
							name), e);
			throw new CoreException(err);
		}
	}

	/**
	 * resolves any aliases
	 * 
	 * @param uri
	 * @return does alias resolution
	 * @throws URISyntaxException
	 */
	public String resolveAlias(String uri) throws URISyntaxException {
		if (fAlias != null) {
			// With an alias handler present, the string must parse as a URI, otherwise
			// URISyntaxException is raised.
			URI uriObj = new URI(uri);
			uriObj = fAlias.resolveURL(uriObj);
			return uriObj.toString();
		}
		return uri;
	}

	/**
	 * resolves a path reference using the xml path style (documentname.xml#
	 * root1/node2.1/leaf ) or, relative to the referencingDoc, childnode/leaf
	 * <p>
	 * Node indexing is 0 based; a node without an index refers to the first match
	 * 
	 * @param referencingDoc
	 * @param reference
	 * @return the referenced element
	 * @throws CoreException
	 */
	public Element resolvePathReference(EclipseBuildDocument referencingDoc,
			String reference) throws CoreException {
		// Without '#', idx is -1, so the whole reference becomes the path and is resolved against
		// the referencing document.
		int idx = reference.indexOf('#');
		String filePart = null;
		if (idx > -1) {
			filePart = reference.substring(0, idx);
		}
		String pathPart = reference.substring(idx + 1);

		EclipseBuildDocument refDoc = referencingDoc;
		if (filePart != null) {
			// getDocument may return null for a missing or non-build file; the resulting failure
			// is reported as an unresolved reference.
			refDoc = getDocument(filePart);
		}

		try {
			return getElement(refDoc.fDoc, pathPart);
		} catch (Exception e) {
			throw new CoreException(
					new Status(
							IStatus.ERROR,
							"com.ibm.cic.dev.core", 
							"The reference expression " + reference + " could not be resolved.", e)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * finds an element based on a slash separated path expression
	 * 
	 * @param doc
	 * @param pathExpr
	 * @return the element
	 * @throws Exception
	 */
	protected Element getElement(Document doc, String pathExpr)
			throws Exception {
		// The delimiter string holds two slashes but acts as one delimiter set, so empty segments
		// such as "a//b" are skipped.
		StringTokenizer toks = new StringTokenizer(pathExpr, "//"); //$NON-NLS-1$

		Element current = doc.getDocumentElement();
		while (toks.hasMoreTokens()) {
			String tok = toks.nextToken();
			if (tok.startsWith("@")) { //$NON-NLS-1$
				tok = tok.substring(1);
			}
			// A suffix after '.' is the zero-based index among matches, e.g. "feature.2" picks the
			// third feature element; a non-numeric suffix throws NumberFormatException.
			int idx = tok.indexOf('.');
			String indexStr = null;
			if (idx > -1) {
				indexStr = tok.substring(idx + 1);
				tok = tok.substring(0, idx);
			}
			int elementIndex = 0;
			if (indexStr != null) {
				elementIndex = Integer.parseInt(indexStr);
			}
			// getElementsByTagName searches all descendants, so each step may match elements
			// nested deeper than one level.
			NodeList elems = current.getElementsByTagName(tok);
			if (elems.getLength() <= elementIndex) {
				throw new Exception(
						"Invalid path/xml reference " + pathExpr + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			current = (Element) elems.item(elementIndex);
		}
		return current;
	}
	
	/**
	 * @param doc
	 * @return null if not a matching build doc
	 * @throws CoreException
	 */
	protected EclipseBuildDocument doRead(String doc) throws CoreException {
		File altFile = (File) fAlternates.get(doc);
		InputStream stream = null;
		try {
			// Alternate files take priority over URLs; names without a supported protocol are
			// treated as paths relative to the build directory.
			if (altFile != null || !CoreNomenclature.isSupportedProtocol(doc)) {
				File theFile = new File(fDir, doc);
				if (altFile != null) {
					theFile = altFile;
				}
				// A missing file or one that cannot be opened yields null rather than an
				// exception.
				if (!theFile.exists()) {
					return null;
				}
				try {
					stream = new FileInputStream(theFile);
					if (stream == null) {
						return null;
					}
				} catch (IOException e) {
					return null;
				}
			} else {
				// url
				stream= DownloadQueue.getInstance().synchronousGetStream(doc);
			}

			Document xmlDoc = XMLUtility.readDocument(stream);
			// Uses the document element as the root, so a leading comment or processing
			// instruction is skipped.
			Element root = xmlDoc.getDocumentElement();
			String name = root.getNodeName();

			if (name.equals(BUILD_CONTRIBUTION)) {
				return new EclipseBuildContribution(xmlDoc, this);
			} else if (name.equals(BUILD_BUILD)) {
				return new EclipseBuildDescription(xmlDoc, fExcludes, this);
			} else {
				return null;
			}
		} finally {
			// The stream is closed on every exit path, including early null returns and parse
			// failures.
			if (stream != null) {
				FileUtility.safeStreamClose(stream);
				stream = null;
			}
		}
	}

}
