package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.utils.VersionUtil;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.artifact.p2.repo.CicP2Artifacts;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.delta.CompareMetadataOp.Match;
import com.ibm.cic.dev.core.delta.DeltaProcessor;
import com.ibm.cic.dev.core.delta.model.IDeltaEntry;
import com.ibm.cic.dev.core.delta.model.internal.CompareConfiguration;
import com.ibm.cic.dev.core.delta.model.internal.ShareableEntityAPICheck;
import com.ibm.cic.dev.core.index.IIDVersionRefTo;
import com.ibm.cic.dev.core.index.IndexFactory;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.internal.index.AuthorContentIndex;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.internal.AuthorRepositorySearch;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Manages content versions against a history repository
 * 
 */
public class CicVersionManager {

	private RepositoryGroup fHistory;
	private String fQualifier;
	private HashMap fDeltas;

	private boolean fSameVers;
	private boolean fFullVers;

	/**
	 * Updates CIC content versions to be compared against repository history.
	 * 
	 * @param historyGroup
	 * @param qualifier
	 * @param fullVersions
	 * @param sameVersions
	 */
	public CicVersionManager(RepositoryGroup historyGroup, String qualifier,
		boolean fullVersions, boolean sameVersions) {

		// fDeltas maps a content id to the content object whose version this manager changed; it
		// stays empty until updateVersions runs.
		fHistory = historyGroup;
		fDeltas = new HashMap();
		fQualifier = qualifier;
		fSameVers = sameVersions;
		fFullVers = fullVersions;

		// A missing qualifier is generated once here, so every version this manager rewrites gets
		// the same qualifier.
		if (fQualifier == null) {
			fQualifier = CoreNomenclature.generateQualifier();
		}
	}

	/**
	 * Update the version of the given SUs and assemblies to be consistent with
	 * those in the history repository.
	 * 
	 * @param content the set of content to check the versions of
	 */
	public IStatus updateVersions(IAuthorContent[] content) {
		// All history lookups finish before any version is set, so a CoreException returns its
		// status with the content left unchanged.
		try {
			IAuthorRepositorySearch search = createSearch();
			Match[] matches = findMatches(content, search);

			for (int i = 0; i < matches.length; i++) {
				Version v = suggestedVersion(matches[i]);

				// Update the version of the given source content, and store
				// the
				// delta that occurred as a result, if any.
				if (!v.equals(matches[i].Source.getVersion())) {
					// The stored value is the content object itself, so later lookups read the
					// version set on the next line; an id already present is replaced.
					fDeltas.put(matches[i].Source.getId(), matches[i].Source);
					matches[i].Source.setVersion(v);
				}
			}
		} catch (CoreException ce) {
			return ce.getStatus();
		}

		return Status.OK_STATUS;
	}

	/**
	 * Find the suggested version based on the options specified in the ctor
	 * 
	 * @param m
	 * @return
	 */
	private Version suggestedVersion(Match m) {
		DeltaProcessor delta = new DeltaProcessor();
		delta.setIgnoreInstallSize(true);

		IDeltaEntry entry = delta.compute(m.Source, m.Target);
		// With no delta entry, or when the API check does not apply or passes, the source version
		// is kept.
		if (entry != null) {

			// If no full version management, and not setting the same version,
			// then return target version + qualifier unless there is no delta.

			if (!fFullVers) {
				// Same-versions mode takes the history version even when the content differs.
				if (fSameVers) {
					return m.Target.getVersion();
				}

				if (entry.getDelta() == 0) {
					return m.Target.getVersion();
				}
				// Changed content keeps the history version's numbers with this manager's
				// qualifier, e.g. 1.2.3.v1 with qualifier q2 becomes 1.2.3.q2.
				Version tver = m.Target.getVersion();
				return new Version(tver.getMajor(), tver.getMinor(), tver
					.getMicro(), fQualifier);
			}

			// Do full version management
			ShareableEntityAPICheck check = new ShareableEntityAPICheck();
			if (check.appliesTo(m.Source, m.Target)) {
				IStatus s = check.check(new CompareConfiguration(), entry);
				if (!s.isOK()) {
					Version suggest = check.getSuggestedVersion();
					// Without a suggestion the result equals the source version.
					if (suggest == null) {
						suggest = m.Source.getVersion();
					}

					// Keep the same qualifier as the source.
					String qual = m.Source.getVersion().getQualifier();

					// The suggested numbers take the source qualifier, e.g. suggested 2.0.0 with
					// source 1.4.0.abc gives 2.0.0.abc.
					suggest = new Version(suggest.getMajor(),
						suggest.getMinor(), suggest.getMicro(), qual);

					return suggest;
				}
			}
		}

		// Nothing else to do, return source
		return m.Source.getVersion();
	}

