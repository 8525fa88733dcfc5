/*
 * Imports existing offerings from a repository into a project. Its settings (a repository location
 * plus each offering's id, version and tolerance) live in one OfferingImportPersistence, which is
 * also returned as the DOM serializer and reader, so the setters and the persisted form share one
 * state. create opens the repository in a fresh group and runs an import operation into the
 * project's directory, keeping the resulting status for getStatus. toTask turns the same offerings
 * into an ANT task description.
 */
package com.ibm.cic.dev.core.metadata.internal;

import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.core.internal.operations.ImportOfferingOp;
import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.metadata.ICreateMetadata;
import com.ibm.cic.dev.core.model.IDOMReader;
import com.ibm.cic.dev.core.model.IDOMSerializable;
import com.ibm.cic.dev.core.model.ant.IANTTask;
import com.ibm.cic.dev.core.model.ant.ImportOfferingTask;
import com.ibm.cic.dev.core.model.ant.OfferingType;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class OfferingImportCreator extends BaseCreator implements ICreateMetadata {


	private static final String GROUP_NAME = "Offering.Import"; //$NON-NLS-1$
	
	/**
	 * One backing store is returned by both getPersistanceNode and getReader, so offerings read
	 * from a DOM element are appended to those added through addOffering.
	 */
	private OfferingImportPersistence fPersist = new OfferingImportPersistence();
	
	/**
	 * Holds the status of the last import; it stays null until create completes without an
	 * exception.
	 */
	private IStatus fStatus;
	
	public String getId() {
		return "com.ibm.cic.dev.offering.import"; //$NON-NLS-1$
	}

	public IDOMSerializable getPersistanceNode() {
		return fPersist;
	}

	public IDOMReader getReader() {
		return fPersist;
	}

	public void addOffering(String id, Version ver,VersionRange tolerance)
	{
		fPersist.addOffering(id,ver,tolerance);
	}
	
	public void setRepositoryLocation(String location)
	{
		fPersist.setRepositoryLocation(location);
	}
	
	public String getRepositoryLocation()
	{
		return fPersist.getRepositoryLocation();
	}
	
	public OpId[] getOfferings()
	{
		return fPersist.getOfferings();
	}
	
	public boolean create(IProject project, IProgressMonitor monitor)
			throws CoreException {
		String repoLoc = fPersist.getRepositoryLocation();
		// A new group is made on each call, so repositories opened by earlier calls are not
		// carried over.
		RepositoryGroup group =new RepositoryGroup(GROUP_NAME);
		IRepository repo =BaseOperation.openRepository(group, repoLoc);
		// A repository that fails to open becomes a CoreException naming the location, so this
		// method either returns true or throws.
		if (repo == null)
		{
			IStatus err = CICDevCore.getDefault().createErrorStatus(
					com.ibm.cic.dev.core.internal.Messages.bind(
							Messages.OfferingImportCreator_err_unable_to_open_repo, repoLoc), null);
			throw new CoreException(err);
		}
		// Offerings are imported into the project's file-system location.
		ImportOfferingOp op = new ImportOfferingOp(group,fPersist.getOfferings(),project.getLocation().toFile());
		try {
			op.execute(monitor);
			fStatus = op.getStatus();
		} catch (InvocationTargetException e) {
			// An operation failure is logged and rethrown as a CoreException naming the project,
			// with the original exception as its cause.
			CICDevCore.getDefault().logException(e);			
			IStatus err = CICDevCore.getDefault().createErrorStatus(
					com.ibm.cic.dev.core.internal.Messages.bind(
							Messages.OfferingImportCreator_err_import_project, project.getName()), 
					e);
			throw new CoreException(err);
		}
		return true;
	}

	public IANTTask toTask(IProject project, String outputLocation,String compatibility) {
		ImportOfferingTask task = new ImportOfferingTask();
		// The project and compatibility arguments are not used; only the output location and each
		// offering's id, version and tolerance go into the task.
		task.setDestMetadataDir(outputLocation);
		OpId[] offs = getOfferings();
		for(int i=0;i<offs.length;i++)
		{
			OfferingType o = new OfferingType();
			o.setId(offs[i].getId());
			o.setTolerance(offs[i].getTolerance());
			o.setVersion(offs[i].getVersion());
			task.addOffering(o);
			
		}
		return task;
	}

	public IStatus[] getStatus() {
		// Returns a one-element array after a successful create and an empty array before it.
		if (fStatus != null)
			return new IStatus[] { fStatus };
		return  new IStatus[0];
	}

}
