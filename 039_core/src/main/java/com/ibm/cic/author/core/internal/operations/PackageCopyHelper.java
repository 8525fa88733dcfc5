/*
 * Acts as the content copy helper's callback for copying one offering or fix. It prepares an
 * artifact copy against the target artifacts repository and runs the metadata copy with this
 * object as the callback. The artifact copy is always closed afterwards. Artifact assignment first
 * collects the installable units of the content, logging validation problems instead of failing,
 * then hands them to the artifact copy.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class PackageCopyHelper extends CopyContentHelper.ICopyContentCallback {

	public IStatus copyOfferingOrFix(IRepositoryGroup repoGroup, IRepository metadataRepository, IRepository artifactsRepository, IOfferingOrFix oof, IProgressMonitor monitor) {
		ArtifactCopy copyArtifacts = new ArtifactCopy();
		copyArtifacts.prepare(repoGroup, artifactsRepository);
		// The content copy receives the first slice of the 10/90 split monitor.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, new int[] { 10, 90 });
		try {
			CopyContentHelper copyContent = new CopyContentHelper(metadataRepository);
			IStatus status = copyContent.copyContent(this, copyArtifacts, oof, spm.next(), null);
			return status;
		} finally {
			// Closing in finally releases the artifact copy even when copyContent throws.
			copyArtifacts.close();
			spm.done();
		}
	}

	public int[] getCollectAndCopyProgressWeights() {
		return new int[] { 10, 90 };
	}

	public void assignArtifacts(ArtifactCopy artifactsToCopy, IContent content, IProgressMonitor monitor, ArtifactCopy.ICopyProgressCallBack copyProgressCallback) {
		// Half of the progress goes to collecting IUs and half to assigning their artifacts.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, new int[] { 50, 50 });
		String msg = Messages.copyOfferingOperation_validation_issues;
		CicMultiStatus msCollectValidation = Statuses.ST.createMultiStatus(msg, new Object[0]);
		Collection ius = ContentIuCollector.collectIUs(msCollectValidation, content, ContentIuCollector.getOfferingNLProperties(content), spm.next());
		// Validation issues are only logged, and the collected IUs are still assigned.
		if (!msCollectValidation.isOK()) {
			CicAuthorCorePlugin.getDefault().getLog().log(msCollectValidation);
		}
		artifactsToCopy.assignInstallableUnitArtifacts(ius, spm.next(), copyProgressCallback);
	}

}
