/*
 * Copies an update offering into a target repository in three steps run by copy. First it finds
 * the base offering that the update names, then it adds the update's metadata to the target, then
 * it copies the update's artifacts together with those base artifacts the update does not include.
 * The fields carry state between the steps: resolveBase sets fBase for copyArtifacts, and
 * copyOfferingMetadata sets fCopiedUpdate, which is later unset as an update offering in the
 * target. A failing step returns its status at once, and the later steps do not run.
 */
package com.ibm.cic.ros.ui.internal.copy;

import com.ibm.cic.author.core.internal.operations.ArtifactCopy;
import com.ibm.cic.author.core.internal.operations.UpdateOfferingDeltaArtifactCollector;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.artifactrepo.ArtifactOfInstallableUnit;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.MultiStatus;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

/**
 * Copies a update offering into a repository.
 * 
 */
public class CopyUpdate {
	/**
	 * Searched for the base offering and used as the artifact source for the copy.
	 */
	private IRepositoryGroup fService;
	private IRepository fTarget;
	private IOffering fOffering;
	/**
	 * Set by resolveBase and still null until that step has run.
	 */
	private IOffering fBase;
	/**
	 * Result of the target's addContent, which is null when adding the metadata failed.
	 */
	private IOffering fCopiedUpdate;
	/**
	 * Stays 0 unless copyArtifacts reaches its success return.
	 */
	private long artifactsSize;

	/**
	 * Construct an object to copy into a repository
	 */
	public CopyUpdate(IRepositoryGroup service,
			IOffering update, IRepository target) {
		fService = service;
		fTarget = target;
		fOffering = update;
		artifactsSize = 0;
	}

	/**
	 * Copy the update
	 */
	public IStatus copy(IProgressMonitor monitor) {
		// Ten units are split among the steps: 1 for the base, 1 for metadata and 8 for artifacts.
		monitor.beginTask(Messages.CopyUpdate_taskCopy, 10);
		try {

			// 1. resolve the base offering
			SubProgressMonitor resolvemon = new SubProgressMonitor(monitor, 1);
			// Returning here means no metadata is written to the target when the base cannot be
			// found.
			IStatus stat = resolveBase(resolvemon);
			if (!stat.isOK()) {
				return stat;
			}
			resolvemon.done();

			// 2. copy the offering metadata
			SubProgressMonitor copyMon = new SubProgressMonitor(monitor, 1);
			stat = copyOfferingMetadata(copyMon);
			if (!stat.isOK()) {
				return stat;
			}
			copyMon.done();

			// 3. copy the artifacts
			SubProgressMonitor artMon = new SubProgressMonitor(monitor, 8);
			return copyArtifacts(artMon);

		} finally {
			monitor.done();
		}

	}
	
	/**
	 * Prepares an ArtifactCopy from the service to the target, assigns each artifact with its
	 * source repository, and runs the copy. It then turns artifact errors into one MultiStatus, or
	 * finishes the target's refresh and digest on success.
	 */
	private IStatus copyArtifacts(IProgressMonitor monitor) {
		monitor.beginTask(Messages.CopyUpdate_taskCopyArtifacts, 10);

		ArtifactCopy copy = new ArtifactCopy();
		try {
			// set up the artifact copy
			SubProgressMonitor getArts = new SubProgressMonitor(monitor, 1);
			copy.prepare(fService, fTarget);
			try {
				// The collector splits artifacts into those of the update's units and those of the
				// base units the update leaves out.
				UpdateOfferingDeltaArtifactCollector collector = UpdateOfferingDeltaArtifactCollector.collectIuArtifacts(fOffering, fBase, getArts);
				getArts.done();
				// add the update offering's artifacts
				for (Iterator i = collector.getIuArtifacts().iterator(); i.hasNext();) {
					ArtifactOfInstallableUnit aoi = (ArtifactOfInstallableUnit)i.next();
					// Update artifacts are fetched from the update offering's own repository.
					copy.addAssignedArtifact(fOffering.getRepository(), aoi.getArtifact(), null);
				}
				// add the base's artifacts not included in the update
				for (Iterator i = collector.getNotIncludedIuArtifacts().iterator(); i.hasNext();) {
					ArtifactOfInstallableUnit aoi = (ArtifactOfInstallableUnit)i.next();
					// The leftover base artifacts come from the base offering's repository.
					copy.addAssignedArtifact(fBase.getRepository(), aoi.getArtifact(), null);
				}
			}
			catch (IOException e) {
				return new Status(IStatus.ERROR, ROSAuthorUI.getBundleSymbolicName(),
						e.getLocalizedMessage(), e);
			}
			catch (CoreException e) {
				// A CoreException already carries a status, so it is returned as is.
				return e.getStatus();
			}
			
			// copy them
			CopyCallback callback = new CopyCallback();
			SubProgressMonitor copySub = new SubProgressMonitor(monitor, 9);
			copy.copy(callback, copySub);

			// report any errors
			List errs = copy.getArtifactErrors();
			// Each artifact error becomes one child of an ERROR MultiStatus. For example, two
			// failed artifacts give two children. This check comes before the cancel check, so
			// failures are still reported after a cancel.
			if (errs.size() != 0) {
				IStatus[] stats = new IStatus[errs.size()];
				stats = (IStatus[]) errs.toArray(stats);

				MultiStatus ret = new MultiStatus(ROSAuthorUI.getBundleSymbolicName(), IStatus.ERROR,
						stats, Messages.CopyUpdate_errArtifactCopyFailed, null);
				return ret;
			}

			// our success status -- if we've not been canceled
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			
			// after adding new entries, refresh the in memory version
			// and clear the update offering
			fTarget.refresh();
			// The refresh comes first so that the in-memory target holds the newly added entries
			// before the update offering is unset.
			fTarget.unsetUpdateOffering(fCopiedUpdate);

			// After copying the entries, we need to update the digest
			udpateRepositoryDigest(fTarget, null);
			
			// The size is recorded only on this success path, so errors or a cancel leave it at 0.
			artifactsSize = copy.getDownloadedArtifactsSize();
			
			return Status.OK_STATUS;
		} finally {
			monitor.done();
		}
	}
	
