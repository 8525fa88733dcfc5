/*
 * Runs a CicBuild that turns the generated source definitions into a repository in the output
 * directory. It exports the single offering and resolves content against the update-feature and
 * base-offering repositories. Build problems are not thrown. A CoreException from execute, and
 * every status the build reports through the nested logger, go into one StatusSet, which getStatus
 * hands back to the caller.
 */
package com.ibm.cic.author.ros.extension.internal.core;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.author.ros.extension.internal.jobs.IStatusCollectingRunnable;
import com.ibm.cic.author.ros.extension.internal.utils.StatusSet;
import com.ibm.cic.author.ros.extension.internal.wizard.Messages;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.CicBuild;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Executes the build of the merged update site and offering definition
 */
public class BuildStep implements IStatusCollectingRunnable  {
	private RepositoryGroup fGroup;
	private File fSource;
	private File fOutput;
	private String fOffering;
	private String fUpdate;
	private String fImport;
	private StatusSet fStatus;
	
	/**
	 * Both repository directories are reduced to absolute path strings here, so they must be
	 * non-null at construction; addRepository later receives each path as both of its arguments.
	 */
	public BuildStep(String offeringId, File sourceDir, File outputDir, File updateRepoDir, File importRepo, RepositoryGroup group)
	{
		fGroup = group;
		fSource = sourceDir;
		fOutput = outputDir;
		fOffering = offeringId;
		fUpdate = updateRepoDir.getAbsolutePath();
		fImport = importRepo.getAbsolutePath();
		fStatus = new StatusSet(IStatus.WARNING);
	}
	
	public void run(IProgressMonitor monitor) {
		// The compatibility version is read from the CICDevCore preferences when run starts, not
		// at construction.
		Version im = CICDevCore.getDefault().getCompatibilityPreferences().getCompatibilityVersion();
    	CicBuild build = new CicBuild(new OpLogger(), fOutput, fOutput, fGroup, im);
    	build.getMetadata().addMetadataDirectory(fSource, false);  	
    	
    	CicBuild.Exportable off = new CicBuild.Exportable();
    	off.fId = fOffering;
    	// The tolerance range has 0.0.0 as both its inclusive lower bound and its inclusive upper
    	// bound.
    	off.fTolerance = new VersionRange(new Version (0,0,0), true, new Version (0,0,0), true);
    	off.fType = CicBuild.Exportable.OFFERING;
    	build.addExportable(off);
    	
    	build.addRepository(fUpdate, fUpdate);
    	build.addRepository(fImport, fImport);
     	    	
    	try {
    		build.execute(monitor);
    	} catch (CoreException e)
    	{
    		fStatus.add(e.getStatus());
    	}
	}
	
	public IStatus[] getStatus()
	{
		return fStatus.toStatusArray();
	}
	
	public String getStepLabel() {
		return Messages.BuildStep_stepLabel;
	}
	
	/**
	 * Only logStatus records anything; the error, exception and info callbacks discard what they
	 * receive, so the build's reports reach the caller only as IStatus objects.
	 */
	private class OpLogger implements IOpLogger
    {
		public void logError(String msg, Throwable t) {
		}
		public void logError(String err) {
		}
		public void logError(Throwable t) {
		}
		public void logException(CoreException ex) {
		}
		public void logInfo(String msg) {
		}
		public void logStatus(IStatus stat) {
			fStatus.add(stat);			
		}    	
    }
}
