/*
 * Resolves index entries for content and artifacts visible from a CIC project. The search covers
 * the project itself, then each workspace project it references that maps to a CIC project, in
 * that order. Every lookup collects matches into a fresh list through addSourceRefs or
 * addArtifactRefs, which choose which files or artifacts of a project to scan and filter each
 * index entry through the matching shouldAdd overload. List results become arrays in collection
 * order, single results take the highest version through getHighest, and key lookups return the
 * first hit.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.index.IArtifactEntry;
import com.ibm.cic.dev.core.index.IArtifactRefTo;
import com.ibm.cic.dev.core.index.IContentEntry;
import com.ibm.cic.dev.core.index.IContentIndex;
import com.ibm.cic.dev.core.index.IIDVersionRefTo;
import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.index.IScopeManager;
import com.ibm.cic.dev.core.index.IVersionedEntry;
import com.ibm.cic.dev.core.model.IAuthorArtifact;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.IRepositoryProject;
import com.ibm.cic.dev.core.model.ISourceFile;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class ScopeManager implements IScopeManager {

	/**
	 * Created on the first getInstance call and reused after that; the class has no other fields,
	 * so no lookup state is carried between calls.
	 */
	private static ScopeManager sInst = null;

	private ScopeManager() {

	}

	public static ScopeManager getInstance() {
		if (sInst == null) {
			sInst = new ScopeManager();
		}
		return sInst;
	}

	/**
	 * Maps each project directly referenced by p's workspace project to its CIC project and drops
	 * references the workspace does not know as CIC projects. If reading the references throws
	 * CoreException, it is logged and an empty array is returned, so callers then search only the
	 * scope itself.
	 */
	private ICICProject[] getCICReferences(ICICProject p) {

		try {
			IProject[] refs = p.getProject().getReferencedProjects();
			ArrayList ret = new ArrayList(refs.length);
			for (int i = 0; i < refs.length; i++) {
				ICICProject cic = CICDevCore.getDefault().getWorkspace().getCICProject(refs[i]);
				if (cic != null) {
					ret.add(cic);
				}
			}
			ICICProject[] arr = new ICICProject[ret.size()];
			arr = (ICICProject[]) ret.toArray(arr);
			ret.clear();
			return arr;
		}
		catch (CoreException e) {
			ExceptionUtil.debugLogToReview(e);
		}
		return new ICICProject[0];
	}

	/**
	 * The scope itself (isRef false) or a referenced repository project is scanned through its
	 * source files. Any other referenced project is scanned through the output source files of
	 * IAuthorProject, so it must be an IAuthorProject. Source files with no index or no identity
	 * entry are skipped.
	 */
	private void addSourceRefs(ICICProject p, int type, String id, Version ver, VersionRange tol, ArrayList list, boolean isRef) {
		if (p instanceof IRepositoryProject || !isRef) {
			ISourceFile[] sources = p.getSourceFiles();
			for (int i = 0; i < sources.length; i++) {
				IContentIndex idx = sources[i].getIndex();
				if (idx == null || idx.getIdentity() == null) {
					continue;
				}
				IContentEntry entry = idx.getIdentity();
				if (shouldAdd(entry, type, id, ver, tol)) {
					list.add(idx.getIdentity());
				}
			}
		}
		else {
			IAuthorProject ap = (IAuthorProject) p;
			ISourceFile[] sources = ap.getOutputSourceFiles();
			for (int i = 0; i < sources.length; i++) {
				IContentIndex idx = sources[i].getIndex();
				if (idx == null || idx.getIdentity() == null) {
					continue;
				}
				IContentEntry entry = idx.getIdentity();
				if (shouldAdd(entry, type, id, ver, tol)) {
					list.add(idx.getIdentity());
				}
			}
		}

	}

	/**
	 * Version 0.0.0 and the range [0.0.0,0.0.0] act like null in shouldAdd: they mean no
	 * constraint rather than a literal match on 0.0.0.
	 */
	private static final Version WILDCARD_VER = new Version(0, 0, 0);
	private static final VersionRange WILDCARD_TOL = new VersionRange("[0.0.0,0.0.0]"); //$NON-NLS-1$

	/**
	 * Matches on type, then on id when id is non-null, then on version. A real version demands an
	 * exact equal and ignores tol, so ver 1.2.0 accepts only an entry at 1.2.0. With no version, a
	 * real tol needs the entry's version inside it: [1.0.0,2.0.0) accepts 1.5.0 but rejects 2.0.0
	 * and an entry with no version.
	 */
	private boolean shouldAdd(IContentEntry entry, int type, String id, Version ver, VersionRange tol) {
		if (!entry.isType(type)) {
			return false;
		}
		if (id != null) {
			if (!id.equals(entry.getId())) {
				return false;
			}
		}
		if (ver == null || ver.equals(WILDCARD_VER)) {
			// version is null or wildcard
			if (tol == null || tol.equals(WILDCARD_TOL)) {
				// tol is null...Good!
				return true;
			}
			if (entry.getVersion() == null) {
				// tol not null and version is null...Bad!
				return false;
			}
			if (!tol.isIncluded(entry.getVersion())) {
				// tol criteria fail
				return false;
			}
		}
		else {
			// version is not null, tol doesn't matter anymore
			if (!ver.equals(entry.getVersion())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @see com.ibm.cic.dev.core.index.IScopeManager#getContent(int,
	 *      com.ibm.cic.dev.core.model.ICICProject)
	 */
	public IContentEntry[] getContent(int type, ICICProject scope) {
		return getContent(type, null, null, null, scope);
	}

	/**
	 * @see com.ibm.cic.dev.core.index.IScopeManager#getContent(int,
	 *      java.lang.String, com.ibm.cic.dev.core.model.ICICProject)
	 */
	public IContentEntry[] getContent(int type, String id, ICICProject scope) {
		return getContent(type, id, null, null, scope);
	}

	/**
	 * @see com.ibm.cic.dev.core.index.IScopeManager#getContent(int,
	 *      java.lang.String, org.osgi.framework.Version,
	 *      com.ibm.cic.dev.core.model.ICICProject)
	 */
	public IContentEntry[] getContent(int type, String id, Version ver, ICICProject scope) {
		return getContent(type, id, ver, null, scope);
	}

	/**
	 * @see com.ibm.cic.dev.core.index.IScopeManager#getContent(int,
	 *      java.lang.String, org.osgi.framework.Version,
	 *      org.eclipse.osgi.service.resolver.VersionRange,
	 *      com.ibm.cic.dev.core.model.ICICProject)
	 */
	public IContentEntry[] getContent(int type, String id, Version ver, VersionRange tol, ICICProject scope) {
		// The scope is passed with isRef false so its own source files are searched, while
		// references that are author projects contribute their output files.
		ArrayList ret = new ArrayList();
		addSourceRefs(scope, type, id, ver, tol, ret, false);
		ICICProject[] refs = getCICReferences(scope);
		for (int i = 0; i < refs.length; i++) {
			addSourceRefs(refs[i], type, id, ver, tol, ret, true);
		}
		return makeReturn(ret);
	}

	/**
	 * @see com.ibm.cic.dev.core.index.IScopeManager#getOutputContent(int,
	 *      java.lang.String, org.osgi.framework.Version,
	 *      org.eclipse.osgi.service.resolver.VersionRange,
	 *      com.ibm.cic.dev.core.model.ICICProject)
	 */
	public IContentEntry[] getOutputContent(int type, String id, Version ver, VersionRange tol, ICICProject scope) {
		ArrayList ret = new ArrayList();
		// isRef is true for the scope as well, so an author project used as scope is searched
		// through its output source files instead of its sources.
		addSourceRefs(scope, type, id, ver, tol, ret, true);
		ICICProject[] refs = getCICReferences(scope);
		for (int i = 0; i < refs.length; i++) {
			addSourceRefs(refs[i], type, id, ver, tol, ret, true);
		}
		return makeReturn(ret);
	}

	/**
	 * Copies the matches into a typed array in collection order; the list is empty afterwards.
	 */
	private IContentEntry[] makeReturn(ArrayList list) {
		IContentEntry[] arr = new IContentEntry[list.size()];
		arr = (IContentEntry[]) list.toArray(arr);
		list.clear();
		return arr;
	}

	/**
	 * Returns null when refTo or its id is null, so this lookup never matches by type alone.
	 * Otherwise the highest-version match across the scope and its references wins.
	 */
	public IContentEntry getFromReferenceTo(IIDVersionRefTo refTo, ICICProject scope) {
		if (refTo == null || refTo.getId() == null) {
			return null;
		}
		ArrayList list = new ArrayList();
		addSourceRefs(scope, refTo.getTargetType(), refTo.getId(), refTo.getVersion(), refTo.getTolerance(), list, false);
		ICICProject[] refs = getCICReferences(scope);
		for (int i = 0; i < refs.length; i++) {
			addSourceRefs(refs[i], refTo.getTargetType(), refTo.getId(), refTo.getVersion(), refTo.getTolerance(), list, true);
		}
		IContentEntry ret = (IContentEntry) getHighest(list);
		list.clear();
		return ret;
	}

	/**
	 * Entries without a version are never chosen. The first versioned entry seeds the result, and
	 * only a strictly greater version replaces it, so among equal versions the earliest found is
	 * kept, with the scope's own entries ahead of references. For 1.0.0, none, 2.0.0, 2.0.0 the
	 * first 2.0.0 is returned; an empty list, or one with no versions, gives null.
	 */
	private IVersionedEntry getHighest(ArrayList list) {
		IVersionedEntry highest = null;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			IVersionedEntry next = (IVersionedEntry) iter.next();
			if (highest == null && next.getVersion() != null) {
				highest = next;
				continue;
			}
			if (next.getVersion() != null && next.getVersion().compareTo(highest.getVersion()) > 0) {
				highest = next;
			}
		}
		return highest;
	}

	/**
	 * Uses the same split as addSourceRefs: the scope and repository projects give their
	 * artifacts, and other referenced projects give the output artifacts of IAuthorProject.
	 * Artifacts without an index entry are skipped.
	 */
	private void addArtifactRefs(ICICProject p, int type, String id, VersionRange tol, String extension, ArrayList list, boolean isRef) {
		if (p instanceof IRepositoryProject || !isRef) {
			IAuthorArtifact[] arts = p.getArtifacts();
			for (int i = 0; i < arts.length; i++) {
				if (arts[i].getIndexEntry() != null) {
					IArtifactEntry entry = arts[i].getIndexEntry();
					if (shouldAdd(entry, type, id, tol, extension)) {
						list.add(entry);
					}
				}
			}
		}
		else {
			IAuthorProject ap = (IAuthorProject) p;
			IAuthorArtifact[] arts = ap.getOutputArtifacts();
			for (int i = 0; i < arts.length; i++) {
				if (arts[i].getIndexEntry() != null) {
					IArtifactEntry entry = arts[i].getIndexEntry();
					if (shouldAdd(entry, type, id, tol, extension)) {
						list.add(entry);
					}
				}
			}
		}
	}

	/**
	 * There is no exact-version mode here: only the tolerance range is checked, and null or
	 * [0.0.0,0.0.0] accepts any version. The extension filter applies only when extension is
	 * non-null and type is TYPE_FILE_ARTIFACT; other types ignore it.
	 */
	private boolean shouldAdd(IArtifactEntry entry, int type, String id, VersionRange tol, String extension) {
		if (!entry.isType(type)) {
			return false;
		}
		if (id != null) {
			if (!id.equals(entry.getId())) {
				return false;
			}
		}
		if (tol == null || tol.equals(WILDCARD_TOL)) {
			// tol is null...Good!
		}
		else if (entry.getVersion() == null) {
			// tol not null and version is null...Bad!
			return false;
		}
		else if (!tol.isIncluded(entry.getVersion())) {
			// tol criteria fail
			return false;
		}
		if (extension != null && type == IIndexTypes.TYPE_FILE_ARTIFACT) {
			if (!entry.getExt().equals(extension)) {
				return false;
			}
		}
		return true;
	}

	/*------------------------------------------
	 *         public interface
	 *------------------------------------------*/

	public IArtifactEntry[] getArtifacts(int type, ICICProject scope) {
		return getArtifacts(type, null, null, scope);
	}

	public IArtifactEntry[] getArtifacts(int type, String id, ICICProject scope) {
		return getArtifacts(type, id, null, scope);
	}

	/**
	 * No extension is passed, so file artifacts of every extension match.
	 */
	public IArtifactEntry[] getArtifacts(int type, String id, VersionRange tolerance, ICICProject scope) {
		ArrayList list = new ArrayList(2);
		addArtifactRefs(scope, type, id, tolerance, null, list, false);
		ICICProject[] refs = getCICReferences(scope);
		for (int i = 0; i < refs.length; i++) {
			addArtifactRefs(refs[i], type, id, tolerance, null, list, true);
		}
		IArtifactEntry[] ret = new IArtifactEntry[list.size()];
		ret = (IArtifactEntry[]) list.toArray(ret);
		list.clear();
		list = null;
		return ret;
	}

	public IArtifactEntry getMatchingArtifact(int type, String id, VersionRange tolerance, ICICProject scope) {
		ArrayList list = new ArrayList(2);
		addArtifactRefs(scope, type, id, tolerance, null, list, false);
		ICICProject[] refs = getCICReferences(scope);
		for (int i = 0; i < refs.length; i++) {
			addArtifactRefs(refs[i], type, id, tolerance, null, list, true);
		}
		IArtifactEntry ret = (IArtifactEntry) getHighest(list);
		list.clear();
		list = null;
		return ret;
	}

	/**
	 * Only source's own artifacts are scanned, never its output artifacts; key must be non-null
	 * because it is the receiver of equals.
	 */
	private IArtifactEntry findArtifact(ICICProject source, String key) {
		IAuthorArtifact[] arts = source.getArtifacts();
		for (int i = 0; i < arts.length; i++) {
			if (arts[i].getIndexEntry() != null) {
				IArtifactEntry index = arts[i].getIndexEntry();
				if (key.equals(index.getKey())) {
					return index;
				}
			}
		}
		return null;
	}

	/**
	 * A match in the scope wins. Otherwise references are tried in order and the first project
	 * holding the key answers, or null if none does.
	 */
	public IArtifactEntry getByKey(String key, ICICProject scope) {
		IArtifactEntry ret = findArtifact(scope, key);
		if (ret == null) {
			ICICProject[] refs = getCICReferences(scope);
			for (int i = 0; i < refs.length; i++) {
				ret = findArtifact(refs[i], key);
				if (ret != null) {
					return ret;
				}
			}
		}
		return ret;
	}

	/**
	 * A fixed version on refTo becomes the inclusive range [v,v] and takes precedence over the
	 * tolerance; with neither, every version matches. Unlike getMatchingArtifact, the reference's
	 * extension also filters file artifacts.
	 */
	public IArtifactEntry getArtifactByRefTo(IArtifactRefTo refTo, IAuthorProject scope) {
		VersionRange tol = null;
		if (refTo.getVersion() != null) {
			tol = new VersionRange(refTo.getVersion(), true, refTo.getVersion(), true);
		}
		else if (refTo.getTolerance() != null) {
			tol = refTo.getTolerance();
		}
		ArrayList matches = new ArrayList(1);
		addArtifactRefs(scope, refTo.getTargetType(), refTo.getId(), tol, refTo.getExtension(), matches, false);
		ICICProject[] refs = getCICReferences(scope);
		for (int i = 0; i < refs.length; i++) {
			addArtifactRefs(refs[i], refTo.getTargetType(), refTo.getId(), tol, refTo.getExtension(), matches, true);
		}
		IArtifactEntry ret = (IArtifactEntry) getHighest(matches);
		matches.clear();
		return ret;
	}

}
