/*
 * Parses a build contribution XML document into lists of feature, bundle and repository entries,
 * and resolves their repository references through the shared factory. The constructor passes the
 * document to the superclass and then calls read. read requires exactly one build:Contribution
 * element, takes its label, and wraps every features, bundles and repositories element in the
 * document. Feature and Bundle take id, version and repo from their element, and their resolveRepo
 * replaces the stored repo with a location resolved by resolveContentRepo. The find methods scan
 * the lists in order.
 */
package com.ibm.cic.dev.core.eclipse.build;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EclipseBuildContribution extends EclipseBuildDocument {

	private static final String REPOSITORIES = "repositories"; //$NON-NLS-1$
	private static final String BUNDLES = "bundles"; //$NON-NLS-1$
	private static final String FEATURES = "features"; //$NON-NLS-1$
	private static final String LABEL = "label"; //$NON-NLS-1$
	private static final String BUILD_CONTRIBUTION = "build:Contribution"; //$NON-NLS-1$
	private static final String LOCATION = "location"; //$NON-NLS-1$
	
	private ArrayList fFeatures = new ArrayList();
	private ArrayList fBundles = new ArrayList(0);
	private ArrayList fRepos = new ArrayList();
	private String fLabel;

	public EclipseBuildContribution(Document doc,
			EclipseBuildDocFactory factory) throws CoreException {
		super(doc, factory);
		read(doc);
	}

	/**
	 * @return get label
	 */
	public String getLabel() {
		return fLabel;
	}

	private void read(Document doc) throws CoreException {
		NodeList roots = doc.getElementsByTagName(BUILD_CONTRIBUTION);
		// getElementsByTagName searches the whole document, so both zero and several contribution
		// elements fail; two, for example, give the message "Expected 1, found 2".
		if (roots.getLength() != 1) {
			throw new CoreException(CICDevCore.getDefault()
					.createErrorStatus(
							"Illegal number of <" + BUILD_CONTRIBUTION + "> nodes. Expected 1, found " + roots.getLength(), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		Element contrib = (Element) roots.item(0);
		fLabel = contrib.getAttribute(LABEL);

		// The search starts at the document, not at contrib, so features elements nested at any
		// depth are collected in document order.
		NodeList feats = doc.getElementsByTagName(FEATURES);
		for (int i = 0; i < feats.getLength(); i++) {
			Feature f = new Feature((Element) feats.item(i));
			fFeatures.add(f);
		}

		NodeList bundles = doc.getElementsByTagName(BUNDLES);
		for (int i = 0; i < bundles.getLength(); i++) {
			Bundle b = new Bundle((Element) bundles.item(i));
			fBundles.add(b);
		}

		NodeList repos = doc.getElementsByTagName(REPOSITORIES);
		for (int i = 0; i < repos.getLength(); i++) {
			Repo r = new Repo((Element) repos.item(i));
			// getAttribute returns an empty string for a missing attribute, so repositories
			// elements without a location are dropped here.
			if (r.fLoc != null && r.fLoc.length() > 0) {
				fRepos.add(r);
			}
		}

	}

	/**
	 * @return returns the features of this doc
	 */
	public Feature[] getFeatures() {
		// The array is sized to the list, so toArray fills and returns this new array, and callers
		// can change it without touching the list.
		Feature[] ret = new Feature[fFeatures.size()];
		return (Feature[]) fFeatures.toArray(ret);
	}

	/**
	 * @return the bundles of this document
	 */
	public Bundle[] getBundles() {
		Bundle[] ret = new Bundle[fBundles.size()];
		return (Bundle[]) fBundles.toArray(ret);
	}

	/**
	 * @return the repositories of this document
	 */
	public Repo[] getRepositories() {
		Repo[] ret = new Repo[fRepos.size()];
		return (Repo[]) fRepos.toArray(ret);
	}

	/**
	 * @param id
	 *            to find
	 * @return null if not found
	 */
	public Feature findFeature(String id) {
		// With duplicate ids the first entry in document order wins; fId comes from getAttribute,
		// so a null id simply matches nothing.
		for (Iterator iter = fFeatures.iterator(); iter.hasNext();) {
			Feature f = (Feature) iter.next();
			if (f.fId.equals(id))
				return f;
		}

		return null;
	}

	/**
	 * @param id
	 *            to find
	 * @return null if not found
	 */
	public Bundle findBundle(String id) {
		for (Iterator iter = fBundles.iterator(); iter.hasNext();) {
			Bundle bundle = (Bundle) iter.next();
			if (bundle.fId.equals(id))
				return bundle;
		}
		return null;
	}

	/**
	 * @param ref
	 *            fully qualified or a path reference (doc.xml#path)
	 * @param compId
	 * @param compVer
	 * @return the repository location with aliases resolved
	 * @throws CoreException
	 */
	private String resolveContentRepo(String ref, String compId, String compVer)
			throws CoreException {
		try {
			// A reference with a supported protocol is only alias-resolved; anything else is
			// treated as a path reference such as doc.xml#path.
			if (CoreNomenclature.isSupportedProtocol(ref)) { // fully qualified,
																// only resolve aliases
				return fFactory.resolveAlias(ref);
			}

			// try path ref doc.xml#path
			Element el = fFactory.resolvePathReference(this, ref);
			// An unresolvable path reference raises a warning status naming the reference and the
			// component id and version.
			if (el == null) {
				throw new CoreException(CICDevCore.getDefault()
						.createWarningStatus(
								Messages.bind(
												Messages.EclipseBuildContribution_errResolveRepo,
												new Object[] { ref, compId, compVer }),
								null));
			}

			// The referenced element's location attribute is the actual repository, and it goes
			// through resolveAlias before being returned.
			String repo = el.getAttribute(LOCATION);
			ref = fFactory.resolveAlias(repo);
			return fFactory.resolveAlias(ref);
		} catch (URISyntaxException e) {
			throw new CoreException(CICDevCore.getDefault()
					.createErrorStatus(
							Messages
									.bind(Messages.EclipseBuildContribution_errRepoRef, new Object[] { ref,
											compId, compVer }), e));
		}
	}

	/**
	 * A <repositories> node
	 */
	public class Repo {
		String fLoc;

		/**
		 * @param el
		 */
		public Repo(Element el) {
			fLoc = el.getAttribute(LOCATION);
		}
	}

	/**
	 * A <bundles> node
	 */
	public class Bundle {
		private static final String HREF = "href"; //$NON-NLS-1$
		private static final String REPO = "repo"; //$NON-NLS-1$
		private static final String VERSION = "version"; //$NON-NLS-1$
		private static final String ID = "id"; //$NON-NLS-1$
		String fId;
		String fVer;
		String fRepo;

		/**
		 * @param element
		 */
		private Bundle(Element element) {
			fId = element.getAttribute(ID);
			fVer = element.getAttribute(VERSION);
			fRepo = element.getAttribute(REPO);
			// The repo attribute wins; only when it is empty is the href of the first nested repo
			// descendant used, e.g. a bundles element with a repo child whose href is x gives
			// fRepo x.
			if (fRepo == null || fRepo.length() == 0) {
				NodeList repos = element.getElementsByTagName(REPO);
				if (repos.getLength() > 0) {
					Element r = (Element) repos.item(0);
					fRepo = r.getAttribute(HREF);
				}
			}
		}

		public String getRepository() {
			return fRepo;
		}

		public String getId() {
			return fId;
		}

		public String getVersion() {
			return fVer;
		}

		/**
		 * @throws CoreException
		 */
		public void resolveRepo() throws CoreException {
			// getRepository returns the raw reference until this is called, and the resolved
			// location afterwards.
			fRepo = resolveContentRepo(fRepo, fId, fVer);
		}
	}

	/**
	 * A <features> node
	 */
	public class Feature {
		private static final String HREF = "href"; //$NON-NLS-1$
		private static final String REPO = "repo"; //$NON-NLS-1$
		private static final String VERSION = "version"; //$NON-NLS-1$
		private static final String ID = "id"; //$NON-NLS-1$
		String fId;
		String fVer;
		String fRepo;

		/**
		 * @param element
		 */
		private Feature(Element element) {
			fId = element.getAttribute(ID);
			fVer = element.getAttribute(VERSION);
			fRepo = element.getAttribute(REPO);
			// Same fallback as Bundle: a non-empty repo attribute is kept, otherwise the first
			// nested repo element's href is used.
			if (fRepo == null || fRepo.length() == 0) {
				NodeList repos = element.getElementsByTagName(REPO);
				if (repos.getLength() > 0) {
					Element r = (Element) repos.item(0);
					fRepo = r.getAttribute(HREF);
				}
			}
		}

		public String getId() {
			return fId;
		}

		public String getVersion() {
			return fVer;
		}

		public String getRepository() {
			return fRepo;
		}

		/**
		 * @throws CoreException
		 */
		public void resolveRepo() throws CoreException {
			// Overwrites the raw reference, so getRepository reflects the resolved location only
			// after this call.
			fRepo = resolveContentRepo(fRepo, fId, fVer);
		}
	}

}
