/*
 * Top of a diff tree, with no source or target; only its children are used.
 */
package com.ibm.cic.agent.core.internal.response.impl;

public class DiffRoot extends Diff {

	public DiffRoot() {
		super(null, null);
	}
}
