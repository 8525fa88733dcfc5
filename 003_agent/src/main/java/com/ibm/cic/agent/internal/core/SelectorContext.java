/*
 * Evaluates selection expressions for shareable entities against a profile and, optionally, an
 * offering or fix and agent jobs. The first constructor takes an offering or fix and derives
 * overrides from its properties and the profile's bit-mode data. The second takes an explicit
 * predefined-selector map, and the third takes a profile alone. Each entity gets an EvalContext
 * that sends variable selectors to the profile and can adapt to the profile, the agent, the
 * offering, fix or jobs.
 */
package com.ibm.cic.agent.internal.core;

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

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

class SelectorContext extends com.ibm.cic.common.core.model.utils.SelectorContext {

	final private Profile profile;
	final private IOfferingOrFix offeringOrFix;
	/**
	 * Stays null until setJobs is called; getAdapter returns whatever is stored here.
	 */
	private AgentJob[] jobs = null;

	/**
	 * Constructor for use with offering or fix
	 */
	public SelectorContext(Profile profile, IOfferingOrFix offeringOrFix, Set selectors) {
		super(offeringOrFix.getAssembly(), selectors, PredefinedSelectors.collectOverrides(
				offeringOrFix.getProperties(), BitModeUtils.getMassagedData(profile)), false);

		this.profile = profile;
		this.offeringOrFix = offeringOrFix;

		// Only this constructor explicitly turns bundle ignoring off; the other two leave the
		// superclass setting.
		setIgnoringBundles(false);
	}

	public SelectorContext(Profile profile, IOfferingOrFix offeringOrFix, Set featureSelectors, Map predefinedSelectors) {
		super(offeringOrFix.getAssembly(), featureSelectors, PredefinedSelectors.makeOverridesMap(predefinedSelectors),
				false);
		this.profile = profile;
		this.offeringOrFix = offeringOrFix;
	}

	/**
	 * Constructor for use with profile only
	 */
	public SelectorContext(Profile profile) {
		// With no offering or fix, the IOffering, IFix and IOfferingOrFix adapters return null or
		// fall through.
		super(profile.getAllData(), false);

		this.profile = profile;
		this.offeringOrFix = null;
	}

	public void setJobs(AgentJob[] jobs) {
		this.jobs = jobs;
	}

	protected ISelectionExpression.EvaluationContext createEvaluationContext(IShareableEntity se) {
		return new EvalContext(this, se);
	}

	private class EvalContext extends com.ibm.cic.common.core.model.utils.SelectorContext.EvalContext implements
			IAdaptable {
		public EvalContext(SelectorContext sc, IShareableEntity se2) {
			super(sc, se2);
		}

		@Override
		public IStatus evaluate(String selIdStr, String selValStr) {
			// If either the selector id or its value is a variable, the profile evaluates the
			// pair; otherwise the superclass evaluation applies.
			if (PredefinedSelectors.isVariable(selIdStr) || PredefinedSelectors.isVariable(selValStr)) {
				return profile.evaluateVariableSelector(selIdStr, selValStr);
			}

			return super.evaluate(selIdStr, selValStr);
		}

		public Object getAdapter(Class adapter) {
			if (IProfile.class.equals(adapter) || Profile.class.equals(adapter)) {
				return profile;
			}
			if (IAgent.class.equals(adapter) || Agent.class.equals(adapter)) {
				return Agent.getInstance();
			}
			if (IOffering.class.equals(adapter)) {
				// An IOffering request when the item is a fix matches none of the later checks and
				// ends at the platform adapter manager; the IFix case below behaves the same way.
				if (offeringOrFix instanceof IOffering)
					return offeringOrFix;
			}
			if (IFix.class.equals(adapter)) {
				if (offeringOrFix instanceof IFix)
					return offeringOrFix;
			}
			if (IOfferingOrFix.class.equals(adapter)) {
				return offeringOrFix;
			}
			if (IAgentJob[].class.equals(adapter)) {
				return jobs;
			}
			// Any other adapter type is delegated to the platform adapter manager.
			return Platform.getAdapterManager().getAdapter(this, adapter);
		}
	}
}
