package com.ibm.cic.dev.core.im;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * A response file for an IM target.
 */
public interface IResponseFile
{

	/**
	 * Add a repository to the response file.
	 * 
	 * @param repoLocation
	 */
	public void addRepository(String repoLocation);

	/**
	 * 
	 * @param output
	 *            the output file
	 * @throws CoreException
	 *             thrown if there was problem generating the response file.
	 */
	public void write(File output) throws CoreException;

	/**
	 * 
	 * @param clean
	 */
	public void setClean(boolean clean);

	/**
	 * 
	 * @param temp
	 */
	public void setTemp(boolean temp);

}
