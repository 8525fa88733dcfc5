package com.ibm.cic.dev.core.build.file;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.gen.GeneratorFactory;
import com.ibm.cic.dev.core.gen.IBuildFileGenerator;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.model.internal.CICWorkspace;
import com.ibm.cic.dev.core.tools.EclipseUtils;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

/**
 * Operation for creating a build file for an offering in an authoring project.
 */
public class NewBuildFileOp {

	private IOpLogger log;
	private File authoringProject;
	private String offeringId;
	private File buildFile;
	private File customPropertiesFile;

	/**
	 * Create an operation that will locate an offering in an authoring project and create a build file for it
	 * @param authoringProject the path to the authoring project
	 * @param offeringId ID of the offering in the project
	 * @param log 
	 * @throws CoreException
	 */
	public NewBuildFileOp(File authoringProject, String offeringId, IOpLogger log) throws CoreException {
		this.authoringProject = authoringProject;
		this.offeringId = offeringId;
		this.log = log;
		// The path must already be an existing directory; the check runs after the fields are set,
		// so a failed construction leaves no usable operation.
		if (!authoringProject.isDirectory()) {
			throw new CoreException(StatusUtil.getError(
					Messages.bind(Messages.NewBuildFile_project_does_not_exist,
						authoringProject.getAbsolutePath())));
		}
		
		// Default destination is build.xml at the project root until setBuildFile gives another
		// file.
		this.buildFile = new File(authoringProject, "build.xml"); //$NON-NLS-1$
	}
	
	/**
	 * Specify the name of the build file to create.  It will default to
	 * build.xml at the root of the project.
	 * @param buildFile
	 */
	public void setBuildFile(File buildFile) {
		// A null argument keeps the current destination rather than clearing it.
		if(buildFile != null)
			this.buildFile = buildFile;
	}
	
	/**
	 * Specify custom properties to be added
	 * @param customPropertiesFile
	 */
	public void setCustomPropertiesFile(File customPropertiesFile) {
		this.customPropertiesFile = customPropertiesFile;
	}
	
	/**
	 * Execute the operation
	 * @throws CoreException
	 */
	public void execute() throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();		
		// The workspace project is looked up by the folder name only, so a different project with
		// the same name would be used instead of importing this folder.
		IProject project= workspace.getRoot().getProject(authoringProject.getName());
		
		if (!project.exists()) {
			project = EclipseUtils.importProject(authoringProject);
		}
		
		CICWorkspace cicWorkspace = (CICWorkspace)CICDevCore.getDefault().getWorkspace();
		IAuthorProject authorProject = cicWorkspace.createAuthorProject(project);
		
		ISourceFile offering =  getOffering(authorProject);
		if (offering == null) {
			throw new CoreException(StatusUtil.getError(
					Messages.bind(Messages.NewBuildFile_offering_does_not_exist,
						offeringId, authoringProject.getAbsolutePath())));
		}
		
		// The offering is added with an empty version and empty tolerance, so the generator gets
		// the offering id with no version constraint.
		IBuildFileGenerator generator = GeneratorFactory.newBuildFileGenerator(authorProject, GeneratorFactory.TYPE_CIC_BUILD);
		
		generator.setProjectName("Build" ); //$NON-NLS-1$
		generator.addOffering(offeringId, Version.emptyVersion.toString(), EclipseUtils.EMPTY_TOLERANCE.toString());
		
		if (customPropertiesFile != null) {
			generator.addCustomProperties(customPropertiesFile);
		}
		
		try {
			String buildXml = generator.generate();
			// Inside the project the file is written through the workspace resource, relative to
			// the project location; otherwise it is written straight to the file system.
			if(isBuildFileDestinationWithinRunningWorkspace(project.getLocation().toFile())){	
				generator.write(project.getFile(FileUtil.getRelativePath(project.getLocation().toFile(), buildFile)), buildXml);
			}else {
				// destination is outside of running workspace
				generator.write(buildFile, buildXml);
			}
			log.logInfo(Messages.bind(Messages.BuildFileGen_created, buildFile.getAbsolutePath()));
		} catch (Exception e) {
			// Any failure while generating or writing, runtime exceptions included, is wrapped as
			// one general build error with the cause attached.
			throw new CoreException(StatusUtil.getError(0, Messages.BuildFileGen_err_general, e));
		}

	}

	private ISourceFile getOffering(IAuthorProject authorProject) {
		for(ISourceFile offering : authorProject.getOfferings()){
			// The first offering whose content id equals offeringId wins; offeringId must not be
			// null or this throws.
			if(offeringId.equals(offering.getContent().getId()))
				return offering;
		}
		return null;
	}

	private boolean isBuildFileDestinationWithinRunningWorkspace(File project) {
		// The separator is appended so a sibling folder sharing the prefix, such as proj2 next to
		// proj, does not count as inside.
		return buildFile.getAbsoluteFile().getPath().startsWith(
				project.getAbsoluteFile().getPath() + File.separator);
	}

}
