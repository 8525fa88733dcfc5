package com.ibm.cic.agent.internal.console;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.Statuses;

/**
 * Rules for when an agent offering is hidden from the offering lists. Offerings that are not the
 * agent are never hidden.
 */
public class SharedUIUtils {

	/**
	 * If wizard mode, return true if it is the agent itself and cannot be updated.
	 */
	public static boolean isHiddenAgentOffering(IOfferingOrFix offeringOrFix, boolean wizardMode) {
		Agent agent = Agent.getInstance();
		if (agent.isAgentOffering(offeringOrFix)) {
			// In wizard mode, the agent is shown when no agent is installed, or when it is an
			// update of the installed one.
			if (wizardMode) {
				IOffering installedAgent = agent.getAgentOffering();
				if (installedAgent != null) {
					// hidden unless it is an update of the installed agent
					return (!agent.isAgentUpdate((IOffering) offeringOrFix, Statuses.ST.createMultiStatus())) ;
				} else {
					return false;
				}
			} else {
				// Outside wizard mode, the agent is shown only when it is not marked hidden, the
				// cache location can change and no agent offering is installed.
				if (agent.isAgentOfferingHidden()) {
					return true;
				}
				
				// the cache location cannot be changed
				if (!CacheLocationManager.getInstance().isCacheLocationChangeable()) {
					return true;
				}
				
				// an agent offering is already installed
				return agent.getAgentOffering() != null ;
			}
		}
		return false;
	}
}
