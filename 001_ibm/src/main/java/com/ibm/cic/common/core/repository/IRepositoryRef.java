package com.ibm.cic.common.core.repository;

/**
 * A repository that stands for another one and forwards its calls to it.
 */
public interface IRepositoryRef extends IRepository {

	/**
	 * Returns the repository this reference stands for.
	 */
	IRepository getRepository();

	/**
	 * Makes this reference stand for the given repository.
	 */
	void setReferencedRepository(IRepository repository);
}
