package com.ibm.cic.agent.core.internal.response;

import java.util.List;

/**
 * <p>
 * A representation of the model object '<em><b>Repositories</b></em>'.
 * </p>
 * 
 */
public interface IRepositoriesElement extends IActionElement,IPersistType {

	/**
	 * Repositories can also be added one at a time through addRepository.
	 */
	public static final String NAME = "repositories";

	List getRepository();
	
	void addRepository(IRepositoryElement repo);

}
