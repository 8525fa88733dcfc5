/*
 * Declares an ordered collection of repositories that can be searched by info, added to at the end
 * or at a priority-based place, emptied, listed and reordered one step at a time.
 */
package com.ibm.cic.common.core.repository;

import java.util.Collection;
import java.util.List;

/**
 * An ordered collection of repositories.
 */
public interface IRepositoryCollection extends Collection {

	IRepository findRepository(IRepositoryInfo repInfo);

	void addRepository(IRepository newRepository, boolean findPriorityBasedLocation);

	boolean removeRepository(IRepository repository);

	void removeAllRepositories();

	List getAssignedRepositories();

	void moveUp(IRepository repository);

	void moveDown(IRepository repository);
}
