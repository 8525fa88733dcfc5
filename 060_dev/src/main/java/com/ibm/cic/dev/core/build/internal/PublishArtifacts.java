/*
 * Publishes artifacts to a target artifact repository and records their sizes on the author
 * references that use them. execute walks the mapping keys: repository-backed artifacts and plain
 * IArtifact keys are assigned to an ArtifactCopy, while file and URL artifacts are queued and
 * later written straight through the repository's write interface. After each successful add, the
 * resulting download size goes to every reference mapped to that artifact, and an install size is
 * computed, cached per file, when the reference has none. All problems collect in one MultiStatus
 * that execute returns; it and the queue are never reset, so each execute call adds to what
 * earlier calls collected.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.author.core.internal.AuthorStatusUtil;
import com.ibm.cic.author.core.internal.operations.ArtifactCopy;
import com.ibm.cic.common.core.artifactrepo.FileContentLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.StreamContentLocator;
import com.ibm.cic.common.core.artifactrepo.base.AbstractAddCopyArtifacts;
import com.ibm.cic.common.core.artifactrepo.base.AddArtifacts;
import com.ibm.cic.common.core.artifactrepo.base.ArtifactOperationUtil;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.impl.AddOption;
import com.ibm.cic.common.core.artifactrepo.impl.IArtifactWrite;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.downloads.TransferUtils;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.dev.core.InstallSize;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorArtifactReference;
import com.ibm.cic.dev.core.simplified.api.FileArtifact;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;
import com.ibm.cic.dev.core.simplified.api.URLArtifact;
import com.ibm.cic.dev.core.simplified.api.internal.RepositoryArtifact;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Task that does the work of publishing prebuilt artifacts to a repository.
 */
public class PublishArtifacts {

	/**
	 * Target repository; when null, execute returns the empty status at once without refreshing or
	 * copying anything.
	 */
	private IRepository fArtifacts;

	private IRepositoryGroup fGroup;

	/**
	 * Shared sink for errors and infos from every step; created empty with code 0, so returning it
	 * untouched reports OK.
	 */
	private MultiStatus fStatus;

	/**
	 * File and URL artifacts gathered in the first pass of execute and written locally in the
	 * second pass.
	 */
	private ArrayList fFileArtifacts;
	/**
	 * Install sizes keyed by File, filled only when the size was determined without problems.
	 */
	private HashMap fKnownArtSizes;

	/**
	 * Keys are either ISimpleArtifact, mapped to an ArrayList of IAuthorArtifactReference, or
	 * IArtifact, mapped to the IRepository it comes from, as the casts in execute and findRepoRef
	 * require.
	 */
	private HashMap fMapping;

	/**
	 * When false, only the ArtifactCopy pass is skipped; file and URL artifacts are still written.
	 */
	private boolean fPublishPrebuiltContent;

	/**
	 * Ctor taking an IRepositoryGroup, the mapping of SimpleArtifacts to the list of IArtifactReferences it is used 
	 * by, and the Artifact Repository to publish those Artifacts to.
	 * 
	 * @param group
	 * @param mapping
	 * @param artifactRepo
	 * @param publishPrebuiltContent set to true to have prebuilt content published to the repository, otherwise those
	 * 								 Artifacts will be skipped.
	 */
	public PublishArtifacts(IRepositoryGroup group, HashMap mapping,
			IRepository artifactRepo, boolean publishPrebuiltContent) {
		this.fArtifacts = artifactRepo;
		this.fMapping = mapping;
		this.fGroup = group;
		this.fKnownArtSizes = new HashMap(1);
		this.fFileArtifacts = new ArrayList();
		this.fStatus = new MultiStatus("com.ibm.cic.dev.core", 0, "", null); //$NON-NLS-2$
		fPublishPrebuiltContent = publishPrebuiltContent;
	}

