/*
 * Ant task that validates repository locations and fix settings from the build file, then runs a
 * CreateEclipseFixOp with network preferences set for the run. Setters and add methods fill one
 * shared Parameters object and three location lists. execute validates the lists, copies them into
 * the parameters, binds and runs the operation, and turns an error status or a thrown exception
 * into a log entry and, when failOnError is true, a BuildException.
 */
package com.ibm.cic.ant.genEclipseFix;

import com.ibm.cic.ant.NetworkTask;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.ant.types.URLOrDirType;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.genEclipseFix.CreateEclipseFixOp;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class CreateEclipseFixTask extends NetworkTask {

	private final CreateEclipseFixOp.Parameters params;
	/**
	 * Defaults to true, so an error status or exception fails the build unless failOnError is set
	 * to false.
	 */
	private boolean fFail;
	private ArrayList fP2PatchMetaRepos;
	private ArrayList fP2PatchArtifactRepos;
	private ArrayList fCicRepositories;

	public CreateEclipseFixTask() {
		super();
		params = new CreateEclipseFixOp.Parameters();
		fFail = true;
		fP2PatchArtifactRepos = new ArrayList();
		fP2PatchMetaRepos = new ArrayList();
		fCicRepositories = new ArrayList(0);
	}

	public void setFailOnError(boolean fail) {
		fFail = fail;
	}

	public void addP2MetadataRepository(URLOrDirType loc) {
		fP2PatchMetaRepos.add(loc);
	}

	public void addP2ArtifactRepository(URLOrDirType loc) {
		fP2PatchArtifactRepos.add(loc);
	}

	public void addRepository(URLOrDirType repo) {
		fCicRepositories.add(repo);
	}

	public void setDestDir(File destDir) {
		params.DestDir = destDir;
	}

	public void setCopyArtifacts(Boolean copyArtifacts) {
		params.CopyArtifacts.set(copyArtifacts);
	}

	public void setCopyNlDir(Boolean copyNlDir) {
		params.CopyNlDir.set(copyNlDir);
	}

	public void setFixFile(File fixFile) {
		params.FixFile = fixFile;
	}

	/**
	 * Checks artifact, metadata and CIC repository entries in that order and throws on the first
	 * entry whose status has error severity; warning statuses pass.
	 */
	private void validateInput() throws BuildException {
		Iterator iter = fP2PatchArtifactRepos.iterator();
		while (iter.hasNext()) {
			URLOrDirType type = (URLOrDirType) iter.next();
			IStatus artifactStatus = type.validate();
			if (artifactStatus.matches(IStatus.ERROR))
				throw new BuildException(artifactStatus.getMessage());
		}
		iter = fP2PatchMetaRepos.iterator();
		while (iter.hasNext()) {
			URLOrDirType type = (URLOrDirType) iter.next();
			IStatus metaStatus = type.validate();
			if (metaStatus.matches(IStatus.ERROR))
				throw new BuildException(metaStatus.getMessage());
		}

		iter = fCicRepositories.iterator();
		while (iter.hasNext()) {
			URLOrDirType type = (URLOrDirType) iter.next();
			IStatus repoStatus = type.validate();
			if (repoStatus.matches(IStatus.ERROR))
				throw new BuildException(repoStatus.getMessage());
		}
	}

	public void execute() throws BuildException {
		ANTOpLogger logger = new ANTOpLogger(this);
		setupLogFormatter();
		// Called before the try, so an invalid location ends the task before setNetworkPreferences
		// runs and the finally block is never entered.
		validateInput();
		try {
			setNetworkPreferences();
			dumpNetPrefs();

			params.Log = logger;
			params.RepositoryLocations = toLocations(fCicRepositories);
			params.PatchMetadataRepos = toOperationRepo(fP2PatchMetaRepos);
			// Artifact repositories are converted only when copyArtifacts is true; otherwise
			// PatchArtifactRepos keeps the value the Parameters object was created with.
			if (params.CopyArtifacts.val())
				params.PatchArtifactRepos = toOperationRepo(fP2PatchArtifactRepos);

			CreateEclipseFixOp op = new CreateEclipseFixOp();
			IStatus s = op.bindParameters(params);
			// If binding is not OK the operation never runs, and the binding status itself goes
			// through the error handling below.
			if (s.isOK())
				 s = op.execute(new NullProgressMonitor());
			
			if (s.matches(IStatus.ERROR)) {
				log("Task failed.", Project.MSG_ERR);
				logger.logStatus(s);
				if (fFail) 
					throw new BuildException(s.getMessage());
			}
			// Warning and info statuses are logged here without failing the task.
			if (!s.isOK()) {
				logger.logStatus(s);
			} 
		} catch (Throwable t) {
			t.printStackTrace();
			// A CoreException carries its own status, which is logged as is; any other throwable
			// is first wrapped in an error status.
			if (t instanceof CoreException) {
				CoreException ce = (CoreException) t;
				log("Task failed.", Project.MSG_ERR);
				logger.logStatus(ce.getStatus());
				if (fFail) {
					throw new BuildException(ce.getMessage()); 
				}
			} else {
				IStatus s = CICDevCore.getDefault().createErrorStatus(t.getMessage(), t);
 				log("Task failed.", Project.MSG_ERR);
				logger.logStatus(s);
				 if (fFail)
					 throw new BuildException(t);
			}
		} finally {
			unsetNetworkPreferences();
		}
	}

	/**
	 * Entries whose getURI returns null are dropped, so the array can be shorter than the input:
	 * three locations with one null URI give two P2Repo elements, in the input order.
	 */
	private static CreateEclipseFixOp.P2Repo[] toOperationRepo(Collection p2Repos) {
		Iterator iter = p2Repos.iterator();
		ArrayList repos = new ArrayList(p2Repos.size());
		while (iter.hasNext()) {
			URLOrDirType _in = (URLOrDirType) iter.next();
			URI _uri = _in.getURI();
			if (_uri != null) {
				repos.add(new CreateEclipseFixOp.P2Repo(_in.getLocationStr(), _uri));
			}
		}
		return (CreateEclipseFixOp.P2Repo[]) repos.toArray(new CreateEclipseFixOp.P2Repo[repos.size()]);
	}

}
