/*
 * An Ant task that generates a build file for an authoring project. It checks that the
 * authoringProject and offeringId attributes are set, then passes them to a NewBuildFileOp, along
 * with the optional build file and custom properties file. Messages from that operation are logged
 * through this task.
 */
package com.ibm.cic.ant.build.file;

import com.ibm.cic.ant.CicTask;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.build.file.NewBuildFileOp;
import com.ibm.cic.dev.core.internal.Messages;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.CoreException;

/**
 *	Create a buildfile
 */
public class NewBuildFile extends CicTask {
	
	private static final String AUTHORING_PROJECT_ATTRIB = "authoringProject"; //$NON-NLS-1$
	private static final String OFFERING_ID_ATTRIB = "offeringId"; //$NON-NLS-1$
	
	private File authoringProject = null;
	private String offeringId = null;
	private File customPropertiesFile = null;
	private File buildFile = null;
	
	private IOpLogger log;
	
	
	public File getAuthoringProject() {
		return authoringProject;
	}

	public void setAuthoringProject(File authoringProject) {
		this.authoringProject = authoringProject;
	}
	
	public File getBuildFile() {
		return buildFile;
	}
	
	public void setBuildFile(File buildFile) {
		this.buildFile = buildFile;
	}
	
	public String getOfferingId() {
		return offeringId;
	}
	
	public void setOfferingId(String offeringId) {
		this.offeringId = offeringId;
	}
	
	public File 	getCustomPropertiesFile() {
		return customPropertiesFile;
	}

	public void setCustomPropertiesFile(File customPropertiesFile) {
		this.customPropertiesFile = customPropertiesFile;
	}	

	/**
	 * Only a null value fails; an empty offeringId string passes here. The message names the
	 * attribute as it is spelled in the build script.
	 */
	private void verifyAttribute(String name, Object value){
		if(value == null){
			throw new BuildException(Messages.bind(Messages.BuildFileGen_required_attribute, name));
		}
	}
	
	/**
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		// The logger is created anew on each execute, so the operation's output is reported under
		// this task.
		this.log = new ANTOpLogger(this);

		verifyAttribute(AUTHORING_PROJECT_ATTRIB, this.authoringProject);
		verifyAttribute(OFFERING_ID_ATTRIB, this.offeringId);
		
		try{
			NewBuildFileOp op = new NewBuildFileOp(authoringProject,offeringId,log);
			// Both setters receive the optional files even when they are null; the operation
			// decides what a missing value means.
			op.setBuildFile(this.buildFile);
			op.setCustomPropertiesFile(this.customPropertiesFile);
			op.execute();	
		}catch(CoreException e){
			// Converting the CoreException means any failure inside the operation stops the Ant
			// build.
			throw toBuildException(e);
		}
	}
}
