/*
 * Rule that fails when an artifact reference's version in the target is lower than in the source.
 * appliesTo accepts any entry whose source is an artifact reference, and check reads both
 * references' versions and returns OK unless the target version compares lower.
 */
package com.ibm.cic.dev.core.delta.model.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.delta.BaseCompatibilityRule;
import com.ibm.cic.dev.core.delta.ICompareConfiguration;
import com.ibm.cic.dev.core.delta.model.IDeltaEntry;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorArtifactReference;
import com.ibm.cic.dev.core.model.IAuthorItem;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Artifact comparator, just looks for lower version numbers
 */
public class ArtifactDeltaCheck extends BaseCompatibilityRule {

	public boolean appliesTo(IAuthorItem src, IAuthorItem target) {
		return (src instanceof IAuthorArtifactReference);
	}

	public IStatus check(ICompareConfiguration config, IDeltaEntry entry) {
		IAuthorArtifactReference srcRef = (IAuthorArtifactReference)entry.getSource();
		IAuthorArtifactReference targRef = (IAuthorArtifactReference)entry.getTarget();
		// Entries missing either side, or references without a version, are not judged and pass as
		// OK.
		if(srcRef != null && targRef != null) {
			Version sVer = srcRef.getVersion();
			Version tVer = targRef.getVersion();
			if(sVer != null && tVer != null) {
				// Only a strictly lower target fails: source 1.2.0 and target 1.1.9 give a
				// negative compareTo and an error, while an equal or higher target falls through
				// to OK.
				if(tVer.compareTo(sVer) < 0) {
					String msg = Messages.bind("The artifact {0} has a lower version in the target.  Source version: {1} Target Version: {2}.", new Object[] { srcRef.getId(), sVer.toString(), tVer.toString()});
					msg = buildDeltaMessage(IStatus.ERROR, msg, entry, true, -1);
					return CICDevCore.getDefault().createErrorStatus(msg, null);
				}
			}
		}
		return Status.OK_STATUS;
	}

}
