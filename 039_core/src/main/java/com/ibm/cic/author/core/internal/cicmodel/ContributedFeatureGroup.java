package com.ibm.cic.author.core.internal.cicmodel;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.internal.FeatureGroup;

/**
 * A feature group of a merged offering that came from (or holds features of) a contributing offering.
 */
public class ContributedFeatureGroup extends FeatureGroup implements IContributedFeatureBase {

	private final IOffering contributingOffering;

	public ContributedFeatureGroup(IOffering contributingOffering) {
		this.contributingOffering = contributingOffering;
	}

	public IOffering getContributingOffering() {
		return contributingOffering;
	}
}
