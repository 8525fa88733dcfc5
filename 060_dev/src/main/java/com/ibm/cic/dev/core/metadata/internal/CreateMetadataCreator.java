package com.ibm.cic.dev.core.metadata.internal;

import com.ibm.cic.author.eclipse.reader.IGeneratorInfo;
import com.ibm.cic.author.eclipse.reader.IMetadataGenerator;
import com.ibm.cic.author.eclipse.reader.MetadataGeneratorFactory;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IRepositoryProject;
import com.ibm.cic.dev.core.model.ant.CreateMetadataTask;
import com.ibm.cic.dev.core.model.ant.IANTTask;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;

/**
 * Base implementation for metadata creation that uses the CreateMetadata service
 */
public abstract class CreateMetadataCreator extends BaseCreator {
	/**
	 * Prefix for the import group name, so the import group never shares a name with the service
	 * group.
	 */
	private static final String IMPORT_GROUP = "dummy";
	
	private String fServiceGroup;
	private String fImportGroup;
	private IStatus[] fResults;

	/**
	 * @param serviceGroupName to use to create the metadata
	 */
	public CreateMetadataCreator(String serviceGroupName) {
		fServiceGroup = serviceGroupName;
		fImportGroup = IMPORT_GROUP+serviceGroupName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.metadata.ICreateMetadata#create(org.eclipse.core.resources.IProject, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public boolean create(IProject destProject, IProgressMonitor monitor) throws CoreException {
		this.clean(destProject, monitor);
		IRepositoryProject repoProject = CICDevCore.getDefault().getWorkspace().getRepositoryProject(destProject);
		File mdDir = destProject.getLocation().toFile(); 
				
		File aDir = null;
		if(doArtifacts()) {
			// Artifacts are written only when doArtifacts() is true; a null artifact directory is
			// passed otherwise.
			aDir = mdDir;
		}
		RepositoryGroup service = new RepositoryGroup(fServiceGroup);
		RepositoryGroup group = new RepositoryGroup(fImportGroup);
		
		
		if(!GenUtils.createServiceGroup(service, repoProject)) {
			//unable to create service group
			
			return false;
		}
		
		try {
			GeneratorStatusListener listener = new GeneratorStatusListener();
			MetadataGeneratorFactory factory = new MetadataGeneratorFactory();
			String compStr = null;
			Version comp = repoProject.getIMCompatibility();
			if(comp != null) {
				compStr = comp.toString();
			}
			IGeneratorInfo info = getGeneratorInfo(destProject, service, aDir, mdDir, compStr);
			IMetadataGenerator genMD = factory.getGenerator(group, info);
			// The listener is removed only on success; on failure both groups are still emptied in
			// the finally block.
			genMD.addStatusListener(listener);
			genMD.read(monitor);
			genMD.validateMetaData(monitor);
			genMD.writeMetaData(monitor);
			genMD.removeStatusListener(listener);
			fResults = listener.getStatuses();
			
			//refresh the project
			repoProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch(Exception e) {
			CICDevCore.getDefault().logException(e);
			IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.CreateMetadataCreator_err_general_failure, e);
			// On failure getStatus() reports the single error before the CoreException is thrown.
			fResults = new IStatus[]{err};
			throw new CoreException(err);
		} finally {
			service.removeAllRepositories();
			group.removeAllRepositories();
			group.clear();
		}
		return true;
	}

	
	/**
	 * @return true if all artifacts should be pulled into the metadata directory
	 */
	public abstract boolean doArtifacts();
	
	/**
	 * @return the path at which the metadata creator refers to
	 */
	public abstract String getLocation();
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.metadata.ICreateMetadata#getStatus()
	 */
	public IStatus[] getStatus() {
		return fResults;
	}
	
	/**
	 * @param destProject to save the metadata to
	 * @param service The service group to use for the repository worker
	 * @param artifactDir The aretifact directory 
	 * @param metadataDir The metadata directory
	 * @return The @see IGeneratorInfo for the metadata creation operation
	 */
	protected abstract IGeneratorInfo getGeneratorInfo(IProject destProject, RepositoryGroup service, File artifactDir, File metadataDir, String compatibility) throws CoreException;
	

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.metadata.ICreateMetadata#toTask(org.eclipse.core.resources.IProject, java.lang.String, java.lang.String)
	 */
	public IANTTask toTask(IProject parent, String outputLocation,
			String compatibility) {
		CreateMetadataTask task = new CreateMetadataTask();
		task.setDest(outputLocation);
		// resolve workspace path variables in the location
		IPath loc = new Path(getLocation());
		loc = parent.getWorkspace().getPathVariableManager().resolvePath(loc);
		task.setEclipseSite(loc.toOSString());
		
		if(compatibility != null) {
			task.setCompatibility(compatibility);
		}
		
		return task;
	}
	
}
