package com.ibm.cic.p2.model;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A p2 provided capability; adapts to the p2 capability it wraps.
 */
public interface IP2Provide extends IAdaptable {

	public String getName();
}
