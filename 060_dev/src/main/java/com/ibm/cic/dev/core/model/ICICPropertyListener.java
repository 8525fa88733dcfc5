package com.ibm.cic.dev.core.model;

/**
 * Told when a property of a project changes.
 */
public interface ICICPropertyListener {

	public void propertyChanged(ICICProject project, String property, String value);
}
