/*
 * Tree node for a feature group that holds child nodes and passes its parent node to the base
 * class.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.common.core.model.IFeatureGroup;

import java.util.ArrayList;
import java.util.List;

public class FeatureGroupNode extends FeatureBaseNode{
	private final IFeatureGroup featureGroup;
	private final List children = new ArrayList();
	
	public FeatureGroupNode( IFeatureGroup fg, FeatureGroupNode parent){
		super(parent);
		this.featureGroup = fg;
	}
	

	/**
	 * Uses contains, and so equals, to ignore a child already present; getChildren returns this
	 * same list.
	 */
	public void addChild( FeatureBaseNode child){
		if ( !children.contains(child))
			children.add(child);
	}
	
	public List getChildren(){
		return children;
	}

	public IFeatureGroup getFeatureGroup() {
		return featureGroup;
	}
}
