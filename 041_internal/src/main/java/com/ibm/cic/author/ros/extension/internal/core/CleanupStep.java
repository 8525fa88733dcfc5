/*
 * Empties the shared repository group and, unless sources are to be kept, deletes the working
 * directories used to produce the extension, with one unit of progress per deletion.
 */
package com.ibm.cic.author.ros.extension.internal.core;

import com.ibm.cic.author.ros.extension.internal.wizard.Messages;
import com.ibm.cic.author.ros.ui.internal.utils.FileUtility;
import com.ibm.cic.common.core.repository.RepositoryGroup;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Removes the update site and baseline directories. Can keep these locations for debugging
 *
 */
public class CleanupStep implements IRunnableWithProgress {

	private File fUpdate;
	private File fSource;
	private File fImpOff;
	private boolean fKeepSrc;
	private RepositoryGroup fGroup;

	public CleanupStep(File update, File source, File impOff, RepositoryGroup group, boolean keepSources) {
		fGroup = group;
		fUpdate = update;
		fSource = source;
		fImpOff = impOff;
		fKeepSrc = keepSources;
	}
	
	public void run(IProgressMonitor monitor) {
		monitor.beginTask(Messages.CleanupStep_task, 4);
		// Repositories are removed from the group even when the directories are kept.
		fGroup.removeAllRepositories();
		if (!fKeepSrc)
		{
			FileUtility.deleteDir(fUpdate);
			monitor.worked(1);
			FileUtility.deleteDir(fImpOff);
			monitor.worked(1);
			// The update directory's parent is deleted as a whole; in CreateExtensionJob that is
			// the references directory, which holds both directories removed above.
			FileUtility.deleteDir(fUpdate.getParentFile());
			monitor.worked(1);
			FileUtility.deleteDir(fSource);
			monitor.worked(1);
		}
		
		monitor.done();		
	}
	
	
}
