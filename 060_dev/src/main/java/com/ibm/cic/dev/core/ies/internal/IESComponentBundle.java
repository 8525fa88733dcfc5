/*
 * Bundle-type component part; it adds no members of its own.
 */
package com.ibm.cic.dev.core.ies.internal;

public class IESComponentBundle extends IESComponentPart
{
	public IESComponentBundle(String id, String ver)
	{
		super(id, ver);
	}
}
