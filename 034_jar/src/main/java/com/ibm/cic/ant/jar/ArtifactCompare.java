/*
 * Ant task that opens two repositories from given locations and passes them to
 * CheckConsistentArtifactsOperation, optionally with two artifact-key collections that are read
 * from and written back to list files. Setters take the two locations, the two optional files and
 * the failonerror flag. doExecute checks the locations, prepares a collection for each file given,
 * creates the repository group, opens both repositories, and then calls callOperation. The group
 * must exist before any repository is opened, and it is reset in a finally block so it is released
 * even when a step fails.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.core.internal.operations.CheckConsistentArtifactsOperation;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactListParser;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactListWriter;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.xml.sax.SAXException;

public class ArtifactCompare extends BaseTask {
	
	public void init() throws BuildException {
		super.init();
	}
	
	/**
	 * Defaults to true and only governs exceptions from callOperation; missing locations or failed
	 * opens just log and return.
	 */
	private boolean failonerror = true;

	/**
	 * Pairs one location with its opened repository; varName only labels log messages, e.g.
	 * "RepoOne: null".
	 */
	class RepoLocation {
		private String varName;
		/**
		 * The location of the repository represented by this object.
		 */
		private String strLocation;

		/**
		 * Cached after the first successful open, so later openRepo calls return true without
		 * reopening.
		 */
		private IRepository repo;

		RepoLocation(String varName) {
			this.varName = varName;
		}

		public void setLocation(String strLocation) {
			this.strLocation = strLocation;
		}

		/**
		 * Log messages about the paramters. Return true if no error is logged.
		 */
		public boolean checkAndLogParam() {
			if (strLocation == null) {
				log(varName + ": null", Project.MSG_ERR); //$NON-NLS-1$
				return false;
			}
			log(varName + ":" + strLocation.toString()); //$NON-NLS-1$
			return true;
		}

		/**
		 * First registers the location as an existing repository in the group; on CoreException it
		 * falls back to BaseOperation.openRepository; on IOException it logs at debug level and
		 * returns null, which openRepo reports as an open failure.
		 */
		public IRepository openRepository(IRepositoryGroup service, String serverLocation) {
			IRepositoryInfo repoInfo = service.createRepositoryInfo(serverLocation, null, null, new CicFileLocation(serverLocation), null);
			IRepository repository = null;
			try {
				repository = service.addExistingRepository(repoInfo, true);
			} catch (CoreException e) {
				repository = BaseOperation.openRepository(service, serverLocation);
			} catch (IOException e) {
				log.debug(e);
			}
			return repository;
		}

		/**
		 * Open the repository with the strLocation attribute. Return true if an repo has been read.
		 */
		public boolean openRepo() {
			if (repo != null)
				return true;
			if (strLocation != null)
				repo = openRepository(getRepositoryGroup(), strLocation);
			// A null location also ends here, so it is logged as an open failure instead of
			// causing an error.
			if (repo == null) {
				log(varName + ": failed to open repository.", Project.MSG_ERR); //$NON-NLS-1$
			}
			if (repo != null) {
				return true;
			}
			return false;
		}

		public IRepository getRepository() {
			return repo;
		}

	}

	private RepoLocation repoOne = new RepoLocation("RepoOne"); //$NON-NLS-1$

	private RepoLocation repoTwo = new RepoLocation("RepoTwo"); //$NON-NLS-1$

	private File mismatchedFile;

	private Collection mismatchedCollection;

	private File matchedFile;

	private Collection matchedCollection;

	public void setRepoOne(String location) {
		repoOne.setLocation(location);
	}

	public void setRepoTwo(String location) {
		repoTwo.setLocation(location);
	}

	public void setMismatchedDigestFile(File location) {
		this.mismatchedFile = location;
	}

	public void setMatchedDigestFile(File location) {
		this.matchedFile = location;
	}

	public void setFailOnError(boolean failonerror) {
		this.failonerror = failonerror;
	}

	protected void doExecute() throws BuildException {
		// Uses &= rather than && so both locations are checked and logged even when the first is
		// missing.
		boolean passed = repoOne.checkAndLogParam();
		passed &= repoTwo.checkAndLogParam();
		if (!passed)
			return;

		if (mismatchedFile != null) {
			log("mismatchedFile:" + mismatchedFile.toString()); //$NON-NLS-1$
			// A collection is made only when an output file was set; null makes callOperation skip
			// reading and writing that list.
			mismatchedCollection = ArtifactListWriter.getSortedArtifactKeysSet();
		} else {
			mismatchedCollection = null;
		}

		if (matchedFile != null) {
			log("matchedFile:" + matchedFile.toString()); //$NON-NLS-1$
			matchedCollection = ArtifactListWriter.getSortedArtifactKeysSet();
		} else {
			matchedCollection = null;
		}

		// Must run before openRepo, because openRepository works through getRepositoryGroup.
		createRepositoryGroup(getTaskName());
		try {
			passed = repoOne.openRepo();
			// &= again, so both opens are attempted and each failure is logged.
			passed &= repoTwo.openRepo();
			if (!passed)
				return;

			try {
				callOperation();
			} catch (Exception e) {
				// With failonerror false only the message is logged and the task ends normally;
				// the finally block still resets the group.
				if (failonerror)
					throw new BuildException(e);
				else {
					log(e.getMessage(), Project.MSG_ERR);
					return;
				}
			}
		} finally {
			resetRepositoryGroup();
		}
	}

	private void callOperation() throws BuildException {

		/*
		 * Open the mismatchedFile and the matchedFile and add them to the lists. If parsing cannot be done for one of them, we bail. The
		 * output file does not have to be valid if it does not exist.
		 */
		try {
			// A file that does not exist yet is not parsed, so a first run starts from an empty
			// collection; existing entries are loaded into the same collection that is later
			// written back.
			if (mismatchedCollection != null && mismatchedFile.exists()) {
				IStatus status = ArtifactListParser.parseArtifacts(mismatchedCollection, mismatchedFile);
				// Only an ERROR-severity status stops the task; a status without ERROR severity
				// lets it continue.
				if (status.matches(IStatus.ERROR)) {
					throw new BuildException(new CoreException(status));
				}
			}
			if (matchedCollection != null && matchedFile.exists()) {
				IStatus status = ArtifactListParser.parseArtifacts(matchedCollection, matchedFile);
				if (status.matches(IStatus.ERROR)) {
					throw new BuildException(new CoreException(status));
				}
			}
		} catch (ParserConfigurationException e) {
			throw new BuildException(e);
		} catch (SAXException e) {
			throw new BuildException(e);
		} catch (IOException e) {
			throw new BuildException(e);
		}

		// Both repositories are non-null here, because doExecute returns early unless both opens
		// succeeded.
		CheckConsistentArtifactsOperation op = new CheckConsistentArtifactsOperation(repoOne.getRepository(), repoTwo.getRepository(), mismatchedCollection, matchedCollection);

		try {
			op.execute(new NullProgressMonitor());
			if (mismatchedCollection != null) {
				// Files are written only after execute returns normally; any failure becomes a
				// BuildException that doExecute handles according to failonerror.
				ArtifactListWriter.write(mismatchedFile, mismatchedCollection);
			}
			if (matchedCollection != null) {
				ArtifactListWriter.write(matchedFile, matchedCollection);
			}
		} catch (Exception e) {
			throw new BuildException(e);
		}
	}

}
