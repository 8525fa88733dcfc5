package com.ibm.cic.common.ui.internal.model;

/**
 * Comparisons that the model objects' own equals does not give: features and groups compare
 * equal by their identity alone, so two distinct features of one id would be taken for one.
 */
public class Workarounds {

	private Workarounds() {
	}

	/** @return whether a and b are the same model object */
	public static boolean objectsEqual(Object a, Object b) {
		return a == b;
	}
}
