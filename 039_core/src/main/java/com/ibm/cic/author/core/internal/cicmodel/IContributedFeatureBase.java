/*
 * Declares one accessor that returns the offering that contributes a feature.
 */
package com.ibm.cic.author.core.internal.cicmodel;

import com.ibm.cic.common.core.model.IOffering;

public interface IContributedFeatureBase {
	IOffering getContributingOffering();
}
