/*
 * Adds a version, a tolerance and child references to IDRefTo; code in this package sets the
 * version and tolerance fields directly.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.dev.core.index.IIDReferenceTo;
import com.ibm.cic.dev.core.index.IIDVersionRefTo;

import java.util.ArrayList;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * A reference to an id with a version or tolerance, filled from within this package.
 */
public class IDVersionRefTo extends IDRefTo implements IIDVersionRefTo {
	Version fVersion;
	VersionRange fTolerance;
	private ArrayList fChildren;

	public Version getVersion() {
		return fVersion;
	}

	public VersionRange getTolerance() {
		return fTolerance;
	}

	/**
	 * The list is created on the first add.
	 */
	public void addChildReference(IIDReferenceTo child) {
		if (fChildren == null)
			fChildren = new ArrayList();
		fChildren.add(child);
	}

	/**
	 * An empty array when nothing was added, otherwise a new array in the order added.
	 */
	public IIDReferenceTo[] getChildren() {
		if (fChildren == null)
			return new IIDReferenceTo[0];
		return (IIDReferenceTo[]) fChildren.toArray(new IIDReferenceTo[fChildren.size()]);
	}
}
