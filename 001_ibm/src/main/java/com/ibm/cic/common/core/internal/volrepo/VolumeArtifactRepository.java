/*
 * Reads artifacts from a repository spread over several numbered disks, using a VolumeSetReader
 * that the subclass supplies. A single-artifact request looks up which disk holds the artifact,
 * asks the reader to have that disk inserted, and then hands the request to that disk's own
 * repository. A multi-artifact operation first works out which disks are needed. For each disk in
 * turn it filters the records found there, inserts the disk, and runs the IDiskOperation
 * begin/use/end steps, then narrows the records to those still outstanding. Failures in that path
 * are recorded on the arguments object rather than thrown.
 */
package com.ibm.cic.common.core.internal.volrepo;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.artifactrepo.base.MultiArtifactOperationOptions;
import com.ibm.cic.common.core.artifactrepo.base.MultiArtifactOperationUtil;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.IArtifactGet;
import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.volrepo.VolumesArtifactTableOfContents;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

public abstract class VolumeArtifactRepository implements IReadArtifactRepo, IArtifactGet, IVolumeAccessByDisk {

	/**
	 * Returned by getLocation and used as the location in errors built for multi-artifact
	 * failures.
	 */
	private String location;

	public VolumeArtifactRepository(String location) {
		this.location = location;
	}

	abstract public IRepository getRepository();

	/**
	 * Each method here calls this anew. Within one request, ensureInsertedDisk must come before
	 * getCurrentDiskArtifactRepo so that the repository returned is for the disk just requested.
	 */
	abstract public VolumeSetReader getVolumeSetReader();

	/**
	 * A read-only view that turns each operation record into its artifact through the adapter as
	 * it is iterated, so getUsedDisks can take artifacts without a list being built first.
	 */
	static class ArtifactArgsCollection extends AbstractCollection {

		interface IGetArtifactAdapter {

			IArtifact getArtifact(IArtifactOperation.IArtifactOperationRecord r);
		}

		static class Iter implements Iterator {

			IGetArtifactAdapter getArtifactAdapter;
			Iterator recordIterator;

			Iter(IGetArtifactAdapter getArtifactAdapter, Iterator recordIterator) {
				this.getArtifactAdapter = getArtifactAdapter;
				this.recordIterator = recordIterator;
			}

			@Override
			public boolean hasNext() {
				return this.recordIterator.hasNext();
			}

			@Override
			public Object next() {
				Object o = this.recordIterator.next();
				if (o instanceof IArtifactOperation.IArtifactOperationRecord) {
					IArtifactOperation.IArtifactOperationRecord r = (IArtifactOperation.IArtifactOperationRecord) o;
					return this.getArtifactAdapter.getArtifact(r);
				}
				// Every element of getRecords is expected to be an operation record; anything else
				// is treated as impossible.
				throw new AssertionError();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

		}

		IGetArtifactAdapter getArtifactAdapter;
		IMultiArtifactOperationArguments args;

		ArtifactArgsCollection(IGetArtifactAdapter getArtifactAdapter, IMultiArtifactOperationArguments args) {
			this.getArtifactAdapter = getArtifactAdapter;
			this.args = args;
		}

		@Override
		public Iterator iterator() {
			// Each call starts a fresh pass over the records, so the view can be iterated more
			// than once.
			return new Iter(this.getArtifactAdapter, this.args.getRecords().iterator());
		}

		@Override
		public int size() {
			// Reports getRecordCount rather than counting, so that count must agree with
			// getRecords.
			return this.args.getRecordCount();
		}


	};

	/**
	 * Returns null only after storing a failure status on artifactArgs, so callers must treat null
	 * as "already failed".
	 */
	private VolumeSetReader.UsedDisks determineUsedDisks(final IDiskOperation diskOperation, IMultiArtifactOperationArguments artifactArgs, IProgressMonitor monitor) {
		VolumeSetReader vsr = getVolumeSetReader();
		try {
			final VolumeSetReader.UsedDisks usedDisks = vsr.getUsedDisks(new ArtifactArgsCollection(new ArtifactArgsCollection.IGetArtifactAdapter() {
				@Override
				public IArtifact getArtifact(IArtifactOperation.IArtifactOperationRecord r) {
					return diskOperation.getArtifact(r);
				}
			}, artifactArgs), monitor);
			return usedDisks;
		} catch (CoreException e) {
			// A CoreException's own status is kept as is; any other exception is wrapped in a
			// get-files error for this location.
			artifactArgs.setFailedOperationStatus(e.getStatus());
		} catch (Exception e) {
			IStatus status = AbstractReadArtifactRepo.createGetArtifactFilesFailedOperationError(getLocation(), (IStatus) null, e);
			artifactArgs.setFailedOperationStatus(status);
		}
		return null;
	}

