/*
 * Models one feature of an assembly. Equality and hashing use only its identity, and it records
 * the selector that assembles it. It also keeps lists of required and dependent features.
 * addRelated creates those lists lazily and raises the state to STATE_RELATIVES_COMPUTED.
 * getRequiredFeatures and getDependentFeatures throw until the state reaches that level, so a
 * relative must be added or setState called first. The kind starts as optional-not-selected. The
 * base toString prints this class's id and selection id through getAdditionalAttributes.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IllegalFeatureStateException;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.logging.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * Features describe units of assembly
 * 
 *
 */
public class Feature extends AbstractFeatureBase implements IFeature {

	private static final Logger log = Logger.getLogger(Feature.class, ComIbmCicCommonCorePlugin.getDefault());
	
	/**
	 * The state only grows: setState ignores lower values, so after setState(3) a call to
	 * setState(1) leaves 3.
	 */
	private int state = 0;
	private IIdentity id;
	private IContentSelector selector;
	private IIdentity selectorIdentity;
	private List /*<IFeature>*/ requires;
	private List /*<IFeature>*/ dependents;

	
	
	/**
	 * @param id the feature id
	 */
	public Feature(IIdentity id) {
		this.id = id;
		setKind(FeatureKind.OPTIONAL_NOT_SELECTED);
		requires = null;
		dependents = null;		
	}
	

	
	/**
	 * With no information set, each call builds a new Information from the id's string and does
	 * not store it, so setting one later still takes effect.
	 */
	public Information getInformation() {
		Information info = super.getInformation();
		if (info == null) {
			return new Information(id.getId());
		}
		return info;
	}
	
	
	
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Any IFeature implementation with an equal identity counts as equal. This matches
		// hashCode, which also uses only the id.
		if (obj instanceof IFeature) {
			IFeature that = (IFeature) obj;
			if (id.equals(that.getIdentity())) {
				return true;
			}
		}
		return false;
	}

	
	
	public int hashCode() {
		return id.hashCode();
	}

	
	
	public void setState(int state) {
		if (this.state < state) {
			this.state = state;
		}
	}
	
	

	/**
	 * This is an exact match, not a threshold: a feature at state 3 does not have state 1.
	 */
	public boolean hasState(int theState) {
		if (state == theState) {
			return true;
		}
		return false;
	}


	
	/**
	 * @return Returns the id.
	 */
	public IIdentity getIdentity() {
		return id;
	}

	
	
	/**
	 * Get assembling selector.
	 * @return the selector or <code>null</code>
	 */
	public IContentSelector getSelector() {
		return selector;
	}
	
	
	
	/**
	 * Sets the selector assembling the feature
	 * @param selector the selector
	 */
	public void setSelector(IContentSelector selector) {
		this.selector = selector;
		// A null selector clears the reference but keeps the selector identity recorded earlier.
		if (selector != null) {
			this.selectorIdentity = selector.getIdentity();
		}
	}


	
	public IIdentity getSelectorIdentity() {
		return selectorIdentity;
	}



	public void setSelectorIdentity(IIdentity selectorIdentity) {
		this.selectorIdentity = selectorIdentity;
	}



	/**
	 * @return Returns the requires.
	 */
	public IFeature[] getRequiredFeatures() throws IllegalFeatureStateException {
		if (state < STATE_RELATIVES_COMPUTED) {
			throw new IllegalFeatureStateException(NLS.Feature_RelativesNotYetComputed);
		}
		if (requires == null) {
			return new IFeature[0];
		}
		// The relatives are copied into a new array, so changing the array leaves this feature's
		// list untouched.
		IFeature[] reqdFeatures = new IFeature[requires.size()];
		requires.toArray(reqdFeatures);
		return reqdFeatures;
	}

	

	/**
	 * @return Returns the dependents.
	 */
	public IFeature[] getDependentFeatures() throws IllegalFeatureStateException {
		if (state < STATE_RELATIVES_COMPUTED) {
			throw new IllegalFeatureStateException(NLS.Feature_RelativesNotYetComputed);
		}
		if (dependents == null) {
			return new IFeature[0];
		}
		IFeature[] deptFeatures = new IFeature[dependents.size()];
		dependents.toArray(deptFeatures);
		return deptFeatures;
	}


	
	/**
	 * @param feature
	 */
	public void addRequired(IFeature feature) {
		requires = addRelated(requires, feature);
	}



	/**
	 * @param feature
	 */
	public void addDependent(IFeature feature) {
		dependents = addRelated(dependents, feature);
	}


	
	/**
	 * @param feature
	 */
	public void removeRequired(IFeature feature) {
		// Removing never lowers the state, so a list emptied this way yields an empty array rather
		// than an exception.
		if (requires != null && feature != null) {
			requires.remove(feature);
		}
	}



	/**
	 * @param feature
	 */
	public void removeDependent(IFeature feature) {
		if (dependents != null && feature != null) {
			dependents.remove(feature);
		}
	}

	
	
	private List addRelated(List relatives, IFeature feature) {
		if (feature != null) {
			IFeatureGroup parent = getParent();
			// Two children of the same exclusive group are never linked: the error is only logged,
			// and the list comes back unchanged, possibly still null.
			if (parent.hasMutuallyExclusiveChildren() && parent.equals(feature.getParent())) {
				// two mutually exclusive children cannot be related
				log.error(NLS.bind(NLS.Feature_MutuallyExclusiveFeaturesCannotBeRelated, 
								  getInformation(), feature.getInformation(), parent.getInformation()));
			} else {
				if (relatives == null) {
					relatives = new LinkedList();
					// Creating the first list is the step that marks relatives as computed for
					// both getters.
					setState(STATE_RELATIVES_COMPUTED);
				}
				// guard against adding the same feature more than once
				if (!relatives.contains(feature)) {
					relatives.add(feature);
				}
			}
		}
		return relatives;
	}
	
	
	
	protected String getAdditionalAttributes() {
		StringBuffer sb = new StringBuffer();
		// Gives, for example, id='a' selectionId='s', which toString places after the kind. The
		// selectionId part is left out while no selector identity is known.
		sb.append("id='").append(id.getId()).append('\''); //$NON-NLS-1$
		if (selectorIdentity != null) {
			sb.append(" selectionId='").append(selectorIdentity.getId()).append('\''); //$NON-NLS-1$
		}
		return sb.toString();
	}	

	
	
	protected String getElementImage() {
		return "feature"; //$NON-NLS-1$
	}	
}
