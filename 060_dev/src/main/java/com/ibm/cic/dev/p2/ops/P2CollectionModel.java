package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;

import java.util.ArrayList;

/**
 * 
 * Data structure used by the generators.
 * <p>
 * <i>This interface is not intended to be implemented by clients.</i>
 */
public class P2CollectionModel {

	private ArrayList fArtifacts = new ArrayList();

	private ArrayList fUnits = new ArrayList();

	public P2CollectionModel() {
	}

	/**
	 * Add the IU if we don't have it
	 * 
	 * @return true if it was added, false otherwise
	 */
	public boolean addUnit(IP2InstallUnit unit) {
		// List lookup keeps insertion order but costs time linear in the number of units.
		if (!fUnits.contains(unit)) {
			fUnits.add(unit);
			return true;
		}
		return false;
	}

	public void addArtifact(IP2ArtifactKey key) {
		// Duplicate keys are ignored, as decided by the key's equals.
		if (!fArtifacts.contains(key)) {
			fArtifacts.add(key);
		}
	}

	public IP2ArtifactKey[] getArtifacts() {
		IP2ArtifactKey[] ret = new IP2ArtifactKey[fArtifacts.size()];
		ret = (IP2ArtifactKey[]) fArtifacts.toArray(ret);
		return ret;
	}

	public IP2InstallUnit[] getUnits() {
		IP2InstallUnit[] ret = new IP2InstallUnit[fUnits.size()];
		ret = (IP2InstallUnit[]) fUnits.toArray(ret);
		return ret;
	}

}