	private Match[] findMatches(IAuthorContent[] content,
		IAuthorRepositorySearch search) throws CoreException {

		ArrayList ret = new ArrayList();
		for (int i = 0; i < content.length; i++) {
			// Only content of type 1, 3 or 110 is looked up; other types, and content not found in
			// history, get no match and keep their version.
			switch (content[i].getType()) {
			case IAuthorItem.TYPE_ASSEMBLY:
			case IAuthorItem.TYPE_SU: {
				IAuthorShareableEntity se = search.findShareableEntity(content[i].getId(),
					CoreNomenclature.WILDCARD_VERSION_RANGE,
					CoreNomenclature.WILDCARD_VERSION,
					new NullProgressMonitor());

				// Validate the history repository contains the correct item
				if (se instanceof IAuthorSU
					&& !(content[i] instanceof IAuthorSU)) {
					// A history entry whose kind, SU or assembly, differs from the content's stops
					// the whole run with an error.
					throw new CoreException(CICDevCore.getDefault()
						.createErrorStatus(
							Messages.bind("Fatal Error.  The SU {0} is in the history repository as an assembly.",
								content[i].getDisplayString()), null));
				}
				if (se instanceof IAuthorAssembly
					&& !(content[i] instanceof IAuthorAssembly)) {
					throw new CoreException(CICDevCore.getDefault()
						.createErrorStatus(
							Messages.bind("Fatal Error.  The Assembly {0} is in the history repository as an SU.",
								content[i].getDisplayString()), null));
				}

				if (se != null) {
					Match m = new Match();
					m.Source = content[i];
					m.Target = se;
					ret.add(m);
				}
			}
				break;
			case IAuthorItem.TYPE_SUFRAGMENT: {
				IAuthorSUFragment frag = search.findSuFragment(
					content[i].getId(),
					CoreNomenclature.WILDCARD_VERSION_RANGE,
					CoreNomenclature.WILDCARD_VERSION, new NullProgressMonitor());

				if (frag != null) {
					Match mm = new Match();
					mm.Source = content[i];
					mm.Target = frag;
					ret.add(mm);
				}
			}
				break;
			default:
			}
		}

		return (Match[]) ret.toArray(new Match[ret.size()]);
	}

	/**
	 * Update references in entities that have changed.
	 * 
	 * @param content the content to update
	 */
	public void updateReferencesToDeltas(IAuthorContent[] content) {

		// Iterate over content
		for (int i = 0; i < content.length; i++) {

			// References match by id only, so whatever version a reference named is overwritten;
			// nothing changes unless updateVersions ran first.
			AuthorContentIndex index = IndexFactory.getIndex(content[i]);
			IIDVersionRefTo[] refs = index.getReferencesTo();

			// Iterate over references each looking for references we've
			// changed and need to overwrite (assume exact version ).
			for (int j = 0; j < refs.length; j++) {
				IAuthorContent deltaRef = (IAuthorContent) fDeltas.get(refs[j]
					.getId());

				if (deltaRef != null) {
					IXMLTextModelItem refXML = refs[j].getXMLItem();
					updateReference(deltaRef, refXML);
				}
			}
		}
	}

	private void updateReference(IAuthorContent referenced,
		IXMLTextModelItem refXML) {

		// Update version
		if (refXML.hasAttribute("version")) {
			refXML.setAttributeValue("version", referenced
				.getVersion().toString());
		}

		// Update tolerance
		if (refXML.hasAttribute("tolerance")) {
			// The tolerance is recomputed from the new version rather than kept from the old
			// reference.
			refXML.setAttributeValue("tolerance",
				VersionUtil.getDefaultTolerance(referenced.getVersion())
					.toString());
		}
	}

	private IAuthorRepositorySearch createSearch() throws CoreException {
		IP2ArtifactSession p2Session = CicP2Artifacts.getDefault()
			.getP2ArtifactSession();
		AuthorRepositorySearch search = new AuthorRepositorySearch(fHistory,
			p2Session);
		search.openAndIndex(new NullProgressMonitor());
		p2Session.dispose();

		return search;
	}
}
