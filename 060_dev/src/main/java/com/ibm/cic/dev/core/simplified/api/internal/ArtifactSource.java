/*
 * Answers artifact queries by a linear scan of an in-memory list that subclasses fill, with no
 * index. The queries are synchronized on the instance, so changes made under the same lock cannot
 * interleave with a scan. The monitor arguments are ignored.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * An artifact source over a list of artifacts that subclasses fill.
 */
public class ArtifactSource implements IArtifactSource {

	/**
	 * Holds ISimpleArtifact elements; each query casts to that type on read.
	 */
	protected ArrayList fArtifacts = new ArrayList();

	public ArtifactSource() {
	}

	/**
	 * Returns a new array, so callers can use the result after the lock is released.
	 */
	public synchronized ISimpleArtifact[] getArtifacts(IProgressMonitor monitor) {
		return (ISimpleArtifact[]) fArtifacts.toArray(new ISimpleArtifact[fArtifacts.size()]);
	}

	public synchronized ISimpleArtifact[] getArtifacts(byte type, IProgressMonitor monitor) {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < fArtifacts.size(); i++) {
			ISimpleArtifact a = (ISimpleArtifact) fArtifacts.get(i);
			if (a.getType() == type)
				ret.add(a);
		}
		return (ISimpleArtifact[]) ret.toArray(new ISimpleArtifact[ret.size()]);
	}

	public synchronized ISimpleArtifact find(byte type, String id, Version ver) {
		for (int i = 0; i < fArtifacts.size(); i++) {
			ISimpleArtifact a = (ISimpleArtifact) fArtifacts.get(i);
			// Matches type, id and version exactly and returns the first match in list order. id
			// and ver must not be null because equals is called on them. An artifact with a null
			// version never matches.
			if (a.getType() == type && id.equals(a.getId()) && ver.equals(a.getVersion()))
				return a;
		}
		return null;
	}

	public synchronized ISimpleArtifact[] findAll(byte type, String id, VersionRange tol) {
		// The wildcard range is treated like null, so it also matches artifacts with no version,
		// which isIncluded alone would reject. With the range [1.0.0,2.0.0), version 1.5.0 matches
		// and 2.0.0 does not.
		if (tol != null && CoreNomenclature.WILDCARD_VERSION_RANGE.equals(tol))
			tol = null;
		ArrayList ret = new ArrayList();
		for (int i = 0; i < fArtifacts.size(); i++) {
			ISimpleArtifact a = (ISimpleArtifact) fArtifacts.get(i);
			if (a.getType() == type && id.equals(a.getId()) && (tol == null || (a.getVersion() != null && tol.isIncluded(a.getVersion()))))
				ret.add(a);
		}
		return (ISimpleArtifact[]) ret.toArray(new ISimpleArtifact[ret.size()]);
	}

	public synchronized ISimpleArtifact[] findAll(String id) {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < fArtifacts.size(); i++) {
			ISimpleArtifact a = (ISimpleArtifact) fArtifacts.get(i);
			// Matches on id alone, across all types and versions.
			if (id.equals(a.getId()))
				ret.add(a);
		}
		return (ISimpleArtifact[]) ret.toArray(new ISimpleArtifact[ret.size()]);
	}

	/** The list is the source; there is nothing to read again. */
	public void refresh(IProgressMonitor monitor) {
	}

	public synchronized boolean isEmpty() {
		return fArtifacts.isEmpty();
	}
}