	/**
	 * Use the locators for the given artifacts in the order presented.
	 * 
	 * @param session
	 * @param diskOperation
	 * @param artifactArgs
	 * @param options
	 * @param monitor
	 */
	public void useArtifactLocatorsInOrder(IArtifactSession session, IDiskOperation diskOperation, IMultiArtifactOperationArguments artifactArgs, MultiArtifactOperationOptions options, IProgressMonitor monitor) {
		int n = artifactArgs.getRecordCount();
		// Total work is 12n: n to find the used disks, n shared among disks for filtering, and 10n
		// for fetching. With 5 records that is 60 units, split 5, 5 and 50.
		monitor.beginTask("", (n + n + 10 * n)); //$NON-NLS-1$
		try {
			final VolumeSetReader.UsedDisks usedDisks = determineUsedDisks(diskOperation, artifactArgs, new SubProgressMonitor(monitor, n));

			if (usedDisks == null) {
				return;
			}

			final int totalDisks;

			{
				// No disk needed means nothing to fetch; this returns without setting any status.
				if (usedDisks.size() == 0)
					return;
				totalDisks = usedDisks.size();
			}

			VolumeSetReader vsr = getVolumeSetReader();

			IMultiArtifactOperationArguments records = artifactArgs;
			int subRepoIndex = 0;
			// The n filtering units are divided evenly, one slice per disk, handed out by next()
			// once per loop pass.
			SplitProgressMonitor spmDetermineOnDisk = new SplitProgressMonitor(new SubProgressMonitor(monitor, n), usedDisks.size());
			IProgressMonitor monitorGetFromDisks = new SubProgressMonitor(monitor, 10 * n);
			// The 10n block is rescaled to n units, so each disk's useDisk gets units equal to its
			// own record count.
			monitorGetFromDisks.beginTask("", n); //$NON-NLS-1$
			for (Iterator iter = usedDisks.iterator(); iter.hasNext();) {
				// Disk indexes are 0-based; the task message shows them 1-based, so index 0
				// appears as disk 1.
				int diskIdx = ((Integer) iter.next()).intValue();
				monitor.subTask(NLS.bind(Messages.task_determine_artifacts_on_disk, new Integer(diskIdx + 1)));

				// Filtering uses only table-of-contents data, so it runs before the disk is
				// requested.
				IMultiArtifactOperationArguments artifactsOnDisk = determineArtifactsOnDisk(diskOperation, usedDisks, records, diskIdx, spmDetermineOnDisk.next());

				// A non-OK insert status stops the loop, and the disks after it are not visited.
				IStatus s = vsr.ensureInsertedDisk(diskIdx, new SubProgressMonitor(monitor, 0));
				if (!s.isOK()) {
					artifactArgs.setFailedOperationStatus(s);
					break;
				}

				IRepository repo;
				try {
					repo = vsr.getCurrentDiskArtifactRepo();
				} catch (IOException e) {
					IStatus status = AbstractReadArtifactRepo.createGetArtifactFilesFailedOperationError(getLocation(), (IStatus) null, e);
					artifactArgs.setFailedOperationStatus(status);
					break;
				} catch (CoreException e) {
					IStatus status = AbstractReadArtifactRepo.createGetArtifactFilesFailedOperationError(getLocation(), e.getStatus(), null);
					artifactArgs.setFailedOperationStatus(status);
					break;
				}

				diskOperation.beginRepository(repo, subRepoIndex, totalDisks, artifactsOnDisk);

				IStatus status = diskOperation.useDisk(session, repo, totalDisks, artifactsOnDisk, options, new SubProgressMonitor(monitorGetFromDisks, artifactsOnDisk.getRecordCount()));

				// endRepository runs even when useDisk returned an error, before that status is
				// checked.
				diskOperation.endRepository(repo, subRepoIndex, totalDisks, artifactsOnDisk);

				// Only error or cancel severities stop the loop; warnings and info let later disks
				// proceed.
				if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
					artifactArgs.setFailedOperationStatus(status);
					break;
				}

				// The third argument tells whether more disks follow. An empty result ends the
				// loop early and skips the remaining disks.
				IMultiArtifactOperationArguments outstandingRecords = MultiArtifactOperationUtil.returnOutstanding(diskOperation.getOperation(), records, iter.hasNext());
				if (outstandingRecords.getRecords().isEmpty()) {
					break;
				}

				records = outstandingRecords;

				// Counts the disks actually processed; begin/endRepository get it together with
				// totalDisks.
				++subRepoIndex;
			}
		} finally {
			// Runs on the early returns as well.
			monitor.done();
		}
	}

