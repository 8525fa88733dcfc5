/*
 * Exposes an array of installed fixes as a proxy named fixes whose children are FixProxy wrappers,
 * one for each array entry, in array order.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.common.core.model.IFix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FixesProxy extends ElementProxy implements IElementProxy
{
	final private IFix[] installedFixes;

	private List children;

	public FixesProxy(IFix[] installedFixes) {
		this.installedFixes = installedFixes;
	}

	public List getChildElements()
	{
		// The wrappers are built once and cached, so every call returns a read-only view of the
		// same instances. Entries replaced in the array afterwards are not seen.
		if (children == null)
		{
			children = new ArrayList();
			for (IFix installedFix : installedFixes)
			{
				children.add(new FixProxy(installedFix));
			}
		}
		return Collections.unmodifiableList(children);
	}

	public String getConfigName()
	{
		return "fixes";
	}

	public boolean hasChild()
	{
		// Reports true even when the array is empty.
		return true;
	}
}
