package com.ibm.cic.dev.core.internal.createTarget;

import com.ibm.cic.dev.p2.generator.internal.servu.IdentityUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple class for creating CIC metadata xml based on a CIC template.
 */
public class GenTargetT extends IdentityUnit {

	private ArrayList fSEAndSels; 
	
	public GenTargetT(String id, String version) {
		this.fId = id;
		this.fVersion = version;
		this.fSEAndSels = new ArrayList();
	}

	public void addSelection(SEAndSelectors se) {
		this.fSEAndSels.add(se);
	}
	
	/**
	 * Read-only view that also reflects later addSelection calls, in insertion order.
	 */
	public List getSEs() {
		return Collections.unmodifiableList(this.fSEAndSels);
	}
}
