/*
 * Writes repository digests for every nested processed repository, opening each one in a temporary
 * repository group. A digest is written in one of three ways: in place inside the repository, as a
 * repository.xml at a separate output location, or, for a composite repository marked for
 * splitting, as one repository.xml per referenced repository. doExecute creates the group before
 * the work and resets it afterwards, even on failure. The global ignore-digest setting is changed
 * per repository when asked, and restored after each one.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.common.core.internal.repository.RepositoryRef;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.CompositeRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.IStatus;

public class CreateRepositoryDigest extends BaseTask {

	HashSet foundOfferings = new HashSet();

	public void init() throws BuildException {
		super.init();
	}

	/**
	 * Nested processed repositories are stored in the base task's source list, which
	 * generateDigests iterates.
	 */
	public void addProcessedRepository(ProcessedRepository repository) {
		super.addSrcRepository(repository);
	}

	/**
	 * BuildExceptions pass through unchanged, other exceptions are printed and wrapped, and the
	 * group is reset on every path.
	 */
	protected void doExecute() throws BuildException {
		dumpSrcRepositories();
		createRepositoryGroup("RepositoryDigest");//$NON-NLS-1$
		try {
			generateDigests();
		} catch (BuildException be) {
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			resetRepositoryGroup();
		}
	}

	private void generateDigests() throws Exception {
		if (srcRepositories == null)
			return;

		for (Iterator iter = srcRepositories.iterator(); iter.hasNext();) {
			Object o = iter.next();
			// Entries that are not processed repositories are skipped.
			if (o instanceof ProcessedRepository) {
				ProcessedRepository pr = (ProcessedRepository) o;
				// The old global value is restored in the finally block, so one repository's
				// ignore flag does not carry over to the next.
				boolean originalIgnore = CicCommonSettings.ignoreRepositoryDigest();
				try {
					if (pr.isIgnoreExistingDigests())
						CicCommonSettings.setIgnoreRepositoryDigest(pr.isIgnoreExistingDigests());
					IRepository rep = getRepositoryGroup().addExistingRepository(pr.getPath(), false);
					checkForProgressIsCanceled();

					// A repository already referenced more than once in the group is refreshed, so
					// it is re-read under the changed ignore setting. instanceof is false for
					// null, so this check runs safely before the null test below.
					if ((rep instanceof RepositoryRef) && pr.isIgnoreExistingDigests() && ((RepositoryRef) rep).getReferenceCount() > 1) {
						rep.refresh();
						checkForProgressIsCanceled();
					}

					if (rep == null) {
						String msg = ("Failed to add existing repository at " + pr.getPath()); //$NON-NLS-1$
						log(msg, Project.MSG_ERR);
						throw new BuildException(msg);
					}

					// Writing in place requires the repository to be writable and to report an OK
					// status.
					if (pr.isSameOutputLocation() && (!rep.isWritable() || !rep.getStatus(true, null).isOK())) {
						String msg = ("Repository at " + pr.getPath() + " is not writable"); //$NON-NLS-1$ //$NON-NLS-2$
						log(msg, Project.MSG_ERR);
						throw new BuildException(msg);
					}
					// The output location must be a file path, because the digest is written as a
					// local file.
					if (FileURLUtil.isURLString(pr.getOutputLocation(), true)) {
						String msg = ("Can't create file at url: " + pr.getOutputLocation()); //$NON-NLS-1$
						log(msg, Project.MSG_ERR);
						throw new BuildException(msg);
					}
					if (rep.getType().equals("CompositeRepository") //$NON-NLS-1$
							&& pr.isRequestedSplitCompositeRepository()) {// is this a composite repository to be separated

						CompositeRepository.ReferencedRepositoriesSetter setter = (CompositeRepository.ReferencedRepositoriesSetter) rep.getAdapter(CompositeRepository.ReferencedRepositoriesSetter.class);
						String locations[] = setter.getAllRepositoryResolvedLocations();
						for (int i = 0; i < locations.length; i++) {
							// For example, output "/out" with three referenced locations gives
							// /out/1/repository.xml, /out/2/repository.xml and
							// /out/3/repository.xml.
							generateRepositoyXML(locations[i], pr.getOutputLocation() + "/" + (i + 1) + "/" + "repository.xml");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$

						}

					} else if (pr.isSameOutputLocation()) {
						IStatus st = RepositoryUtils.createNewRepositoryDigest(rep, null);
						if (!st.isOK()) {
							String msg = "Can't generate digest for repository at " + pr.getPath() + "Reason: " + st.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
							log(msg, Project.MSG_ERR);
							throw new BuildException(msg);
						}
					} else { // build repository.xml at output location
						generateRepositoyXML(pr.getPath(), pr.getOutputLocation() + "/" + "repository.xml");//$NON-NLS-1$ //$NON-NLS-2$
					}
					// If an exception is thrown, this removal is skipped, and cleanup is left to
					// resetRepositoryGroup in doExecute.
					getRepositoryGroup().removeRepository(rep);

				} finally {
					CicCommonSettings.setIgnoreRepositoryDigest(originalIgnore);
				}
			}
		}

	}

	/**
	 * Opens the source in the group, generates its digest data into a multi-status, and fails only
	 * on ERROR severity. It then saves the digest to destLocation and removes the source
	 * repository from the group.
	 */
	void generateRepositoyXML(String sourceLocation, String destLocation) {
		IRepository rep = getRepositoryGroup().addExistingRepository(sourceLocation, false);
		checkForProgressIsCanceled();
		if (rep == null) {
			String msg = "Can't generate repository digest! Failed to add existing repository at " //$NON-NLS-1$
					+ sourceLocation;
			log(msg, Project.MSG_ERR);
			throw new BuildException(msg);
		}

		CicMultiStatus status = Statuses.ST
				.createMultiStatus();
		rep.generateRepositoryDigestData(status, getAntMonitor());
		checkForProgressIsCanceled();
		if (status.matches(IStatus.ERROR)) {
			String msg = "Can't generate repository digest for repository at " + sourceLocation + " Reason: " + status.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
			log(msg, Project.MSG_ERR);
			throw new BuildException(msg);
		}

		//write the repository digest...
		//make sure the target directories exist
		File file = new File(destLocation);
		// The parent directories of the destination are created before saving, and the mkdirs
		// result is not checked.
		file.getParentFile().mkdirs();
		rep.getSiteProperties().saveRepositoryDigest(
				new CicFileLocation(destLocation));

		getRepositoryGroup().removeRepository(rep);
	}

}
