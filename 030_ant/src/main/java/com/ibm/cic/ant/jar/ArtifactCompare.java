/*
 * Ant task that compares the artifacts of two repositories with CheckConsistentArtifactsOperation
 * and writes the mismatched and matched artifact keys to two optional files. doExecute checks both
 * locations and creates a collection for each file that was named. It then opens both repositories
 * inside a repository group that is reset in a finally block. Finally, callOperation loads any
 * existing file contents, runs the comparison and writes each collection back to its file.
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

/**
 * This class is used to compare the digest of artifacts in 2 different Update Sites
 * and to write out 2 files, 1 listing all artifacts in the repos that have mismatches
 * and the 2nd listing all the artifacts that are in both repos that match.
 */
public class ArtifactCompare extends BaseTask
{

	public void init() throws BuildException{
		super.init();
		
	}
	private boolean failonerror = false;	
	private RepoLocation repoOne = new RepoLocation("RepoOne");
	private RepoLocation repoTwo = new RepoLocation("RepoTwo");
	private File mismatchedFile;
	private Collection mismatchedCollection;
	private File matchedFile;
	private Collection matchedCollection;
	
	/**
	 * Leading and trailing whitespace is removed from the attribute value before it is stored.
	 */
	public void setRepoOne(String location){
		repoOne.setLocation(location.trim());
	}

	public void setRepoTwo(String location){
		repoTwo.setLocation(location.trim());
	}

	public void setMismatchedDigestFile(File location){
		this.mismatchedFile = location;
	}

	public void setMatchedDigestFile(File location){
		this.matchedFile = location;
	}
	
	public void setFailOnError(boolean failonerror) {
		this.failonerror = failonerror;
	}

	/**
	 * With &=, both repositories are always checked, and the task stops if either one fails its
	 * check.
	 */
	protected void doExecute() throws BuildException {
		boolean passed = repoOne.checkAndLogParam();
		passed &= repoTwo.checkAndLogParam();
		if (!passed) {
			return;
		}
		// A collection exists only for a file that was named. For the other category, null is
		// passed to the operation and nothing is written.
		if (mismatchedFile != null) {
			log("mismatchedFile:" + mismatchedFile.toString());
			mismatchedCollection = ArtifactListWriter.getSortedArtifactKeysSet();
		} else {
			mismatchedCollection = null;
		}
		if (matchedFile != null) {
			log("matchedFile:" + matchedFile.toString());
			matchedCollection = ArtifactListWriter.getSortedArtifactKeysSet();
		} else {
			matchedCollection = null;
		}
		createRepositoryGroup(getTaskName());
		try {
			// &= does not short-circuit, so the second repository is opened even when the first
			// fails. The task returns without comparing if either one failed.
			passed = repoOne.openRepo();
			checkForProgressIsCanceled();
			passed &= repoTwo.openRepo();
			checkForProgressIsCanceled();
			if (!passed) 
				return;
			callOperation();
		} finally {
			resetRepositoryGroup();
		}
	}

	private void callOperation() throws BuildException {
		try {
			// An existing file is parsed into its collection before the comparison and is later
			// rewritten from that collection, so its earlier entries carry into the new file. An
			// ERROR status from parsing fails the build.
			if ((mismatchedCollection != null) && mismatchedFile.exists()) {
				IStatus status = ArtifactListParser.parseArtifacts(mismatchedCollection, mismatchedFile);
				if (status.matches(IStatus.ERROR)) {
					throw new BuildException(new CoreException(status));
				}
			}
			if ((matchedCollection != null) && matchedFile.exists()) {
				IStatus status = ArtifactListParser.parseArtifacts(matchedCollection, matchedFile);
				if (status.matches(IStatus.ERROR)) {
					throw new BuildException(new CoreException(status));
				}
			}
		} catch (ParserConfigurationException e1) {
			throw new BuildException(e1);
		} catch (SAXException e1) {
			throw new BuildException(e1);
		} catch (IOException e1) {
			throw new BuildException(e1);
		}
		CheckConsistentArtifactsOperation op= new CheckConsistentArtifactsOperation(repoOne.getRepository(), repoTwo.getRepository(), mismatchedCollection, matchedCollection);
		
		try { 
			op.execute(getAntMonitor()); 
			
			// Cancellation is checked once more after the comparison, before either file is
			// written.
			checkForProgressIsCanceled();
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
		} catch (IOException e) {
			handleInvocationTargetException(new InvocationTargetException(e), failonerror, log);
		}
	}
}
