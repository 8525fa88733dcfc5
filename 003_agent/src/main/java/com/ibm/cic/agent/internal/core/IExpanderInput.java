/*
 * Supplies an expansion with its profile, its agent jobs, each offering mapped to its selected
 * features, and the set of fixes to include.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

interface IExpanderInput {
	Profile getProfile();
	AgentJob[] getJobs();
	
	/**
	 * an offering to its selected features.
	 */
	Map<IOffering, Collection<IFeature>> getOfferings();
	Set<IFix> getFixes();
}
