package com.ibm.ims.dbd;

/**
 * The ACCESS element of a DBD; for INDEX and PSINDEX databases it holds the index options.
 */
public class AccessType {
	private IndexType index;

	public AccessType(IndexType index) {
		this.index = index;
	}

	public IndexType getIndex() {
		return index;
	}
}
