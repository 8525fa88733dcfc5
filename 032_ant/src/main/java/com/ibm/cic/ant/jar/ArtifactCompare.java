/*
 * Ant task that compares the artifacts of two repositories and can keep lists of matched and
 * mismatched artifact keys in files across runs. doExecute checks both repository parameters,
 * prepares a collection for each list file that was set, then opens both repositories inside a
 * repository group that the finally block resets. callOperation preloads any existing list file
 * into its collection, runs CheckConsistentArtifactsOperation on the two repositories with those
 * collections, and writes the collections back to their files.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.operations.CheckConsistentArtifactsOperation;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactListParser;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactListWriter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.xml.sax.SAXException;

public class ArtifactCompare extends BaseTask{

	

    

	@Override
	public void init() throws BuildException {
		
		super.init();
	}

	private boolean failonerror = false;
    private RepoLocation repoOne = new RepoLocation("RepoOne");
	private RepoLocation repoTwo = new RepoLocation("RepoTwo");
	private File mismatchedFile;
	/**
	 * Stays null when no mismatched file is set, which skips both preloading and writing that
	 * list.
	 */
	private Collection mismatchedCollection;
	private File matchedFile;
	private Collection matchedCollection;

    

    public void setRepoOne(String location) {
    	// The attribute value is trimmed so surrounding whitespace does not become part of the
    	// repository location.
    	repoOne.setLocation(location.trim());
    }

    public void setRepoTwo(String location) {
    	repoTwo.setLocation(location.trim());
    }

    public void setMismatchedDigestFile(File location) {
    	mismatchedFile = location;
    }

    public void setMatchedDigestFile(File location) {
    	matchedFile = location;
    }
    
    /**
     * If true, the build process will fail if an error occurs.
     * 
     * @param failonerror true if errors should fail the build; false otherwise.
     */
    public void setFailOnError(boolean failonerror) {
        this.failonerror = failonerror;
    }

	@Override
	protected void doExecute() throws BuildException {
		boolean canProceed = repoOne.checkAndLogParam();
		// The &= means the task proceeds only when both repositories pass their checks; both
		// are still checked.
		canProceed &= repoTwo.checkAndLogParam();
    	if (!canProceed)
    		return;
		if (mismatchedFile != null) {
		   log("mismatchedFile:"+mismatchedFile.toString());
		   // This collection is passed to the operation after callOperation loads any existing
		   // file into it.
		   mismatchedCollection = ArtifactListWriter.getSortedArtifactKeysSet();
		} else {
			// Resetting to null keeps a collection from an earlier execution of this task object
			// from being reused when the file is no longer set.
			mismatchedCollection = null;
		}
		if (matchedFile != null) {
		   log("matchedFile:"+matchedFile.toString());
		   matchedCollection = ArtifactListWriter.getSortedArtifactKeysSet();
		} else {
			matchedCollection = null;
		}
        
        //open repositories
		createRepositoryGroup(getTaskName());
    	// The group is created before the try, so the finally resets it even when opening a
    	// repository or the operation fails.
    	try {
            //gather and open repositories
			canProceed = repoOne.openRepo();
             checkForProgressIsCanceled();
            canProceed &= repoTwo.openRepo();
            checkForProgressIsCanceled();
    		//check that it can proceed
    		if (! canProceed)
    			return;
    		//call operation
			callOperation();
    		
        }
    	finally {
            resetRepositoryGroup();
    	}

	}

	private void callOperation() throws BuildException {
		//check if matched exists, parse it if so
		//same with mismatched
		try {
			// A list file that does not exist yet is not an error; the collection is just not
			// preloaded.
			if (mismatchedCollection != null && mismatchedFile.exists()) {
				IStatus status = ArtifactListParser.parseArtifacts(mismatchedCollection, mismatchedFile);
				// Only an error-severity status stops the task; warnings from parsing are ignored.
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
		CheckConsistentArtifactsOperation op = new CheckConsistentArtifactsOperation(repoOne.getRepository(), repoTwo.getRepository(), mismatchedCollection, matchedCollection);
		
		try {
			op.execute(getAntMonitor());
	        checkForProgressIsCanceled();
	        //if passed, dump content to file
	        if (mismatchedCollection != null) {
	        	ArtifactListWriter.write(mismatchedFile, mismatchedCollection);
	        }
	        if (matchedCollection != null) {
	        	ArtifactListWriter.write(matchedFile, matchedCollection);
	        }
		} catch (InterruptedException e) {
			handleInterruptedException(e, log);
		} catch (InvocationTargetException e) {			
			handleInvocationTargetException(e, failonerror, log);	
		} catch (IOException ioe) {
			// A write failure is wrapped so it takes the same failonerror handling as an operation
			// failure.
			handleInvocationTargetException(new InvocationTargetException(ioe), failonerror, log);	
		}
	}

}
