package com.ibm.cic.agent.core;

/**
 * Defines the contract for something 
 * that can provide values for variables 
 *
 */
public interface IVariableProvider {

	/**
	 * Do a variable substitution per the given params
	 * @param operation the currently running operation, maybe be null
	 * @param inspec
	 * @param defaultValue
	 * @return the replacement value
	 */
	public String substitute(SubstitutionOperation operation, String inspec, String defaultValue);
}
