package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IllegalFeatureStateException;
import com.ibm.cic.common.core.model.expander.ExpanderUtils;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Bit of a class to work out the set of features required by the given feature selections
 */
public class FeatureDependencies {

	private static final Logger log = Logger.getLogger();
	private final Profile profile;
	private final IOffering offering;
	private final IFeature[] features;

	/**
	 * Create a feature dependencies for the specified offering. Note this doesn't check for any
	 * features selected in the profile but rather ALL features.
	 * 
	 * @param profile -
	 *            the profile for which dependencies will be computed
	 * @param offering -
	 *            the offering under which all contained features will be considered
	 */
	public FeatureDependencies(Profile profile, IOffering offering) {
		this.profile = profile;
		this.offering = offering;
		this.features = OfferingUtil.getAllFeatures(this.offering);
	}

	/**
	 * Debugging method to output the feature deps
	 */
	public String toString() {
		// Capacity guess of 16 characters per feature plus two for the header, for example 5
		// features gives 112.
		StringBuffer sb = new StringBuffer(16*(2+features.length));
		sb.append("Dependencies for "); //$NON-NLS-1$
		sb.append(offering.getIdentity());
		try {
			for (IFeature feature : features) {
				IFeature[] req = feature.getRequiredFeatures();
				if (req.length > 0) {
					sb.append("\n  ") //$NON-NLS-1$
					.append(feature.getIdentity())
					.append(" requires:"); //$NON-NLS-1$
					for (IFeature element : req) {
						sb.append(' ').append(element.getIdentity());
					}
				}
			}
		} catch (IllegalFeatureStateException e) {
			ExceptionUtil.debugLogToReview(e);
			sb.append("  <not yet computed>"); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * Compute the feature dependencies for all features
	 */
	public void compute(IProgressMonitor monitor) {
		log.start(log.debug("Computing feature dependencies")); //$NON-NLS-1$

		SubMonitor sm = SubMonitor.convert(monitor, features.length);
		for (IFeature feature : features) {
			// state 1: dependencies already computed
			if (!feature.hasState(1)) {
				sm.subTask(OfferingUtil.getFeatureName(feature));
				compute(feature, sm.newChild(1));
				// Set after compute so a feature that throws stays unmarked and is retried on the
				// next call.
				feature.setState(1);
			}
		}
		sm.subTask(""); //$NON-NLS-1$
		log.stop();
		log.debug(this);
	}

	/**
	 * Compute the dependencies for the specified feature
	 */
	private void compute(IFeature feature, IProgressMonitor monitor) {
		// Four units of work, one for each stage below; a feature with no selector finishes at
		// once.
		monitor.beginTask(
				null, 4);
		IContentSelector selector = feature.getSelector();
		if (selector == null) {
			monitor.done();
			return;
		}
		// Holds features reached from this feature's selector, which may include the feature
		// itself; that self entry is skipped when links are added.
		List<IFeature> required = new ArrayList();
		Set<IContentSelector> rootSelection = ExpanderUtils
				.computeDependentSelectors(profile.getAllData(), offering
						.getAssembly(), selector);
		monitor.worked(1);
		for (Iterator i = rootSelection.iterator(); i.hasNext();) {
			IContentSelector sel = (IContentSelector) i.next();
			IFeature req = getFeature(sel);
			if (req != null) {
				required.add(req);
			}
		}
		monitor.worked(1);

		// make sure no mutually exclusives
		ensureMutualExclusivityOfFeatures(feature, required);

		monitor.worked(1);
		for (Iterator i = required.iterator(); i.hasNext();) {
			IFeature req = (IFeature) i.next();
			// Avoids a feature listing itself as required or dependent.
			if (feature.equals(req)) {
				continue;
			}
			feature.addRequired(req);
			req.addDependent(feature);
		}
		monitor.worked(1);
	}

	private IFeature getFeature(IContentSelector selector) {
		return OfferingUtil.getFeatureBySelectorId(features, selector
				.getIdentity().getId());
	}

	/**
	 * Check that the features contained in required don't have child features that are
	 * considered mutually exclusive.
	 */
	private void ensureMutualExclusivityOfFeatures(IFeature feature, List required) {
		// Check for each required feature, whether there are any features that
		// have mutually exclusive features
		// As we find these situations, just remove the 2nd feature
		for (int index = 0; index < required.size(); index++) {
			IFeature first = (IFeature) required.get(index);
			IFeatureGroup parent = first.getParent();
			if (!parent.hasMutuallyExclusiveChildren())
				continue;
			
			// Walks backward from the end and stops on reaching first itself, so only later
			// entries are compared.
			for (ListIterator j = required.listIterator(required.size()); j.hasPrevious();) {
				IFeature second = (IFeature) j.previous();
				if (first == second)
					break;  // done
				
				if (parent.equals(second.getParent())) {
					log.error(Messages.FeatureDependencies_Feature_Requires_Exclusive, 
							feature.getIdentity(), first.getIdentity(), second.getIdentity());
					j.remove();
				}
			}
		}
	}
}
