/*
 * Ant task that writes repository digests (repository.xml) for every ProcessedRepository nested in
 * it. doExecute creates a temporary repository group named RepositoryDigest, and each repository
 * is added to that group, loaded, checked and removed again. The digest is written in place, under
 * numbered subfolders for each part of a split composite, or as outputLocation/repository.xml. The
 * global ignore-digest setting is switched on for one repository at a time and restored in a
 * finally block. The group is reset in doExecute's finally, so it is dropped even when a
 * repository fails.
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
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.IStatus;

public class CreateRepositoryDigest extends BaseTask {

	@Override
	public void init() throws BuildException {
		super.init();
	}

	/**
	 * Ant calls this for each nested processedRepository element; it goes into the same source
	 * list that generateDigests walks.
	 */
	public void addProcessedRepository(ProcessedRepository rep) {
		addSrcRepository(rep);
	}

	@Override
	protected void doExecute() throws BuildException {
		dumpSrcRepositories();

		// The group must exist before generateDigests, because every add and remove goes through
		// getRepositoryGroup.
		createRepositoryGroup("RepositoryDigest"); //$NON-NLS-1$

		try {
			generateDigests();
		} catch (BuildException be) {
			// BuildExceptions are rethrown as they are, so their messages reach Ant without being
			// wrapped; any other exception is printed and then wrapped.
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			this.resetRepositoryGroup();
		}

	}

	private void generateDigests() throws Exception {

		if (srcRepositories == null)
			// Nothing to process
			return;

		Iterator iter = srcRepositories.iterator();

		// Using the repo group, add each repository and generate their
		// digests.

		while (iter.hasNext()) {
			Object o = iter.next();

			// Source entries that are not ProcessedRepository instances are skipped silently.
			if (o instanceof ProcessedRepository) {
				ProcessedRepository pr = (ProcessedRepository) o;

				// The flag is only forced on, never off, so a repository without
				// ignoreExistingDigests runs with whatever global value was already set; the
				// finally block stops one repository's setting from carrying over to the next.
				boolean originalIgnore = CicCommonSettings.ignoreRepositoryDigest();
				try {

					if (pr.isIgnoreExistingDigests()) {
						CicCommonSettings.setIgnoreRepositoryDigest(pr.isIgnoreExistingDigests());
					}

					IRepository rep = getRepositoryGroup().addExistingRepository(pr.getPath(), false);
					checkForProgressIsCanceled();
					if (rep instanceof RepositoryRef) {
						// A reference count above one means the loaded instance is shared, so it
						// is refreshed to drop data taken from the ignored digest.
						if (pr.isIgnoreExistingDigests() && (((RepositoryRef) rep).getReferenceCount() > 1)) {
							// when we ignore what was there, this is a refresh in disguise, be sure to
							// recalculate
							rep.refresh();
							checkForProgressIsCanceled();
						}
					}

					// The instanceof test above is false for null, so a failed add reaches this
					// check.
					if (rep == null) {
						String msg = "Failed to add existing repository at " + pr.getPath(); //$NON-NLS-1$
						log(msg, Project.MSG_ERR);
						throw new BuildException(msg);
					}

					// Writing in place needs a writable repository whose forced status check is
					// OK.
					if (pr.isSameOutputLocation()) {
						// Ensure the repository is writable
						if (!rep.isWritable() || !rep.getStatus(true, null).isOK()) {
							String msg = "Repository at " + pr.getPath() + " is not writable"; //$NON-NLS-1$ //$NON-NLS-2$
							log(msg, Project.MSG_ERR);
							throw new BuildException(msg);
						}
					}

					// URL strings are rejected before any digest is generated, so nothing is
					// written for that repository.
					if (FileURLUtil.isURLString(pr.getOutputLocation(), true)) {
						// We can only create a digest on a local drive
						String msg = "Can't create file at url: " + pr.getOutputLocation(); //$NON-NLS-1$
						log(msg, Project.MSG_ERR);
						throw new BuildException(msg);
					}

					/***************************************************************************
					 * For composite repositories generate a digest for each sub-repository
					 **************************************************************************/
					if (rep.getType().equals("Composite") && pr.isRequestedSplitCompositeRepository()) { //$NON-NLS-1$
						CompositeRepository.ReferencedRepositoriesSetter setter = rep.getAdapter(CompositeRepository.ReferencedRepositoriesSetter.class);
						String[] locations = setter.getAllRepositoryResolvedLocations();
						for (int i = 0; i < locations.length; i++) {
							generateRepositoyXML(locations[i], pr.getOutputLocation() + "/" + (i + 1) + "/" + "repository.xml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}

						/***************************************************************************
						 * For non-composites create a repository digest at pr location.
						 **************************************************************************/
					} else if (pr.isSameOutputLocation()) {
						IStatus st = RepositoryUtils.createNewRepositoryDigest(rep, null);
						if (!st.isOK()) {
							String msg = "Can't generate digest for repository at " + pr.getPath() //$NON-NLS-1$
									+ "Reason: " + st.getMessage(); //$NON-NLS-1$
							log(msg, Project.MSG_ERR);
							throw new BuildException(msg);
						}
					} else {
						// The digest is built from the source path and saved outside the
						// repository.
						generateRepositoyXML(pr.getPath(), pr.getOutputLocation() + "/" + "repository.xml"); //$NON-NLS-1$ //$NON-NLS-2$
					}

					// This is only reached on success; after a failure, the repository stays in
					// the group until doExecute resets it.
					getRepositoryGroup().removeRepository(rep);
				} finally {
					CicCommonSettings.setIgnoreRepositoryDigest(originalIgnore);
				}

			}
		}
	}

	/**
	 * Adds the source as a separate group member, collects digest data into a multi-status and
	 * fails only on ERROR, so warnings pass. It then creates the destination's parent folders,
	 * saves the digest and removes the repository.
	 */
	void generateRepositoyXML(String sourceLocation, String destLocation) {

		IRepository rep = getRepositoryGroup().addExistingRepository(sourceLocation, false);
		checkForProgressIsCanceled();

		if (rep == null) {
			String msg = "Can't generate repository digest! Failed to add existing repository at " + sourceLocation; //$NON-NLS-1$
			log(msg, Project.MSG_ERR);
			throw new BuildException(msg);
		}

		// Generate the repository digest (repository.xml).
		CicMultiStatus status = Statuses.ST.createMultiStatus();

		rep.generateRepositoryDigestData(status, getAntMonitor());
		checkForProgressIsCanceled();
		if (status.matches(IStatus.ERROR)) {
			String msg = "Can't generate repository digest for repository at " + sourceLocation + " Reason: " + status.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
			log(msg, Project.MSG_ERR);
			throw new BuildException(msg);
		}

		File file = new File(destLocation);
		// Make sure the folder is there
		file.getParentFile().mkdirs();

		rep.getSiteProperties().saveRepositoryDigest(new CicFileLocation(destLocation));
		getRepositoryGroup().removeRepository(rep);

	}
}
