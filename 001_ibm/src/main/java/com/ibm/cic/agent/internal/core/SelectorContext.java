/*
 * Ties selector evaluation to one profile and one offering or fix. Both constructors pass the
 * offering's assembly and feature selectors to the shared base. The overrides are either collected
 * from the offering's properties and the profile's data, or built from a map the caller supplies.
 * createEvaluationContext builds an EvalContext for a shareable entity that carries the same
 * profile and offering or fix and exposes them through getAdapter.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.PredefinedSelectors;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;

public class SelectorContext extends com.ibm.cic.common.core.model.utils.SelectorContext {

	private Profile profile;
	private IOfferingOrFix offeringOrFix;

	/**
	 * Creates a new SelectorContext for use by evaluations of the given profile and the given
	 * offering or fix.
	 * @param profile
	 * @param offeringOrFix
	 * @param featureSelectors
	 */
	public SelectorContext(Profile profile, IOfferingOrFix offeringOrFix, Set featureSelectors) {
		// The overrides combine the offering's properties with all of the profile's data.
		super(offeringOrFix.getAssembly(), featureSelectors, PredefinedSelectors.collectOverrides(offeringOrFix.getProperties(),
				profile.getAllData()), false);
		this.profile = profile;
		this.offeringOrFix = offeringOrFix;
	}

	public SelectorContext(Profile profile, IOfferingOrFix offeringOrFix, Set featureSelectors, Map predefinedSelectors) {
		super(offeringOrFix.getAssembly(), featureSelectors, PredefinedSelectors.makeOverridesMap(predefinedSelectors),
				false);
		this.profile = profile;
		this.offeringOrFix = offeringOrFix;
	}

	protected boolean isIgnoringBundles() {
		return false;
	}

	protected com.ibm.cic.common.core.model.utils.SelectorContext.EvalContext createEvaluationContext(IShareableEntity se) {
		return new EvalContext(this, se, profile, offeringOrFix);
	}

	protected static class EvalContext extends com.ibm.cic.common.core.model.utils.SelectorContext.EvalContext implements
			IAdaptable {

		private Profile profile;
		private IOfferingOrFix offeringOrFix;

		public EvalContext(SelectorContext sc, IShareableEntity se, Profile profile, IOfferingOrFix offeringOrFix) {
			super(sc, se);
			this.profile = profile;
			this.offeringOrFix = offeringOrFix;
		}

		/**
		 * Known types are answered directly. IOffering and IFix are answered only when the stored
		 * root is of that kind, so asking for IOffering on a fix falls through to the platform
		 * adapter manager, as does any other type.
		 */
		public Object getAdapter(Class adapter) {
			if(Profile.class.equals(adapter)) {
				return profile;
			}
			if(Agent.class.equals(adapter)) {
				return Agent.getInstance();
			}
			if(IOffering.class.equals(adapter) && offeringOrFix instanceof IOffering) {
				return offeringOrFix;
			}
			if(IFix.class.equals(adapter) && offeringOrFix instanceof IFix) {
				return offeringOrFix;
			}
			if(IOfferingOrFix.class.equals(adapter)) {
				return offeringOrFix;
			}
						
			IAdapterManager adapterMgr = Platform.getAdapterManager();
			return adapterMgr.getAdapter(this, adapter);
		}
		
	}
}
