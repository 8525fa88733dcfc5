package com.ibm.cic.common.core.repository;

/**
 * A repository that answers the queries for a target repository from a cache repository.
 */
public interface IRepositoryCacheHandler extends IRepositoryRef {

	/**
	 * Wires the target and its cache together; false means the pair cannot be used, and the target
	 * is then used without a cache.
	 */
	boolean setUpRepositories(IRepository target, IRepository cache);

	/**
	 * Tells whether the target repository, not the cache, is writable.
	 */
	boolean isTargetWritable();
}
