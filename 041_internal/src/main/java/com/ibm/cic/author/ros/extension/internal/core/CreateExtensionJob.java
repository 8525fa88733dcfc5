/*
 * Prepares a fresh build directory tree under the model's output directory and queues five steps
 * that turn a chosen base offering and an update site into an extension: import the base offering,
 * generate metadata from the update site, write the offering and assembly sources, build, and
 * clean up. The steps share the model's working RepositoryGroup. They also pass work through the
 * directories created here; for example, the metadata step writes into updateFeatures, which the
 * source and build steps then read.
 */
package com.ibm.cic.author.ros.extension.internal.core;

import com.ibm.cic.author.ros.extension.internal.jobs.AggregateRunnableWithProgress;
import com.ibm.cic.author.ros.extension.internal.jobs.UserStatusFeedbackHandler;
import com.ibm.cic.author.ros.extension.internal.wizard.ExtensionWizardModel;
import com.ibm.cic.author.ros.extension.internal.wizard.Messages;
import com.ibm.cic.common.core.repository.RepositoryGroup;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.update.core.ISiteFeatureReference;

/**
 * Executes the various tasks required to create the extension
 */
public class CreateExtensionJob extends AggregateRunnableWithProgress {

	/**
	 * Stays empty until the constructor creates the output directory; getOutputFolder returns that
	 * directory's absolute path.
	 */
	private String outputDir = "";
	
	public CreateExtensionJob(ExtensionWizardModel model, Shell shell) {
		super(Messages.CreateExtensionJob_name,new UserStatusFeedbackHandler(shell));
		String root = model.getOutputDir();
		File rootFile = new File(root);
		if (!rootFile.exists())
		{
			rootFile.mkdirs();
		}
		File buildRoot = new File(rootFile, model.getOfferingId());
		
		// An existing folder is never reused. The offering id gets a numeric suffix with no
		// separator, counting up from 1 until a free name is found; for id "ext" with "ext" and
		// "ext1" present, the build root becomes "ext2".
		if (buildRoot.exists())
		{
			int idx = 1;
			while (true)
			{
				buildRoot = new File(rootFile, (model.getOfferingId() + idx));
				if (!buildRoot.exists())
				{
					buildRoot.mkdir();
					break;
				}
				idx++;
			}
		} else
		{
			buildRoot.mkdirs();
		}
		
		// Referenced repositories are placed under the references directory.
		File srcRepoRoot = new File(buildRoot, "references"); //$NON-NLS-1$
		srcRepoRoot.mkdirs();
		File impRoot = new File(srcRepoRoot, "baseOffering"); //$NON-NLS-1$
		impRoot.mkdirs();
		File updateRoot = new File(srcRepoRoot, "updateFeatures"); //$NON-NLS-1$
		updateRoot.mkdirs();
		// Source files are generated in the source directory
		File srcRoot = new File(buildRoot, "sources"); //$NON-NLS-1$
		srcRoot.mkdirs();
		// Output of the build is in the output directory
		File outputRoot = new File(buildRoot, "output"); //$NON-NLS-1$
		outputRoot.mkdirs();
		model.setRepositoryOutputDir(outputRoot);
		outputDir = outputRoot.getAbsolutePath();
		RepositoryGroup group = model.getWorkingGroup();
		// Create required steps
		ImportOfferingStep importStep = new ImportOfferingStep(impRoot, group, model.getBaseRepository(), model.getSelectedBase());
		addRunnable(importStep);

		CreateMetadataStep createMeta = new CreateMetadataStep(updateRoot, model.getUpdateSite(), group);
		addRunnable(createMeta);
		
		// The description is computed while the job is being assembled, before any queued step
		// runs, directly from the update site's feature references.
		model.setFeatureDescription(getFeatureDescription(model, new NullProgressMonitor()));

		CreateSourceFileStep sourceStep = new CreateSourceFileStep(srcRoot, updateRoot, model);
		addRunnable(sourceStep);
	
		BuildStep build = new BuildStep(model.getOfferingId(), srcRoot, outputRoot, updateRoot, impRoot, group);
		addRunnable(build);
	
		// keepSources is false, so the references and sources trees are deleted after the build
		// while output stays in place.
		CleanupStep cleaner = new CleanupStep(updateRoot, srcRoot, impRoot, group, false);
		addRunnable(cleaner);
	}
	
	/**
	 * Appends each feature's versioned identifier, one per line, to the fixed description prefix.
	 * Any exception, including one from reading the site, yields an empty description instead of
	 * failing job creation.
	 */
	private String getFeatureDescription(ExtensionWizardModel model, IProgressMonitor monitor)
	{
		try {
			ISiteFeatureReference[] featureRefs = model.getUpdateSite().getRawFeatureReferences(); 
			StringBuffer desc = new StringBuffer(Messages.CreateExtensionJob_desc);
			
			for (int i=0; i<featureRefs.length; i++)
			{
				desc.append(featureRefs[i].getVersionedIdentifier().toString());
				desc.append('\n');
			}
			return desc.toString();
		} catch (Exception e)
		{
			return ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Picks the summary message from the highest severity collected in the inherited fStatus.
	 * ERROR gives the failure message and CANCEL the cancel message; anything lower, including
	 * WARNING, gives the success message, and toMultiStatus wraps the collected statuses under it.
	 */
	public IStatus getResultStatus()
	{
		int sev = fStatus.getMaxSeverity();
		if (sev == IStatus.ERROR)
		{
			return fStatus.toMultiStatus(Messages.CreateExtensionJob_resultFail);
		} else if (sev == IStatus.CANCEL)
		{
			return fStatus.toMultiStatus(Messages.CreateExtensionJob_resultCancel);
		} else 
		{
			return fStatus.toMultiStatus(Messages.CreateExtensionJob_resultSuccess);
		}		
	}

	public String getOutputFolder() {
		return outputDir;
	}
}