	public long getArtifactsSize() {
		return artifactsSize;
	}
	
	/**
	 * A null repository gives OK without any work; otherwise the status of rebuilding the digest
	 * is returned.
	 */
	protected IStatus udpateRepositoryDigest(IRepository repository, IProgressMonitor pm) {
		if (repository != null) {
			return RepositoryUtils.createNewRepositoryDigest(repository, null);
		}
		return Status.OK_STATUS;
	}
		
	/*
	 * copy the metadata for the offering.
	 */
	private IStatus copyOfferingMetadata(IProgressMonitor monitor) {
		monitor.beginTask(Messages.CopyUpdate_taskCopyMetadata, 1);
		try {
			// the addContent returns null if the metadata add failed.
			fCopiedUpdate = (IOffering) fTarget.addContent(fOffering);
			if (fCopiedUpdate != null) {
				return Status.OK_STATUS;
			}
			return new Status(IStatus.ERROR, ROSAuthorUI.getBundleSymbolicName(), Messages.CopyUpdate_errMetadataFailed);
		} catch (IOException e) {
			return new Status(IStatus.ERROR, ROSAuthorUI.getBundleSymbolicName(), Messages.CopyUpdate_errMetadataFailed, e);
		} finally {
			monitor.done();
		}
	}

	// resolve the base of the update.
	private IStatus resolveBase(IProgressMonitor monitor) {
		monitor.beginTask(Messages.CopyUpdate_taskResolveBase, 1);
		try {
			// The base identity and version are read from the update offering itself.
			IIdentity id = UpdateOfferingUtils.getBaseOfferingIdObject(fOffering);
			Version ver = UpdateOfferingUtils.getBaseOfferingVersionObject(fOffering);
			
			SubProgressMonitor sub = new SubProgressMonitor(monitor, 1);
			fBase = fService.findOffering(id, ver, sub);
			
			// The error message names the update's id and version, because no base was found to
			// report.
			if (fBase == null) {
				return new Status(IStatus.ERROR, ROSAuthorUI.getBundleSymbolicName(), 
						Messages.bind(Messages.CopyUpdate_errNoBase, 
								new Object[]{fOffering.getIdentity().getId(), fOffering.getVersion().toString()}));
			}

		} finally {
			monitor.done();
		}

		return Status.OK_STATUS;
	}

	/**
	 * Null before the metadata step has succeeded.
	 */
	public IOffering getCopied() {
		return fCopiedUpdate;
	}
	
	/**
	 * Only reports problems to standard error; the status returned by copy comes from
	 * getArtifactErrors, not from this callback.
	 */
	private class CopyCallback implements ArtifactCopy.ICopyProgressCallBack {

		public void assigning(IInstallableUnit iu, IProgressMonitor monitor) {
		}

		public void processed(IArtifactOperation.IArtifactOperationRecord record) {
			// successful records need no reporting
			if (ArtifactCopy.isSuccessRecord(record)) {
				return;
			}

			// A record that is not a success record is printed only when its total status is not
			// OK.
			IStatus stat = record.getTotalStatus();
			if (!stat.isOK()) {
				System.err.println(stat.getMessage());
			}
		}
	}
}
