package com.ibm.cic.common.core.repository;

/**
 * Interface for the Models to get the following information: 
 * 1. A repository object in which they reside 
 * 2. Location of the model within the Repository with as a relative path.
 * 
 */
public interface ICicModelProxy {
	
	
	/**
	 * This function returns the object's relative location
	 * 
	 * @return The object's relative location, and null if the object does
	 *         not have a repository.
	 */	 

	public ICicLocation getLocation();	 
	
	/**
	 * This function returns the object's repository
	 * 
	 * @return The object's repository, and null if the object is not in a repository
	 */	
	public IRepository getRepository();
	
		
}
