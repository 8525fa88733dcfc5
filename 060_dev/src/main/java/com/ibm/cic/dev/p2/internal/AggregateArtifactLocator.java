/*
 * Combines several artifact sources into one locator. Descriptor lookups merge the results of
 * every source in array order and skip pack200 descriptors unless pack200 was allowed. Downloads
 * go to the first source that holds the descriptor. Sources appended with addSource are seen by
 * later lookups.
 */
package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.p2.model.IP2ArtifactKey;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class AggregateArtifactLocator implements IP2ArtifactLocator {

	private IP2ArtifactSource[] fArtifacts;
	private boolean fPack200;
	
	public AggregateArtifactLocator(IP2ArtifactSource[] src, boolean allowPack200) {
		fArtifacts = src;
		fPack200 = allowPack200;
	}

	@Override
	public IP2ArtifactDescriptor[] getDescriptors(IP2ArtifactKey key) {
		ArrayList ret = new ArrayList(2);
		if (fArtifacts != null) {
			for (int i = 0; i < fArtifacts.length; i++) {
				IP2ArtifactDescriptor [] desc = fArtifacts[i].getDescriptors(key);
				for (int j = 0; j < desc.length; j++) {
					// The pack200 filter runs on each source's descriptors before duplicates are
					// checked, so a rejected descriptor never reaches the result.
					if (!fPack200 && desc[j].isPack200()) {
						continue;
					}
					// Duplicates are found through equals, so a descriptor offered by several
					// sources appears once, at the position of the first source that had it.
					if (!ret.contains(desc[j])) {
						ret.add(desc[j]);
					}
				}
			}
		}
		return (IP2ArtifactDescriptor[]) ret.toArray(new IP2ArtifactDescriptor[ret.size()]);
	}

	@Override
	public boolean contains(IP2ArtifactKey key) {
		if (fArtifacts == null) {
			return false;
		}
		for (int i = 0; i < fArtifacts.length; i++) {
			if (fArtifacts[i].contains(key)) {
				return true;
			}
		}
		return false;
	}

	public void addSource(IP2ArtifactSource source) {
		// A null or empty array becomes a one-element array. Otherwise a new, longer array
		// replaces the field, and the array passed to the constructor is left as it was.
		if (fArtifacts == null || fArtifacts.length == 0) {
			fArtifacts = new IP2ArtifactSource[] { source };
		} else {
			IP2ArtifactSource[] newSources = new IP2ArtifactSource[fArtifacts.length + 1];
			System.arraycopy(fArtifacts, 0, newSources, 0, fArtifacts.length);
			newSources[newSources.length - 1] = source;
			fArtifacts = newSources;
		}
	}

	@Override
	public IStatus getArtifact(IP2ArtifactDescriptor desc, File to, IProgressMonitor monitor) {
		if (fArtifacts != null) {
			for (int i = 0; i < fArtifacts.length; i++) {
				// The first source that contains the descriptor is the only one asked, even if its
				// download returns an error status.
				if (fArtifacts[i].contains(desc)) {
					return fArtifacts[i].getArtifact(desc, to, monitor);
				}
			}
		}
		// Reached when there are no sources or none holds the descriptor. The error message
		// includes the descriptor's text.
		return CICDevCore.getDefault().createErrorStatus(com.ibm.cic.dev.core.internal.Messages.bind(Messages.AggregateArtifactLocator_artifactNotContainedInAggregateLocator,desc.toString()), null);
	}
}
