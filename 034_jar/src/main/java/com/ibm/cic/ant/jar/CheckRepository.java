/*
 * An Ant task that checks one repository and can keep two lists of artifact keys in files, one for
 * mismatched digests and one for matched digests. doExecute checks that a location was given and
 * creates a sorted key set for each list file that was set. It then creates a repository group and
 * opens the repository. callOperation loads any list file that already exists into its set, runs
 * CheckRepositoryOperation on the repository and both sets, and writes the sets back afterwards.
 * The repository group is reset in a finally block, so it is reset even when the task returns
 * early or fails.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.core.internal.operations.CheckRepositoryOperation;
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

public class CheckRepository extends BaseTask {

	@Override
	public void init() throws BuildException {
		super.init();
	}

	/**
	 * Defaults to true, so errors from callOperation become a BuildException; when false, only the
	 * message is logged and the build goes on.
	 */
	private boolean failonerror = true;

	/**
	 * Holds one configured location and caches the IRepository opened from it; varName is the
	 * label used in its log lines.
	 */
	class RepoLocation {
		private String varName;
		private String strLocation;
		private IRepository repository;

		RepoLocation(String varName) {
			this.varName = varName;
		}

		public void setLocation(String strLocation) {
			this.strLocation = strLocation;
		}
		
		/**
		 * With no location set, an error is logged and false is returned, and doExecute then stops
		 * without throwing.
		 */
		public boolean checkAndLogParam() {
			if (strLocation == null) {
				log(new StringBuffer(varName).append(": null").toString(), Project.MSG_ERR);
				return false;
			} else {
				log(new StringBuffer(varName).append(":").append(strLocation.toString()).toString());
				return true;
			}
		}
		
		/**
		 * First tries to add the location to the group as an existing repository; on CoreException
		 * it falls back to BaseOperation.openRepository, and on IOException it only logs at debug
		 * level and returns null.
		 */
		public IRepository openRepository(IRepositoryGroup service, String serverLocation) {
			IRepositoryInfo repoInfo = service.createRepositoryInfo(serverLocation, null, null,
					new CicFileLocation(serverLocation), null);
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
		 * @return true iff successful
		 */
		public boolean openRepo() {
			// After one successful open the repository is cached, so later calls return at once
			// without using the group again.
			if (repository != null) {
				return true;
			}
			if (strLocation != null) {
				IRepositoryGroup service = getRepositoryGroup();
				repository = openRepository(service, strLocation);
			}
			// The repository is null either because no location was set or because opening failed,
			// and both cases are logged as a failed open.
			if (repository == null) {
				log(new StringBuffer(varName).append(": failed to open repository.").toString(), Project.MSG_ERR);
			}
			if (repository != null) {
				return true;
			}
			return false;
		}
		
		public IRepository getRepository() {
			return repository;
		}

	}

	/**
	 * The label "Repo" makes log lines read, for example, "Repo:/some/path" or "Repo: null".
	 */
	private RepoLocation repo = new RepoLocation("Repo");
	private File mismatchedFile;
	private Collection mismatchedCollection;
	private File matchedFile;
	private Collection matchedCollection;

	
	public void setRepo(String location) {
		repo.setLocation(location);
	}
	
	public void setMismatchedDigestFile(File location) {
		mismatchedFile = location;
	}

	public void setMatchedDigestFile(File location) {
		matchedFile = location;
	}

	public void setFailOnError(boolean failonerror) {
		this.failonerror = failonerror;
	}
	
	@Override
	protected void doExecute() throws BuildException {
		boolean passed = repo.checkAndLogParam();
		if (!passed) {
			return;
		}
		// A set is created only when its file is configured; a null collection tells callOperation
		// to skip both reading and writing that list.
		if ( mismatchedFile == null ) {
			mismatchedCollection = null;
		} else {
			log(new StringBuffer("mismatchedFile:").append(mismatchedFile.toString()).toString());
			mismatchedCollection = ArtifactListWriter.getSortedArtifactKeysSet();
		}
		if ( matchedFile == null ) {
			matchedCollection = null;
		} else {
			log(new StringBuffer("matchedFile:").append(matchedFile.toString()).toString());
			matchedCollection = ArtifactListWriter.getSortedArtifactKeysSet();
		}

		// The group must exist before openRepo, because openRepo gets it through
		// getRepositoryGroup.
		createRepositoryGroup(getTaskName());
		try {
			passed = repo.openRepo();
			// A failed open ends the task without an exception, whatever failonerror is set to.
			if (!passed) {
				return;
			}
			
			try {
				callOperation();
			} catch (Exception e) {
				if (failonerror) {
					throw new BuildException(e);
				}
				log(e.getMessage(), Project.MSG_ERR);
			}
		} finally {
			resetRepositoryGroup();
		}

	}

	private void callOperation() throws BuildException {
		try {
			// An existing file is parsed into the set first, so the operation works on top of
			// earlier results; if the file is absent, the set starts empty. A parse status of
			// ERROR is turned into a BuildException.
			if (mismatchedCollection == null ||  mismatchedFile.exists() == false) {
			} else {
				IStatus status = ArtifactListParser.parseArtifacts(mismatchedCollection, mismatchedFile);
			    if (status.matches(IStatus.ERROR)) {
			        throw new BuildException(new CoreException(status));
			    }
			}

			if (matchedCollection == null ||  matchedFile.exists() == false) {
			} else {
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

		CheckRepositoryOperation op = new CheckRepositoryOperation(repo.getRepository(), mismatchedCollection, matchedCollection);
		try {
			op.execute(new NullProgressMonitor());
		} catch (Exception e) {
			throw new BuildException(e);
		} finally {
			// The sets are written back even when the operation throws, so partial results are
			// kept; a failed write is only logged.
			if (mismatchedCollection != null) {
				try {
					ArtifactListWriter.write(mismatchedFile, mismatchedCollection);
				} catch (IOException e) {
					log.error(e);
				}
			}
			if (matchedCollection != null) {
				try {
					ArtifactListWriter.write(matchedFile, matchedCollection);
				} catch (IOException e) {
					log.error(e);
				}
			}
		}
		
	}

}