	/**
	 * Keeps the input order and returns a new arguments object holding only the records whose
	 * artifact sits on disk diskIdx. DiskInfo numbers disks from 1, so for diskIdx 0 it keeps
	 * records with disk number 1. Records with a null artifact, a failed lookup or no disk info
	 * are left out without any status being set.
	 */
	private IMultiArtifactOperationArguments determineArtifactsOnDisk(IDiskOperation diskOperation, VolumeSetReader.UsedDisks usedDisks, IMultiArtifactOperationArguments records, int diskIdx, IProgressMonitor monitor) {

		VolumeSetReader vsr = getVolumeSetReader();

		// Identify, in order, the artifacts located on the given disk.

		monitor.beginTask("", records.getRecordCount()); //$NON-NLS-1$
		try {
			IMultiArtifactOperationArguments artifactsOnDisk = diskOperation.getOperation().createArguments();

			for (Iterator it = records.getRecords().iterator(); it.hasNext();) {
				IArtifactOperation.IArtifactOperationRecord dlRecord = (IArtifactOperation.IArtifactOperationRecord) it.next();
				IArtifact a = diskOperation.getArtifact(dlRecord);
				if (a == null)
					continue;
				try {
					VolumesArtifactTableOfContents.DiskInfo diskInfo;
					try {
						diskInfo = vsr.getDiskInfo(a, new SubProgressMonitor(monitor, 0));
					} catch (CoreException e) {
						// A lookup failure only drops the record from this disk's set; no error is
						// reported.
						continue;
					} catch (Exception e) {
						continue;
					}

					if (diskInfo == null || diskInfo.getDiskNum() != diskIdx + 1) {
						continue;
					}

					// include the records of the artifacts that are on this disk
					artifactsOnDisk.addRecord(dlRecord);
				} finally {
					// Each record that reached the try adds one unit, even when skipped; records
					// with a null artifact continue before the try and add none.
					monitor.worked(1);
				}
			}

			return artifactsOnDisk;

		} finally {
			monitor.done();
		}

	}

	public String getLocation() {
		return location;
	}

	/**
	 * The answer comes wholly from the reader's assumeAllDisksAvailable.
	 */
	public boolean canGetLocatorsFromDisk1(IProgressMonitor monitor) throws CoreException {
		VolumeSetReader vsr = getVolumeSetReader();
		return vsr.assumeAllDisksAvailable();
	}

	/**
	 * Checks only the disk lookup and never asks for a disk to be inserted. A missing entry yields
	 * a not-found status built with OK severity, and any lookup failure becomes a locator error.
	 */
	public IStatus existsArtifact(IArtifactSession session, IArtifact artifact, IProgressMonitor monitor) {

		VolumeSetReader vsr = getVolumeSetReader();

		VolumesArtifactTableOfContents.DiskInfo diskInfo;
		try {
			diskInfo = vsr.getDiskInfo(artifact, monitor);
		} catch (CoreException e) {
			IStatus status = AbstractReadArtifactRepo.createGetArtifactLocatorError(artifact, e.getStatus(), (Exception) null);
			return status;
		} catch (Exception e) {
			IStatus status = AbstractReadArtifactRepo.createGetArtifactLocatorError(artifact, (IStatus) null, e);
			return status;
		}

		if (diskInfo == null) {
			IStatus status = AbstractReadArtifactRepo.createArtifactNotFoundStatus(IStatus.OK, getRepository(), artifact);
			return status;
		}

		return Status.OK_STATUS;
	}

	/**
	 * The same lookup and insert steps as getArtifactFile come first; the locator is then produced
	 * by the inserted disk's repository, which fills result.
	 */
	public IStatus getArtifactLocator(IArtifactSession session, IArtifact artifact, IProgressMonitor monitor, IArtifactLocator[] result) {
		VolumeSetReader vsr = getVolumeSetReader();

		VolumesArtifactTableOfContents.DiskInfo diskInfo;
		try {
			diskInfo = vsr.getDiskInfo(artifact, monitor);
		} catch (CoreException e) {
			IStatus status = AbstractReadArtifactRepo.createGetArtifactLocatorError(artifact, e.getStatus(), (Exception) null);
			return status;
		} catch (Exception e) {
			IStatus status = AbstractReadArtifactRepo.createGetArtifactLocatorError(artifact, (IStatus) null, e);
			return status;
		}

		if (diskInfo == null) {
			IStatus status = AbstractReadArtifactRepo.createArtifactNotFoundStatus(IStatus.OK, getRepository(), artifact);
			return status;
		}

		// Converts the 1-based disk number to the reader's 0-based index: disk 3 becomes index 2.
		int diskIdx = diskInfo.getDiskNum() - 1;

		IStatus s = vsr.ensureInsertedDisk(diskIdx, new SubProgressMonitor(monitor, 0));
		if (!s.isOK()) {
			IStatus status = AbstractReadArtifactRepo.createGetArtifactLocatorError(artifact, s, (Exception) null);
			return status;
		}

		IRepository repo;
		try {
			repo = vsr.getCurrentDiskArtifactRepo();
		} catch (IOException e) {
			IStatus status = AbstractReadArtifactRepo.createGetArtifactLocatorError(artifact, (IStatus) null, e);
			return status;
		} catch (CoreException e) {
			IStatus status = AbstractReadArtifactRepo.createGetArtifactLocatorError(artifact, e.getStatus(), (Exception) null);
			return status;
		}

		// The same monitor is passed on to the disk repository after the lookup used it.
		return RepoAs.IArtifactGet(repo).getArtifactLocator(session, artifact, monitor, result);
	}