	/**
	 * Does the work of copying to the repository.
	 * 
	 * @param monitor
	 * @return the collected status of the operation
	 */
	public IStatus execute(IProgressMonitor monitor) {
		monitor = ProgressUtils.checkMonitor(monitor);
		// Work units equal the key count and are split later: the copy gets keys minus queued
		// files, the local pass gets one unit per file, e.g. 5 keys with 2 files gives 3 and 2.
		monitor.beginTask(Messages.PublishArtifacts_label, fMapping.size());

		if (fArtifacts == null) {
			return fStatus;
		}

		fArtifacts.refresh();

		try {
			ArtifactCopy copy = new ArtifactCopy();
			// The copy must be prepared with the group and target before artifacts are assigned to
			// it.
			copy.prepare(fGroup, fArtifacts);

			Iterator iter = fMapping.keySet().iterator();

			while (iter.hasNext()) {
				Object next = iter.next();
				if (next instanceof ISimpleArtifact) {
					ISimpleArtifact af = (ISimpleArtifact) next;
					IArtifact art = af.toArtifact();
					// A repository artifact supplies its own source repository; simple artifacts
					// of any other kind are ignored.
					if (af instanceof RepositoryArtifact) {
						RepositoryArtifact ra = (RepositoryArtifact) af;
						copy.addAssignedArtifact(ra.getRepo(), art, null);
					} else if ((af instanceof FileArtifact)
							|| (af instanceof URLArtifact)) {
						fFileArtifacts.add(af);
					}

				} else if (next instanceof IArtifact) {
					IArtifact af = (IArtifact) next;
					// For a plain IArtifact key the mapped value is its source repository.
					IRepository repo = (IRepository) fMapping.get(af);
					copy.addAssignedArtifact(repo, af, null);
				}
			}
			if (fPublishPrebuiltContent) {
				SubProgressMonitor remoteCopy = new SubProgressMonitor(monitor,
						fMapping.size() - fFileArtifacts.size());
				copy.copy(new ArtifactCopy.ICopyProgressCallBack() {

					public void processed(IArtifactOperation.IArtifactOperationRecord record) {

						// Failed records go into the shared status; addAll merges a multi-status's
						// children instead of nesting it.
						if (!ArtifactOperationUtil.isSuccessRecord(record)) {
							if (record.getTotalStatus().isMultiStatus()) {
								fStatus.addAll(record.getTotalStatus());
							} else {
								fStatus.add(record.getTotalStatus());
							}
						} else {
							// Only add records carry an input with the artifact needed to find its
							// references.
							if (record.getInput() instanceof AddArtifacts.AddInput) {

								IArtifact artifact = getArtifact(record);

								AbstractAddCopyArtifacts.AddOrCopyResult copyOutput = (AbstractAddCopyArtifacts.AddOrCopyResult) record
										.getResult();
								IContentInfo outContentInfo = copyOutput
										.getContentInfo();
								// findRepoRef only matches ISimpleArtifact keys, so artifacts that
								// came from plain IArtifact keys get an empty array and no sizes.
								IAuthorArtifactReference[] refs = findRepoRef(artifact);
								for (int i = 0; i < refs.length; i++) {
									IAuthorArtifactReference theRef = refs[i];

									long dlSize = outContentInfo.getSizeInfo()
											.getDownloadSize();
									IStatus s = theRef.setDownloadSize(dlSize);
									if (!s.isOK()) {
										fStatus.add(s);
									}

									// An install size already on the reference is kept; a result
									// of -1 from a missing file or error is skipped by the
									// positive check.
									if (!theRef.isInstallSizeSet()) {
										long instSize = getInstallSize(
												copyOutput, artifact, dlSize);
										if (instSize > 0) {
											theRef.setInstallSize(instSize);
										}
									}
								}
							}
						}
					}

					public void assigning(IInstallableUnit iu,
							IProgressMonitor m) {
					}

				}, remoteCopy);
			} else {
				// With prebuilt publishing off, the assigned artifacts are only reported in an
				// info status.
				String msg = Messages.bind(
						Messages.PublishArtifacts_skippedArtifacts, copy
								.getAssignedArtifacts().toString());
				fStatus.add(AuthorStatusUtil.getInfo(0, msg, null));
			}

			IArtifactSession session = IArtifactSessionFactory.INSTANCE
					.createArtifactSession();
			IArtifactWrite write = RepoAs.IArtifactWrite(fArtifacts);
			IStatus s = null;
			// One-element out parameter that addArtifact fills with a locator for the written
			// content, used below for sizes.
			IArtifactLocator[] loc = new IArtifactLocator[1];
			SubProgressMonitor localCopy = new SubProgressMonitor(monitor,
					fFileArtifacts.size());
			iter = fFileArtifacts.iterator();
			localCopy.beginTask(Messages.PublishArtifacts_copyLocal, fFileArtifacts
					.size());
			while (iter.hasNext()) {
				ISimpleArtifact art = (ISimpleArtifact) iter.next();
				s = Status.OK_STATUS;
				// Each queued artifact consumes exactly one unit of the local-copy monitor.
				SubProgressMonitor sub = new SubProgressMonitor(localCopy, 1);
				if (art instanceof FileArtifact) {
					FileArtifact fa = (FileArtifact) art;
					s = write.addArtifact(session, AddOption
							.newDefaultAddMode(), fa.toArtifact(),
							new FileContentLocator(fa.getFile()), sub, loc);
				} else if (art instanceof URLArtifact) {
					URLArtifact ua = (URLArtifact) art;
					// The stream is opened with a NullProgressMonitor, so the download itself
					// reports no progress.
					StreamContentLocator scl = getStreamLocator(ua,
							new NullProgressMonitor());
					if (scl != null) {
						s = write.addArtifact(session, AddOption
								.newDefaultAddMode(), ua.toArtifact(), scl,
								sub, loc);
					} else {
						// getStreamLocator has already added a detailed error naming the URL; this
						// adds a generic download failure too.
						s = new Status(
								IStatus.ERROR,
								"com.ibm.cic.dev.core", Messages.PublishArtifacts_downloadFailed);
					}
				}
				// Error results are recorded and the size update is skipped; any other severity
				// proceeds to the locator.
				if (s.matches(IStatus.ERROR)) {
					fStatus.add(s);
				} else if (loc != null && loc.length > 0 && loc[0] != null) {
					IContentInfo info = loc[0].getContentInfo();
					IArtifact af = loc[0].getArtifact();
					IAuthorArtifactReference[] refs = findRepoRef(af);
					for (int z = 0; z < refs.length; z++) {
						IAuthorArtifactReference ref = refs[z];
						long dlSize = info.getSizeInfo().getDownloadSize();
						IStatus st = ref.setDownloadSize(dlSize);
						if (!st.isOK()) {
							fStatus.add(st);
						}
						if (!ref.isInstallSizeSet()) {
							// The install size is measured from the file backing the written
							// content.
							long inst = getInstallSize(loc[0].revealFile(), af,
									dlSize);
							if (inst > 0) {
								ref.setInstallSize(inst);
							}
						}
					}
				}
			}

			session.close();
		} finally {
			monitor.done();
		}

		return fStatus;
	}

