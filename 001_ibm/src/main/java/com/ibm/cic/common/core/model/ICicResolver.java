package com.ibm.cic.common.core.model;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * The contents parsed together (from a directory or a jar), with the offering or fix among them
 * resolved against the shareable entities found with it.
 */
public interface ICicResolver {

	/**
	 * @return the offering or fix of the parsed set, else its first content; null when empty
	 */
	IContent getContent();

	/**
	 * @return all parsed contents, in the order they were read
	 */
	List getContents();

	/**
	 * Links each offering or fix to its assembly and the assembly's included entities.
	 */
	IStatus resolve();
}
