/*
 * Checks a p2 metadata source against itself and an artifact source. Each mandatory requirement of
 * every unit must be met by some unit in the metadata, and each artifact key must have at least
 * one descriptor in the artifact source. Problems are collected rather than thrown, with unmet
 * requirements as warnings and missing artifacts as errors.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Require;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class IESValidator {

	
	private IP2ArtifactSource fArtifacts;
	private IP2MetadataSource fMetadata;
	private MultiStatus fStatus;

	public IESValidator(IP2MetadataSource p2Repo, IP2ArtifactSource p2Artifacts) {
		fArtifacts = p2Artifacts;
		fMetadata = p2Repo;
	}

	/**
	 * Starts a new MultiStatus on each call, so no results carry over between calls. The status is
	 * a field shared with the helper methods, so concurrent calls on one validator would mix their
	 * results.
	 */
	public IStatus validate() {
		fStatus = OpUtils.newMultiStatus();
		IP2InstallUnit[] units = fMetadata.getAllUnits();
		for(int i = 0; i < units.length; i++) {
			validateIU(units[i]);
		}
		
		return fStatus;
	}

	private void validateIU(IP2InstallUnit unit) {
		IP2Require[] reqs = unit.getRequires();
		for(int i = 0; i < reqs.length; i++) {
			if(reqs[i].isOptional()) {
				//already optional, who cares?
				continue;
			}
			// Requirements that EclipseFoundationMesses marks as ignorable are skipped just like
			// optional ones and never produce a warning.
			if(EclipseFoundationMesses.isIgnorableRequirement(reqs[i])) {
				//These are sometimes special requirements that 
				//cannot be statically validated
				continue;
			}
			// A requirement counts as met when findRequired returns at least one unit; null and an
			// empty array are both treated as unmet.
			IP2InstallUnit[] satisfied = fMetadata.findRequired(reqs[i]);
			if(satisfied == null || satisfied.length == 0) {
				IStatus warn = CICDevCore.getDefault().createWarningStatus(Messages.bind("The requirement {0} {1}:{2} in unit {3}:{4} is not satisfied.",
						new Object[]{reqs[i].getNamespace(), reqs[i].getName(), reqs[i].getRange().toString(), unit.getId(), unit.getVersionStr()}), null);
				fStatus.add(warn);
			}
		}
		// Artifacts are checked for every unit, including units whose requirements were not met.
		checkArtifacts(unit);
	}

	private void checkArtifacts(IP2InstallUnit unit) {
		IP2ArtifactKey[] keys = unit.getArtifacts();
		for(int i = 0; i < keys.length; i++) {
			IP2ArtifactDescriptor[] descs = fArtifacts.getDescriptors(keys[i]);
			if(descs == null || descs.length == 0) {
				IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind("The artifact {0}:{1} in unit {2}:{3} is missing.",
						new Object[]{keys[i].getId(), keys[i].getVersionStr(), unit.getId(), unit.getVersionStr()}), null);
				fStatus.add(err);
			}
		}
	}

	
	
}
