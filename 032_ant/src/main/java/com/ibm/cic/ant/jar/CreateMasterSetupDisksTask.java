/*
 * Ant task that packages offerings, update offerings and fixes from source repositories onto
 * master setup disks. Setters and nested elements fill a shared
 * CreateMasterSetupDiskOperation.Parameter or the base task's id and repository collections.
 * doExecute copies the collected ids into that parameter, binds it to a new repository group,
 * opens the sources, then validates and logs the parameters before running the operation. The
 * repository group is reset when the run ends, whether it succeeds or throws.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.ant.build.Repository;
import com.ibm.cic.author.core.internal.msdrepo.CreateMasterSetupDiskOperation;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DirSet;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class CreateMasterSetupDisksTask extends BaseTask {
	
	@Override
	public void init() throws BuildException 
	{
		super.init();
	}
	
	/**
	 * Single holder for every setting passed to the operation; the setters write into it before
	 * doExecute reads it.
	 */
	private CreateMasterSetupDiskOperation.Parameter parameters = new CreateMasterSetupDiskOperation.Parameter();
	
	public void setFailOnError(boolean failonerror)
	{
		parameters.failOnError.set(failonerror);
	}
	
	public void setDestDir(File destDir)
	{
		parameters.setDestDir(destDir);
	}
	
	public void addDirRepository(DirSet dirRepositorySet)
	{
		addSrcRepository(dirRepositorySet);
	}
	
	public void addRepository(Repository repository)
	{
		super.addSrcRepository(repository);
	}
	
	public void addUrlRepository(UrlRepository urlRepository)
	{
		super.addSrcRepository(urlRepository);
	}	

	/**
	 * each offering to be included in the Master Setup delivery
	 */
	@Override
	public void addOffering(OfferingId offeringId)
	{
		super.addOffering(offeringId);
	}

	@Override
	public void addUpdateOffering(UpdateOfferingId opInstall)
	{
		super.addUpdateOffering(opInstall);
	}	
	
	@Override
	public void addFix(FixId opFix) {
		super.addFix(opFix);
	}	

	@Override
	public void setReadTimeout(Integer readTimeout) {
		super.setReadTimeout(readTimeout);
	}

	@Override
	public void setConnectTimeout(Integer connectTimeout) {
		super.setConnectTimeout(connectTimeout);
	}	
	
	@Override
	public void setSSLNonsecureMode(Boolean sslNonsecureMode) {
		super.setSSLNonsecureMode(sslNonsecureMode);
	}
		
	@Override
	protected void doExecute() throws BuildException
	{
		// When any one of the three id collections is set, all three branches below run, so each
		// list is collected and stored; when none is set, the parameter keeps whatever ids it
		// already had.
		boolean anySpecified = offerings != null || updateOfferings != null || fixes != null;

		if (anySpecified || offerings != null) {
			List list = collectOfferingsOpIds();
			parameters.setOfferingIds(list);
		}
		if (anySpecified || updateOfferings != null) {
			List list = collectOpUpdatesIds();
			parameters.setUpdateOfferingIds(list);
		}
		if (anySpecified || fixes != null) {
			List list = collectOpFixIds();
			parameters.setFixIds(list);
		}
		
		createRepositoryGroup("CreateMasterSetupDisksTask"); //$NON-NLS-1$
		parameters.setService(getRepositoryGroup());
		setDownloadPreferences();
		try {
			openSourceRepositories();
			
			IStatus status = parameters.logParamsUsageAndValidate(verbose, log, getAntMonitor());
			checkForProgressIsCanceled(); 
			logTimeouts();
			log.statusNotOK(status);
			// A validation error or cancel stops the build only when failOnError is true;
			// otherwise the operation still runs.
			if (status.matches(IStatus.ERROR | IStatus.CANCEL) && parameters.failOnError.val())
			{
				throw new BuildException(new CoreException(status));
			}
			CreateMasterSetupDiskOperation op = new CreateMasterSetupDiskOperation(parameters);
			boolean failonerror = parameters.failOnError.val();
			try {
				op.execute(getAntMonitor(), failonerror);
			}
			catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				// A CoreException cause carries a status, which is logged in full; any other cause
				// is logged as error text, and the build fails only if failOnError is set.
				if (cause instanceof CoreException)
				{
					CoreException ce = (CoreException)cause;
					log.status(ce.getStatus());
				}
				else
				{
					log(e.toString(),Project.MSG_ERR);
				}
				if (failonerror) 
				{
					throw new BuildException(e);
				}
			}
		} finally {
			// Runs on every exit from the try, including the BuildException thrown after
			// validation.
			resetRepositoryGroup();
		}
	}
}
