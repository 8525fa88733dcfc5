/*
 * Bundles the validation result for one offering or fix: its own multi-status plus the statuses
 * recorded for its features and feature groups. Two queries derive results from these lists on
 * their first call and cache them: whether any feature or group failed with error or cancel, and a
 * merged summary of every non-OK status. The cached values are never recomputed, so the lists must
 * be complete before either query runs.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class OfferingFeatureStatus {	
	private final IOfferingOrFix offeringOrFix;
	//Status for the offering, multistatus to seperate error/warning and OK
	private final CicMultiStatus offeringOrFixStatus;
	private final List<FeatureStatus> featureStatusList;
	private final List<FeatureGroupStatus> featureGroupStatusList;
	/**
	 * Null means not yet computed; TRUE or FALSE is the cached answer from
	 * offeringContainErrorFeatureOrGroup.
	 */
	private Boolean featureOrGroupHasError = null;
	/**
	 * Built once by getOfferingValidationSummaryStatus and then returned unchanged.
	 */
	private CicMultiStatus offeringValidationSummaryStatus = null;

	public OfferingFeatureStatus(IOfferingOrFix offeringOrFix,
			CicMultiStatus status, List<FeatureStatus> featureStatusList,
			List<FeatureGroupStatus> featureGroupStatusList) {
		this.offeringOrFix = offeringOrFix;
		this.offeringOrFixStatus = status;
		this.featureStatusList = featureStatusList;
		this.featureGroupStatusList = featureGroupStatusList;
	}

	public List<FeatureStatus> getFeatureStatusList() {
		return featureStatusList;
	}

	public List<FeatureGroupStatus> getFeatureGroupStatusList() {
		return featureGroupStatusList;
	}

	public IOfferingOrFix getOfferingOrFix() {
		return offeringOrFix;
	}
	
	public CicMultiStatus getOfferingOrFixStatus() {
		return offeringOrFixStatus;
	}
	
	public boolean offeringContainErrorFeatureOrGroup() {
		if (featureOrGroupHasError != null) {
			return featureOrGroupHasError.booleanValue();
		}
		
		// Children
		for (int i = 0; i < featureStatusList.size(); i++) {
			FeatureStatus featureStatus = featureStatusList
					.get(i);
			IStatus status = featureStatus.getStatus();
			if (status != null && StatusUtil.isErrorOrCancel(status)) {
				featureOrGroupHasError = Boolean.TRUE;
				return true;
			}
		}
		
		for (int i = 0; i < featureGroupStatusList.size(); i++) {
			FeatureGroupStatus groupStatus = featureGroupStatusList
					.get(i);
			IStatus status = groupStatus.getStatus();
			if (status != null && StatusUtil.isErrorOrCancel(status)) {
				featureOrGroupHasError = Boolean.TRUE;
				return true;
			}
		}
		
		featureOrGroupHasError = Boolean.FALSE;
		return false;
	}

	public CicMultiStatus getOfferingValidationSummaryStatus() {
		if (offeringValidationSummaryStatus == null) {
			offeringValidationSummaryStatus = Statuses.ST.createMultiStatus();
			// The offering's own status goes in first, then each non-OK feature status, then each
			// non-OK group status, so the summary keeps that order.
			offeringValidationSummaryStatus.add(offeringOrFixStatus);
			
			for (FeatureStatus featureStatus : featureStatusList) {
				IStatus status = featureStatus.getStatus();
				if (status != null && !status.isOK()) {
					offeringValidationSummaryStatus.add(status);
				}
			}
			
			for (FeatureGroupStatus groupStatus : featureGroupStatusList) {
				IStatus status = groupStatus.getStatus();
				if (status != null && !status.isOK()) {
					offeringValidationSummaryStatus.add(status);
				}
			}
		}

		return offeringValidationSummaryStatus;
	}
}
