/*
 * Models the features element; getFeature returns its direct feature children as a new list in
 * insertion order.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IFeaturesElement;

import java.util.List;

public class FeaturesElement extends ActionElement
        implements IFeaturesElement
{

	public FeaturesElement()
	{
		super("features");
	}

	public List getFeature()
	{
		return getChildren("feature");
	}
}
