/*
 * Ant task that garbage-collects the artifacts of one destination repository. It opens the
 * destination artifact directory, then the metadata directory if one is given, then the source
 * repositories, all into one repository group. It then runs the collect operation with the
 * destination as the only target and every repository in the group as the reference set. The
 * destination directory must be set before anything is opened. The group is reset when the task
 * ends, whether or not the operation succeeds.
 */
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

public class Gc extends BaseTask {
	private File destArtifactDir;
	private File destMetadataDir;
	public void init() throws BuildException {
		super.init();
	}
	private boolean failonerror = true;
	IRepository destArtifactRepository;
	
	public void setDestArtifactDir(File destArtifactDir) {
		this.destArtifactDir = destArtifactDir;
	}
	
	public void setDestMetadataDir(File destMetadataDir) {
		this.destMetadataDir = destMetadataDir;
	}
	
	public void setFailOnError(boolean failonerror) {
		this.failonerror = failonerror;
	}
	
	public void addDirRepository(DirSet dirRepositorySet) {
		super.addSrcRepository(dirRepositorySet);
	}

	public void addUrlRepository(UrlRepository urlRepository) {
		super.addSrcRepository(urlRepository);
	}
		
	public void addId(Id id) {
		if (ids == null) {
			ids=new Vector<Id>();
		}
		ids.add(id);
	}
	
	protected void doExecute() throws BuildException {
		// A missing destination is only logged at error level and the task returns without failing
		// the build, whatever failonerror is set to.
		if (destArtifactDir == null) {
			log("destArtifactDir:null", Project.MSG_ERR);
			return;
		} else {
			log("destArtifactDir:"+destArtifactDir.toString());
		}
		dumpSrcRepositories();
		dumpIds("Ids", ids);
		createRepositoryGroup("Gc");
		// Open destination repository
		String artifactRepositoryPath = destArtifactDir.getAbsolutePath();
		BaseOperation.openRepository(getRepositoryGroup(), artifactRepositoryPath);
		checkForProgressIsCanceled();
		// Only the artifact directory has been opened into the freshly created group at this
		// point, so its first repository is taken as the collection target.
		destArtifactRepository= (IRepository) getRepositoryGroup().getRepositories().toArray()[0];
		if (destMetadataDir == null) {
			log("destMetadataDir:null");
		} else {
			log("destMetadataDir:"+destMetadataDir.toString());
			String srcRepository = destMetadataDir.getAbsolutePath();
			BaseOperation.openRepository(getRepositoryGroup(), srcRepository);
			checkForProgressIsCanceled();
		}	
		try {
			openSourceRepositories();
			try {
				garbageCollect();
			} catch (InterruptedException e) {
				handleInterruptedException(e,log);
			} catch (InvocationTargetException e) {
				// failonerror is handed to the shared handler, which decides from it whether the
				// build fails.
				handleInvocationTargetException(e,failonerror,log);
			}
		} finally {
			// The reset runs even when opening or collecting throws, so the group does not carry
			// these repositories into a later run.
			resetRepositoryGroup();
		}
	}

	/**
	 * Garbage collects the artifacts of the destination repository against
	 * all repositories of the repository group.
	 * 
	 * @throws InvocationTargetException
	 */
	private void garbageCollect() throws InterruptedException, InvocationTargetException {
		// The target set holds just the destination, while the reference set passed next holds all
		// opened repositories, including the destination and any metadata repository.
		HashSet targetRepositories=new HashSet(1);
		targetRepositories.add(destArtifactRepository);
		GarbageCollectArtifactsOperation gcOp=new GarbageCollectArtifactsOperation(targetRepositories, getRepositoryGroup().getRepositories());
	    gcOp.execute(getAntMonitor());
	}

}
