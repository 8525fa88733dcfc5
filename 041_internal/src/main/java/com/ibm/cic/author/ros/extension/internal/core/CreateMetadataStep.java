package com.ibm.cic.author.ros.extension.internal.core;

import com.ibm.cic.author.eclipse.reader.IGeneratorInfo;
import com.ibm.cic.author.eclipse.reader.IMetadataGenerator;
import com.ibm.cic.author.eclipse.reader.IStatusListener;
import com.ibm.cic.author.eclipse.reader.MetadataGeneratorFactory;
import com.ibm.cic.author.ros.extension.internal.jobs.IStatusCollectingRunnable;
import com.ibm.cic.author.ros.extension.internal.utils.StatusSet;
import com.ibm.cic.author.ros.extension.internal.wizard.Messages;
import com.ibm.cic.common.core.repository.RepositoryGroup;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.update.core.ISite;

/**
 * Translates the update site provided by the user into a generated internal
 * metadata data model
 * 
 */
public class CreateMetadataStep implements IStatusCollectingRunnable {

	private File fDest;
	private ISite fSite;
	private RepositoryGroup fGroup;
	private StatusSet fStatus;
	
	public CreateMetadataStep(File destination, ISite updateSite, RepositoryGroup group)
	{
		fDest = destination;
		fSite = updateSite;
		fGroup = group;
		fStatus = new StatusSet(IStatus.WARNING);
	}

	/**
	 * Creates the generated repository from the update site reference.
	 * @param monitor a progress monitor
	 * @exception InvocationTargetException if the operation could not be executed successfully
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		try {
			// Three units: read, validate and write each get one sub-monitor.
			monitor.beginTask(Messages.CreateMetadataStep_task, 3);
			
			MetadataGeneratorFactory factory = new MetadataGeneratorFactory();
	
			IGeneratorInfo info = null;
			
			String url = fSite.getURL().toString();
			
			// A local "file:/…/site.xml" URL is turned into a directory path. For example,
			// "file:/tmp/s/site.xml" becomes "/tmp/s/", which is the form passed to the generator
			// here.
			if (url.startsWith("file:/") && url.endsWith("site.xml")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					url=url.substring("file:".length()); //$NON-NLS-1$
					url=url.substring(0,url.length() - "site.xml".length()); //$NON-NLS-1$
			}
			info = factory.createGeneratorInfo(url, fDest, fDest, null,	fGroup, null, null, false);
			IMetadataGenerator generator = factory.getGenerator(info);		
			
			// The listener copies generator statuses into fStatus so they can be reported through
			// getStatus. It is not removed if a step throws.
			StatusCollector listener = new StatusCollector();
			generator.addStatusListener(listener);		
				
			SubProgressMonitor readSub = new SubProgressMonitor(monitor, 1);
			generator.read(readSub);
			readSub.done();
			SubProgressMonitor validateSub = new SubProgressMonitor(monitor, 1);
			generator.validateMetaData(validateSub);
			validateSub.done();
			SubProgressMonitor writeSub = new SubProgressMonitor(monitor, 1);
			generator.writeMetaData(writeSub);
			writeSub.done();
			generator.removeStatusListener(listener);

		} catch (CoreException ce)
		{
			// Every failure is wrapped with the same message. Only the cause differs.
			throw new InvocationTargetException(ce, Messages.CreateMetadataStep_errFail);
		} catch (Exception e)
		{
			throw new InvocationTargetException(e,Messages.CreateMetadataStep_errFail);
		} finally {
				// This runs on both success and failure, so the task is always closed.
				monitor.done();
		}
	}
	
	public IStatus[] getStatus()
	{
		return fStatus.toStatusArray();
	}
	
	public String getStepLabel() {
		return Messages.CreateMetadataStep_stepLabel;
	}

	private class StatusCollector implements IStatusListener {
		public void logStatus(IStatus status) {
			fStatus.add(status);			
		}			
	}
}
