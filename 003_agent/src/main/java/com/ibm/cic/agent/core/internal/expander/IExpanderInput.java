package com.ibm.cic.agent.core.internal.expander;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The as-yet-unexpanded information needed as input by the install context mapper.
 */
interface IExpanderInput {

	/**
	 * @return The profile to install into
	 */
	Profile getProfile();

	/**
	 * @return The agent jobs to install
	 */
	AgentJob[] getJobs();

	/**
	 * @return The offerings that are being installed, with their features
	 */
	Map<IOffering, Collection<IFeature>> getOfferings();

	/**
	 * @return The fixes being applied
	 */
	Set<IFix> getFixes();
}
