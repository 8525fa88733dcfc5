/*
 * Garbage collects one artifact repository as an Ant task. doExecute opens the artifact directory
 * into a fresh repository group, then the optional metadata directory, then the source
 * repositories. garbageCollect then runs the operation with the artifact repository as its only
 * target and every repository in the group as reference. The group is reset in a finally block
 * whatever happens.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.core.internal.operations.GarbageCollectArtifactsOperation;
import com.ibm.cic.common.core.repository.IRepository;

import java.io.File;
import java.util.HashSet;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DirSet;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Ant task to garbage collect DLRs, fixes and their metadata
 */
public class Gc extends BaseTask {
    private File destArtifactDir;
    private File destMetadataDir;

    public void init() throws BuildException {
		super.init();
	}

	private boolean failonerror = true;
	/**
	 * Set by doExecute before garbageCollect reads it, so garbageCollect must only run after that
	 * step.
	 */
	IRepository destArtifactRepository;
	
    /**
     * Artifact repository to garbage collect
     * 
     * @param destArtifactDir
     */
    public void setDestArtifactDir(File destArtifactDir) {
        this.destArtifactDir = destArtifactDir;
    }
    
    /**
     * Metadata repository
     * 
     * @param destMetadataDir
     */
    public void setDestMetadataDir(File destMetadataDir) {
    	this.destMetadataDir = destMetadataDir;
    }

	/**
	 * Whether failing on encounted an exception during garbage collection, the default is true
	 * @param failonerror
	 */
	public void setFailOnError(boolean failonerror) {
		this.failonerror = failonerror;
	}
	
	/**
	 * Source repository
	 * @param dirRepositorySet
	 */
	public void addDirRepository(DirSet dirRepositorySet) {
		super.addSrcRepository(dirRepositorySet);
	}
	
	/**
	 * Source repository
	 * @param urlRepository
	 */
	public void addUrlRepository(UrlRepository urlRepository) {
		super.addSrcRepository(urlRepository);
	}
    
	public void addId(Id id) {
		if (ids == null) {
			ids = new Vector<Id>();
		}
		ids.add(id);
	}
    
    protected void doExecute() throws BuildException {
        // log configuration
    	if (destArtifactDir == null) {
    		// A missing artifact directory logs an error and returns without failing the build,
    		// even when failonerror is true.
    		log("destArtifactDir:null", Project.MSG_ERR);
    		return;
    	} else
    		log(new StringBuffer("destArtifactDir:").append(destArtifactDir.toString()).toString());

		// Dump uninteresting source repositories, ids etc
		dumpSrcRepositories();
		dumpIds("Ids", ids);

		createRepositoryGroup("Gc");
		// Add artifact repository to repository group
		String artifactRepositoryPath = destArtifactDir.getAbsolutePath();
		BaseOperation.openRepository(getRepositoryGroup(), artifactRepositoryPath);
		// The artifact repository is opened first into the new group, so the first element of its
		// repositories is read as the target before the metadata or source repositories join.
		destArtifactRepository = (IRepository) getRepositoryGroup().getRepositories().toArray()[0];
		if (destMetadataDir == null)
    		log("destMetadataDir:null");
    	else {
    		log(new StringBuffer("destMetadataDir:").append(destMetadataDir.toString()).toString());
            String metadataRepositoryPath = destMetadataDir.getAbsolutePath();
            // Opening the metadata repository into the group puts it in the reference set handed
            // to the operation.
            BaseOperation.openRepository(getRepositoryGroup(), metadataRepositoryPath);
    	}

		// Do the garbage collection
		try {
			openSourceRepositories();
			try {
				garbageCollect();
		    } catch (Exception e) {
		        // With failonerror false, the message is logged and the task still ends normally.
		        if (failonerror) {
		            throw new BuildException(e);
		        }
		        log(e.getMessage(), Project.MSG_ERR);
		    }
        } finally {
			// Runs even when opening the source repositories throws, so the group never outlives
			// this call.
			resetRepositoryGroup();
        }
    }
    

	private void garbageCollect() throws BuildException {
        HashSet targetRepositories = new HashSet(1);
        targetRepositories.add(destArtifactRepository);
        
        // The second argument holds the target itself, the metadata repository and all source
        // repositories.
        GarbageCollectArtifactsOperation gcOp = new GarbageCollectArtifactsOperation(targetRepositories, getRepositoryGroup().getRepositories());

        try {
            gcOp.execute(new NullProgressMonitor());
        } catch (Exception e) {
            // Any failure is wrapped here; doExecute decides whether it fails the build.
            throw new BuildException(e);
        }
	}
}
