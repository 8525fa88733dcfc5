package com.ibm.cic.common.core.repository;

/**
 * What makes two repository objects stand for the same repository; compare with equals. Get it
 * with getAdapter(IRepositoryIdentity.class).
 */
public interface IRepositoryIdentity {

	/**
	 * The location that identifies the repository.
	 */
	String getLocation();
}
