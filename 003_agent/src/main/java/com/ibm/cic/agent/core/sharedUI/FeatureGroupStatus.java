/*
 * Pairs a feature group's display label with the status that describes it, so both travel
 * together.
 */
package com.ibm.cic.agent.core.sharedUI;

import org.eclipse.core.runtime.IStatus;

public class FeatureGroupStatus {
	private final IStatus status;
	private final String featureGroupLabel;
	
	public FeatureGroupStatus( String label, IStatus status){
		this.featureGroupLabel = label;
		this.status=status;
	}
	
	public IStatus getStatus() { return status; }
	
	public String getFeatureGroupLabel() {
		return featureGroupLabel;
	}

}
