/*
 * Pairs a feature's label with its IStatus, exposed through two read-only getters.
 */
package com.ibm.cic.agent.core.sharedUI;

import org.eclipse.core.runtime.IStatus;

public class FeatureStatus {
	private final IStatus status;
	private final String featureLabel;
	
	public FeatureStatus( String label, IStatus status){
		this.featureLabel = label;
		this.status=status;
	}
	
	public String getFeatureLabel() {
		return featureLabel;
	}
	
	public IStatus getStatus() { return status; }

}
