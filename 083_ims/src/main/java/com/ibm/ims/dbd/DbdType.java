package com.ibm.ims.dbd;

/**
 * The DBD element of a database description.
 */
public class DbdType {
	private AccessType access;

	public DbdType(AccessType access) {
		this.access = access;
	}

	public AccessType getAccess() {
		return access;
	}
}
