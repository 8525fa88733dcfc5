/*
 * Collects every installable unit a p2 slice holds, wrapping each once in the constructor, and
 * derives the artifact keys from those wrappers on demand. The unit array is fixed after
 * construction, and artifact keys are recomputed on each call rather than stored.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2ClosureSet;
import com.ibm.cic.p2.model.IP2InstallUnit;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.query.QueryUtil;

/**
 * The units of a p2 slice, and the artifacts they name (each once).
 */
public class P2ClosureSet implements IP2ClosureSet {

	private final IP2InstallUnit[] fUnits;

	public P2ClosureSet(IQueryable<IInstallableUnit> slice) {
		List<IP2InstallUnit> units = new ArrayList<IP2InstallUnit>();
		for (IInstallableUnit iu : slice.query(QueryUtil.createIUAnyQuery(), null)) {
			units.add(P2IU.create(iu));
		}
		fUnits = units.toArray(new IP2InstallUnit[units.size()]);
	}

	public IP2InstallUnit[] getUnits() {
		// Returns a copy, so a caller that changes the returned array leaves this set's units
		// untouched.
		return fUnits.clone();
	}

	public IP2ArtifactKey[] getArtifacts() {
		// The linked set drops repeated keys and keeps first-seen order: unit A naming k1 and k2
		// and unit B naming k2 and k3 give k1, k2, k3.
		Set<IP2ArtifactKey> keys = new LinkedHashSet<IP2ArtifactKey>();
		for (IP2InstallUnit unit : fUnits) {
			for (IP2ArtifactKey key : unit.getArtifacts())
				keys.add(key);
		}
		return keys.toArray(new IP2ArtifactKey[keys.size()]);
	}
}
