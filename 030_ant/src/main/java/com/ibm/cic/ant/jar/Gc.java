package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.core.internal.operations.GarbageCollectArtifactsOperation;
import com.ibm.cic.common.core.repository.IRepository;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DirSet;

/**
 * A task that performs garbage collection on an artifact repository,
 * using the given source repositories.
 */

public class Gc extends BaseTask {

	@Override
	public void init() throws BuildException {
		super.init();
	}

	private File destArtifactDir;
	private File destMetadataDir;
	private boolean failonerror = true;
	IRepository destArtifactRepository;

	/**
	 * Sets the location of the artifact repository to garbage collect
	 */

	public void setDestArtifactDir(File destArtifactDir) {
		this.destArtifactDir = destArtifactDir;
	}

	/**
	 * Sets the location of the metadata directory
	 */

	public void setDestMetadataDir(File destMetadataDir) {
		this.destMetadataDir = destMetadataDir;
	}
	
	/**
	 * Sets whether garbage collection should fail if errors are found
	 */
	
	public void setFailOnError(boolean failonerror) {
		this.failonerror = failonerror;
	}
	
	/**
	 * Add a dirRepository to the list of repositories.
	 * @param dirRepositorySet
	 * @see DirSet
	 */
	public void addDirRepository(DirSet dirRepositorySet) {
		super.addSrcRepository(dirRepositorySet);
	}

	/**
	 * Add a urlRepository to the list of repositories.
	 * @param urlRepository
	 * @see UrlRepository
	 */
	public void addUrlRepository(UrlRepository urlRepository) {
		super.addSrcRepository(urlRepository);
	}

	/**
	 * Add a new ID to the list of ids.
	 */
	public void addId(Id id) {
		if (ids == null){
			ids = new Vector();
		}
		ids.add(id);
	}

	@Override
	protected void doExecute() throws BuildException {
		// Without a destination there is nothing to collect, so the task logs an error and returns
		// without failing the build, whatever failonerror is set to.
		if (destArtifactDir==null){
			log("destArtifactDir:null", Project.MSG_ERR);
			return;
		}

		log("destArtifactDir:" + destArtifactDir.toString()); //$NON-NLS-1$
		dumpSrcRepositories();
		dumpIds("Ids", ids); //$NON-NLS-1$
		// The group must be created before any repository is opened, because every later open adds
		// to it and the artifact repository has to be the first one added.
		createRepositoryGroup("Gc"); //$NON-NLS-1$
		
		String artifactRepositoryPath = destArtifactDir.getAbsolutePath(); 
		BaseOperation.openRepository(getRepositoryGroup(), artifactRepositoryPath);
		checkForProgressIsCanceled();
		
		// The artifact repository is the first one opened in the group
		destArtifactRepository = (IRepository)getRepositoryGroup().getRepositories().toArray()[0];
		
		// A metadata directory is optional; when present it joins the group after the artifact
		// repository, so index 0 still holds the artifact repository.
		if (destMetadataDir==null){
			log("destMetadataDir:null"); //$NON-NLS-1$
		} else {
			log("destMetadataDir:" + destMetadataDir.toString()); //$NON-NLS-1$
			String srcRepository = destMetadataDir.getAbsolutePath();
			BaseOperation.openRepository(getRepositoryGroup(), srcRepository);
			
			checkForProgressIsCanceled();
		}
		
		try {
			openSourceRepositories();
			try {
				garbageCollect();
			} catch (InterruptedException e) {
				handleInterruptedException(e, log);
			} catch (InvocationTargetException e) {
				handleInvocationTargetException(e, failonerror, log);
			}
		} finally {
			// Runs even when collection throws, so the repositories opened into the group are
			// released on every exit path after this point.
			resetRepositoryGroup();
		}
	}

	private void garbageCollect() throws InterruptedException, InvocationTargetException{
		
		// Only the destination artifact repository is a target; every repository in the group,
		// including the target itself, is passed as the source of references to keep.
		HashSet targetRepositories = new HashSet(1);
		targetRepositories.add(destArtifactRepository);
		GarbageCollectArtifactsOperation gcOp = new GarbageCollectArtifactsOperation(targetRepositories, this.getRepositoryGroup().getRepositories()); 
		gcOp.execute(this.getAntMonitor());
	}
}
