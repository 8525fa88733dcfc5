package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IModifyJob;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A job that modifies an offering in a profile.
 * 
 */
public class ModifyJob extends AbstractJob implements IModifyJob {

	private final AgentJobType subType;
	
	/**
	 * A job that informs the agent to modify the specified offering in
	 * the given profile
	 * 
	 * @param profile
	 *				the targeted profile.
	 * @param offering
	 *            the offering to modify.
	 * @param features
	 *            the selected features
	 * @param subType
	 *            the kind of modification
	 */
	public ModifyJob(Profile profile, IOfferingOrFix offering,
			Collection features, AgentJobType subType) {
		// The features are set only after the three-argument constructor has fixed the job type
		// and sub type.
		this(profile, offering, subType);
		setFeatures(new ArrayList(features));
	}

	/**
	 * A job that informs the agent to modify the specified offering in
	 * the given profile
	 * 
	 * @param profile
	 *				the targeted profile.
	 * @param offering
	 *            the offering to modify.
	 * @param newSubType
	 *            the kind of modification
	 */
	public ModifyJob(Profile profile, IOfferingOrFix offering,AgentJobType newSubType) {
		super(AgentJobType.MODIFY_JOB, profile, offering);
		this.subType=newSubType;
		
	}

	public ModifyJob(Profile profile, IOfferingOrFix offering) {
		this(profile, offering, AgentJobType.MODIFY_JOB);
	}

	/**
	 * Fills the two caller-supplied lists; they are appended to, not cleared.
	 */
	@Override
	public void determineFeaturesToAddRemove(IAgent agent, List featuresToAdd,
			List featuresToRemove) {
		
		// An uninstall sub type removes exactly the selected features without asking the agent
		// what is installed.
		List selectedFeatures = getFeatures();
		if (getSubType().isUninstall()) {
			featuresToRemove.addAll(selectedFeatures);
			return;
		}

		IFeature[] currentFeaturesInstalled = agent.getInstalledFeatures(getProfile(), getOffering());
		
		//start with the installed features, and cross them off as we go so we can
		//determine the extra features to uninstall later.
		Set oldSet = new HashSet(Arrays.asList(currentFeaturesInstalled)); 
		
		for(int i = 0; i < selectedFeatures.size(); i++){
			IFeature feature = (IFeature)selectedFeatures.get(i);
			
			// Set removal both tests membership and crosses the feature off, so a feature selected
			// twice is added a second time only if it was not installed.
			if(!oldSet.remove(feature)){
				//no matching feature -> add the selected feature
				featuresToAdd.add(feature);
			}
		}
		
		//all features that weren't crossed off need to be removed.
		featuresToRemove.addAll(oldSet);			
	}

	@Override
	public AgentJobType getSubType() {
		
		return this.subType;
	}
}
