package com.ibm.cic.p2.model;

import org.eclipse.core.runtime.IAdaptable;

public interface IP2Reference extends IAdaptable {
	
	/**
	 * Returns the RepositoryReference's namespace. 
	 * @return The namespace. 
	 */
	public String getNamespace();
	
	/**
	 * Returns the RepositoryReference's name. 
	 * @return The name. 
	 */
	public String getName();

}
