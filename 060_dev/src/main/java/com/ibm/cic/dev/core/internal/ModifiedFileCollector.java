/*
 * Visits a resource delta tree and sorts each resource into added, changed or removed lists by
 * delta kind. A delta whose flags include MARKERS is skipped even if its content also changed, and
 * other kinds are ignored. visit always returns true, so every child delta is visited. The getters
 * return array snapshots; reset empties the lists so the collector can be reused.
 */
package com.ibm.cic.dev.core.internal;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;

public class ModifiedFileCollector implements IResourceDeltaVisitor {
	private ArrayList fModified;
	private ArrayList fAdded;
	private ArrayList fDeleted;
	
	public ModifiedFileCollector() {
		fModified = new ArrayList();
		fDeleted = new ArrayList();
		fAdded = new ArrayList();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
	 */
	public boolean visit(IResourceDelta delta) {
		IResource res = delta.getResource();
		int kind = delta.getKind();
		int flags = delta.getFlags();
		if ((flags & IResourceDelta.MARKERS) == 0) {
			switch (kind) {
				case IResourceDelta.ADDED:
					fAdded.add(res);
					break;
				case IResourceDelta.CHANGED:
					fModified.add(res);
					break;
				case IResourceDelta.REMOVED:
					fDeleted.add(res);
					break;
			}
		}
		return true;
	}

	public IResource[] getModifiedResources() {
		IResource[] ret = new IResource[fModified.size()];
		return (IResource[])fModified.toArray(ret);
	}
	
	public IResource[] getDeletedResources() {
		IResource[] ret = new IResource[fDeleted.size()];
		return (IResource[])fDeleted.toArray(ret);
	}
	
	public IResource[] getAddedResources() {
		IResource[] ret = new IResource[fAdded.size()];
		return (IResource[])fAdded.toArray(ret);
	}
	
	public void reset() {
		fDeleted.clear();
		fModified.clear();
		fAdded.clear();
	}
}
