package com.ibm.cic.author.core.internal.cicmodel;

import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpressionContainer;
import com.ibm.cic.common.core.model.internal.Feature;

/**
 * A feature of a merged offering: a copy of a contributing offering's feature (its id, kind, information and
 * selector), which knows the offering it came from.
 */
public class ContributedFeature extends Feature implements IContributedFeatureBase {

	private final IOffering contributingOffering;

	public ContributedFeature(IFeature feature, IOffering contributingOffering) {
		super(feature.getIdentity());
		this.contributingOffering = contributingOffering;
		setKind(feature.getKind());
		if (FeatureKind.DYNAMICALLY_SELECTED.equals(feature.getKind()) && feature instanceof ISelectionExpressionContainer) {
			setExpression(((ISelectionExpressionContainer) feature).getExpression());
		}
		setInformation(feature.getInformation());
		setSelector(feature.getSelector());
		setSelectorIdentity(feature.getSelectorIdentity());
	}

	public IOffering getContributingOffering() {
		return contributingOffering;
	}
}
