package com.ibm.cic.common.core.internal;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Base of the factories of extensions that may be bound to offerings or fixes.
 */
public abstract class BoundToOfferingOrFixFactory {

	/**
	 * The binding an extension element describes, or null when the subclass keeps its bindings
	 * itself.
	 */
	protected abstract Comparable createBindingEntry(IConfigurationElement element);
}
