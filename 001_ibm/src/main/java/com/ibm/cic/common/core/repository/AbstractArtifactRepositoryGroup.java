/*
 * Presents an ordered set of member repositories as one read-only artifact repository by asking
 * each member in turn. Subclasses supply the members through getIterator, and every method walks
 * it from the start, skipping members that are closed or whose status is not OK. Artifact queries
 * stop at the first OK or cancelled result; table-of-contents reads stop at the first non-null
 * one.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.downloads.IContentInfo;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class AbstractArtifactRepositoryGroup extends AbstractReadArtifactRepo {

	/**
	 * Elements are cast to IRepository, and each call should yield a fresh iterator because every
	 * lookup restarts from the first member, so member order sets lookup priority.
	 */
	protected abstract Iterator getIterator();

	public IStatus existsArtifact(IArtifactSession session, IArtifact pl, IProgressMonitor monitor) {
		// Starts as a not-found status so an empty group, or one with no usable member, reports
		// not found; otherwise the last consulted member's result is returned.
		IStatus ret = createArtifactNotFoundStatus(IStatus.OK, null, pl);
		for (Iterator i = getIterator(); i.hasNext();) {
			IRepository r = (IRepository) i.next();
			if (r.isOpen() && r.getStatus(false).isOK()) {
				ret = RepoAs.IArtifactGet(r).existsArtifact(session, pl, monitor);
				// code 1: not found in this repository, try the next one
				if (ret.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND)
					continue;
				if (ret.isOK())
					return ret;
				// A cancel ends the search at once; any other failure falls through, so a later
				// member can still succeed, and the last member's failure is what comes back.
				if (ret.matches(IStatus.CANCEL))
					return ret;
			}
		}
		return ret;
	}

	protected IStatus doGetArtifactLocatorChecked(IArtifactSession session, IReadArtifactRepo.IArtifactToc atoc,
			IArtifact artifact, IProgressMonitor monitor, IArtifactLocator[] out) {
		IStatus ret = createArtifactNotFoundStatus(IStatus.OK, null, artifact);
		for (Iterator i = getIterator(); i.hasNext();) {
			IRepository r = (IRepository) i.next();
			if (r.isOpen() && r.getStatus(false).isOK()) {
				ret = RepoAs.IArtifactGet(r).getArtifactLocator(session, artifact, monitor, out);
				if (ret.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND)
					continue;
				if (ret.isOK())
					return ret;
				if (ret.matches(IStatus.CANCEL))
					return ret;
			}
		}
		return ret;
	}

	protected IStatus doGetArtifactLocator(IArtifactSession session, IArtifact art, IContentInfo sink, IProgressMonitor monitor,
			IArtifactLocator[] out) {
		// Always throws; this group resolves locators through doGetArtifactLocatorChecked instead.
		throw new AssertionError();
	}

	protected IStatus doGetArtifactFileChecked(IArtifactSession session, IReadArtifactRepo.IArtifactToc atoc, IArtifact artifact, IPath dest,
			IProgressMonitor monitor) {
		IStatus ret = createArtifactNotFoundStatus(IStatus.OK, null, artifact);
		for (Iterator i = getIterator(); i.hasNext();) {
			IRepository r = (IRepository) i.next();
			if (r.isOpen() && r.getStatus(false).isOK()) {
				ret = RepoAs.IArtifactGet(r).getArtifactFile(session, artifact, dest, monitor);
				// Here a not-found code is skipped only at ERROR severity; with any other severity
				// it reaches the OK and cancel checks.
				if (ret.matches(IStatus.ERROR) && ret.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND)
					continue;
				if (ret.isOK())
					return ret;
				if (ret.matches(IStatus.CANCEL))
					return ret;
			}
		}
		return ret;
	}

	public IArtifactToc readArtifactToc(IArtifactSession session, IProgressMonitor monitor) throws CoreException {
		IArtifactToc ret = null;
		for (Iterator i = getIterator(); i.hasNext();) {
			IRepository r = (IRepository) i.next();
			if (r.isOpen() && r.getStatus(false).isOK()) {
				ret = r.readArtifactToc(session, monitor);
				// The first member yielding a table of contents wins and nothing is merged; null
				// means no usable member had one.
				if (ret != null)
					break;
			}
		}
		return ret;
	}

	public IArtifactToc readCachedArtifactToc(IArtifactSession session, IPath path, IProgressMonitor monitor) throws CoreException {
		IArtifactToc ret = null;
		for (Iterator i = getIterator(); i.hasNext();) {
			IRepository r = (IRepository) i.next();
			if (r.isOpen() && r.getStatus(false).isOK()) {
				// Same first-non-null rule, with the path passed unchanged to each member.
				ret = r.readCachedArtifactToc(session, path, monitor);
				if (ret != null)
					break;
			}
		}
		return ret;
	}

}