	/**
	 * Opens the URL and wraps the stream with the user.name system property, defaulting to
	 * "cic.build", as the first locator argument; any exception becomes an error status and a null
	 * return.
	 */
	StreamContentLocator getStreamLocator(URLArtifact ua, IProgressMonitor mon) {

		try {
			String user = System.getProperty("user.name", "cic.build"); //$NON-NLS-2$
			InputStream is = TransferUtils.getStreamForURL(
					new URL(ua.getLocationStr()), mon);
			StreamContentLocator scl = new StreamContentLocator(user, is, null,
					null);
			return scl;
		} catch (Exception e) {
			fStatus.add(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", 
					Messages.bind(Messages.PublishArtifacts_errNoStream, ua.getLocationStr()), e)); 
		}
		return null;

	}

	/**
	 * Linear scan converting each simple-artifact key with toArtifact and comparing by equals; the
	 * first match returns its reference list copied into an array, no match gives an empty array.
	 */
	private IAuthorArtifactReference[] findRepoRef(IArtifact af) {
		Iterator iter = fMapping.keySet().iterator();
		while (iter.hasNext()) {
			Object next = iter.next();
			if (next instanceof ISimpleArtifact) {
				ISimpleArtifact art = (ISimpleArtifact) next;
				if (art.toArtifact().equals(af)) {
					ArrayList ret = (ArrayList) fMapping.get(art);
					IAuthorArtifactReference[] retRefs = new IAuthorArtifactReference[ret
							.size()];
					retRefs = (IAuthorArtifactReference[]) ret
							.toArray(retRefs);
					return retRefs;
				}
			}
		}
		return new IAuthorArtifactReference[0];
	}

	/**
	 * @param dlRecord
	 * @return the IArtifact if there is one provided in the AddInput
	 */
	private IArtifact getArtifact(IArtifactOperation.IArtifactOperationRecord dlRecord) {
		// getAddInput may give null, in which case null is returned and findRepoRef yields no
		// references.
		AddArtifacts.AddInput addInput = AddArtifacts.getAddInput(dlRecord);
		if (addInput != null) {
			return addInput.getArtifact();
		} 

		return null;
	}

	/**
	 * Returns -1 when the file is null or missing, or when determination throws; results with
	 * problems are returned but not cached, so the same file is measured again and its problems
	 * reported again for each further reference.
	 */
	private long getInstallSize(File f, IArtifact af, long downloadSize) {
		if (f != null && f.exists()) {
			try {
				Long cache = (Long) fKnownArtSizes.get(f);
				long size = 0;
				if (cache != null) {
					size = cache.longValue();
				} else {
					MultiStatus problems = new MultiStatus("com.ibm.cic.dev.core", 0, "", null); //$NON-NLS-2$
					size = InstallSize.determineInstallSize(af,
							f, downloadSize, problems);
					if (!problems.isOK()) {
						fStatus.addAll(problems);
					} else {
						fKnownArtSizes.put(f, new Long(size));
					}
				}
				return size;
			} catch (CoreException e) {
				fStatus.add(e.getStatus());
			}
		}
		return -1;
	}

	private long getInstallSize(AbstractAddCopyArtifacts.AddOrCopyResult result, IArtifact af, long downloadSize) {
		// The target locator's file is the copied content inside the repository, which the shared
		// overload measures.
		File f = result.getTargetLocator().revealFile();
		return getInstallSize(f, af, downloadSize);
	}
}
