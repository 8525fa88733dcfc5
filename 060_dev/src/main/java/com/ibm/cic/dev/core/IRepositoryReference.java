package com.ibm.cic.dev.core;

import com.ibm.cic.common.core.repository.IRepository;

/**
 * Only used to describe repository locations, must be opened to use
 */
public interface IRepositoryReference {

	/**
	 * These are the values getType returns. Compare against these constants.
	 */
	byte TYPE_LOCAL = 1;
	byte TYPE_HTTP = 2;
	
	String getLocation();
	byte getType();
	IRepository open();
}
