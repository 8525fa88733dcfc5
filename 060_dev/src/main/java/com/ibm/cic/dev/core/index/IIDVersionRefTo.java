package com.ibm.cic.dev.core.index;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * A reference to an id with a version or a tolerance, and the references of its children (for
 * example the selectors of an included shareable entity).
 */
public interface IIDVersionRefTo extends IIDReferenceTo {

	Version getVersion();

	VersionRange getTolerance();

	IIDReferenceTo[] getChildren();

	void addChildReference(IIDReferenceTo child);
}
