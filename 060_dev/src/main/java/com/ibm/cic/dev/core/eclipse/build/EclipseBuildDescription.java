/*
 * Reads the "contributions" elements of a parsed build document into a list of references to
 * contribution files, dropping any whose file name is in the excludes array. Each reference loads
 * its target document on first request, through the factory held by the enclosing document.
 */
package com.ibm.cic.dev.core.eclipse.build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A build document whose contributions elements list the contribution files this build pulls in;
 * the contribution files named in the excludes are left out.
 */
public class EclipseBuildDescription extends EclipseBuildDocument {

	private static final String HREF = "href"; //$NON-NLS-1$
	private static final String CONTRIBUTIONS = "contributions"; //$NON-NLS-1$
	private ArrayList fContribs;
	private String[] fExcludes;

	public EclipseBuildDescription(Document doc, String[] excludes, EclipseBuildDocFactory factory) {
		super(doc, factory);
		fContribs = new ArrayList();
		// A null excludes array becomes an empty one, so the exclusion check in readContributions
		// never sees null.
		fExcludes = excludes == null ? new String[0] : excludes;
		// This runs after fExcludes and fContribs are set, because readContributions uses both of
		// them.
		readContributions(fDoc);
	}

	protected void readContributions(Document doc) {
		NodeList contribs = doc.getElementsByTagName(CONTRIBUTIONS);
		for (int i = 0; i < contribs.getLength(); i++) {
			Element e = (Element) contribs.item(i);

			String href = e.getAttribute(HREF);
			if (href != null && href.length() > 0) {
				ContributionReference ref = new ContributionReference();
				ref.fHref = href;
				// The excludes are matched against the file name, not the raw href, so
				// "a.xml#frag" is dropped when "a.xml" is excluded.
				if (!Arrays.asList(fExcludes).contains(ref.getFileName()))
					fContribs.add(ref);
			}
		}
	}

	public Iterator getContributionIterator() {
		// Callers can iterate the list but cannot change it through this iterator.
		return Collections.unmodifiableCollection(fContribs).iterator();
	}

	public ContributionReference[] getContributions() {
		ContributionReference[] ret = new ContributionReference[fContribs.size()];
		ret = (ContributionReference[]) fContribs.toArray(ret);
		return ret;
	}

	public class ContributionReference {
		private String fHref;
		private EclipseBuildDocument fCDoc;

		public ContributionReference() {

		}

		public String getRawHref() {
			return fHref;
		}

		public String getFileName() {
			int idx = fHref.indexOf('#');
			// The test is idx > 0, not idx >= 0, so an href such as "#frag" that starts with '#'
			// is returned whole.
			if (idx > 0)
				return fHref.substring(0, idx);
			return fHref;
		}

		public EclipseBuildDocument getReferencedBuildDocument() throws CoreException {
			// The loaded document is cached in this reference, and the factory also caches it by
			// name; a null result is not cached here, so the next call asks the factory again.
			if (fCDoc == null)
				fCDoc = fFactory.getDocument(getFileName());
			return fCDoc;
		}
	}

}
