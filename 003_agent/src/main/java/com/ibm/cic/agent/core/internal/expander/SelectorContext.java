/*
 * Supplies selector evaluation for the agent, built either for one offering or fix with its
 * selectors or for a whole profile's data. The public constructor passes the entity's assembly,
 * the selectors and the collected overrides to the shared base class. Each evaluation context it
 * creates evaluates variable selectors through the profile and answers adapter requests for the
 * profile, the agent, the entity and the job array. setJobs should be called before any caller
 * adapts to IAgentJob[], or that request yields null.
 */
package com.ibm.cic.agent.core.internal.expander;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.PredefinedSelectors;

import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

public class SelectorContext extends com.ibm.cic.common.core.model.utils.SelectorContext {

	private final Profile profile;
	private final IOfferingOrFix offeringOrFix;
	private AgentJob[] jobs = null;

	public SelectorContext(Profile profile,
			IOfferingOrFix offeringOrFix, Set selectors) {
		// Overrides come from the offering's or fix's properties combined with the profile data as
		// adjusted by BitModeUtils.
		super(offeringOrFix.getAssembly(), selectors,
				PredefinedSelectors.collectOverrides(
						offeringOrFix.getProperties(),
						BitModeUtils.getMassagedData(profile)), false);
		this.profile = profile;
		this.offeringOrFix = offeringOrFix;
		setIgnoringBundles(false);
	}

	SelectorContext(Profile profile) {
		super(profile.getAllData(), false);
		this.profile = profile;
		// With no entity, the IOfferingOrFix adapter returns null, and the IOffering and IFix
		// checks fail and fall through.
		this.offeringOrFix = null;
	}

	public void setJobs(AgentJob[] jobs) {
		this.jobs = jobs;
	}

	protected ISelectionExpression.EvaluationContext createEvaluationContext(
			IShareableEntity se) {
		return new EvalContext(this, se);
	}

	private class EvalContext extends com.ibm.cic.common.core.model.utils.SelectorContext.EvalContext implements IAdaptable {
		
		public EvalContext(SelectorContext sc, IShareableEntity se) {
			super(sc, se);
		}

		public IStatus evaluate(String selIdStr, String selcVal) {
			// If either the selector id or its value is a variable, the profile decides the result
			// instead of the base evaluation.
			if (PredefinedSelectors.isVariable(selIdStr)
					|| PredefinedSelectors.isVariable(selcVal))
				return profile.evaluateVariableSelector(selIdStr, selcVal);
			return super.evaluate(selIdStr, selcVal);
		}

		public Object getAdapter(Class adapter) {
			if (IProfile.class.equals(adapter) || Profile.class.equals(adapter)) {
				return profile;
			}
			if (IAgent.class.equals(adapter) || Agent.class.equals(adapter)) {
				return Agent.getInstance();
			}

			// An IOffering request on a fix skips this and the next branches, ending at the
			// platform adapter manager.
			if (IOffering.class.equals(adapter)
					&& offeringOrFix instanceof IOffering) {
				return offeringOrFix;
			}
			if (IFix.class.equals(adapter) && offeringOrFix instanceof IFix) {
				return offeringOrFix;
			}
			if (IOfferingOrFix.class.equals(adapter)) {
				return offeringOrFix;
			}
			if (IAgentJob[].class.equals(adapter))
				return jobs;

			// Any other type is left to the Eclipse adapter manager, which may return null.
			return Platform.getAdapterManager().getAdapter(this, adapter);
		}

	}

}