	public IStatus getArtifactFile(IArtifactSession session, IArtifact artifact, IPath destination, IProgressMonitor monitor) {
		// The destination is checked before any lookup, so a bad destination never causes a disk
		// to be requested.
		IStatus destinationStatus = FileUtil.checkDestination(destination.toFile());
		if (!destinationStatus.isOK()) {
			return destinationStatus;
		}

		VolumeSetReader vsr = getVolumeSetReader();

		VolumesArtifactTableOfContents.DiskInfo diskInfo;
		try {
			diskInfo = vsr.getDiskInfo(artifact, monitor);
		} catch (CoreException e) {
			IStatus status = AbstractReadArtifactRepo.createGetArtifactLocatorError(artifact, e.getStatus(), (Exception) null);
			return status;
		} catch (Exception e) {
			IStatus status = AbstractReadArtifactRepo.createGetArtifactLocatorError(artifact, (IStatus) null, e);
			return status;
		}

		if (diskInfo == null) {
			IStatus status = AbstractReadArtifactRepo.createArtifactNotFoundStatus(IStatus.OK, getRepository(), artifact);
			return status;
		}

		int diskIdx = diskInfo.getDiskNum() - 1;

		IStatus s = vsr.ensureInsertedDisk(diskIdx, new SubProgressMonitor(monitor, 0));
		if (!s.isOK()) {
			IStatus status = AbstractReadArtifactRepo.createGetArtifactLocatorError(artifact, s, (Exception) null);
			return status;
		}

		IRepository repo;
		try {
			repo = vsr.getCurrentDiskArtifactRepo();
		} catch (IOException e) {
			IStatus status = AbstractReadArtifactRepo.createGetArtifactLocatorError(artifact, (IStatus) null, e);
			return status;
		} catch (CoreException e) {
			IStatus status = AbstractReadArtifactRepo.createGetArtifactLocatorError(artifact, e.getStatus(), (Exception) null);
			return status;
		}

		// Failures before this point are reported as locator errors, the same as in
		// getArtifactLocator.
		return RepoAs.IArtifactGet(repo).getArtifactFile(session, artifact, destination, monitor);
	}

	/**
	 * Reading a table of contents is not supported; getArtifactTocCapabilities and hasArtifactToc
	 * report this so callers can check before calling.
	 */
	public IArtifactToc readArtifactToc(IArtifactSession session, IProgressMonitor monitor) {
		throw new UnsupportedOperationException();
	}

	public IArtifactToc readCachedArtifactToc(IArtifactSession session, IPath tocCache, IProgressMonitor monitor) {
		throw new UnsupportedOperationException();
	}

	public IArtifactTocCapabilities getArtifactTocCapabilities() {
		return IArtifactTocCapabilities.NOT_SUPPORTED;
	}

	public boolean hasArtifactToc(IArtifactSession session, IProgressMonitor monitor) {
		return false;
	}

	/**
	 * Filled by getAdapter on first use and shared by all instances.
	 */
	static Class artifactGetClassCache;
	static Class volumeAccessClassCache;

	/**
	 * Returns this only when adapter is the same Class object as IArtifactGet or
	 * IVolumeAccessByDisk, resolved by name. Any other class gives null, and a failed lookup is
	 * rethrown as NoClassDefFoundError.
	 */
	@Override
	public Object getAdapter(Class adapter) {
		Class c = artifactGetClassCache;
		if (c == null) {
			try {
				c = Class.forName("com.ibm.cic.common.core.artifactrepo.impl.IArtifactGet"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			artifactGetClassCache = c;
		}

		if (adapter == c)
			return this;

		Class d = volumeAccessClassCache;
		if (d == null) {
			try {
				d = Class.forName("com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			volumeAccessClassCache = d;
		}

		if (adapter == d)
			return this;

		return null;
	}

}
