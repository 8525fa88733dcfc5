package com.ibm.ims.dli;

/**
 * The paths a batch retrieve returned, read one after the other.
 */
public interface PathSet {
	public boolean hasNext();

	public Object next();

	public void next(PathImpl path);
}
