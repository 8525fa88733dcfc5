/*
 * Models the fixes element; getFix returns its direct fix children, found by exact name, as a new
 * list.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IFixesElement;

import java.util.List;

public class FixesElement extends ActionElement implements
        IFixesElement
{

	public FixesElement()
	{
		super("fixes");
	}

	public List getFix()
	{
		return getChildren("fix");
	}

}
