/*
 * Every call returns a new ResponseFile; the target argument is not consulted.
 */
package com.ibm.cic.dev.core.im;

public class ResponseFileFactory
{

	public static IResponseFile getResponseFile(IIMTarget target)
	{
		return new ResponseFile();
	}
}
