package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.agent.internal.core.SelectorExpander;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.model.utils.SelectorContext;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Work with dependencies among features within a root
 * assembly.  Traverse the dependencies starting
 * from the specified features to find output features.
 * The main purpose here is to expand the
 * input features with any required features
 * to produce output features.   
 *
 */
public class FeatureDependency {
	
	private static final Logger log = Logger.getLogger(FeatureDependency.class);
	
	private IOffering offering;
	private RootAssemblyExpander expander;
	private Set input;
	private Set output;
	private MultiStatus status;
	private IProgressMonitor monitor;
 
	/**
	 * Compute output features that are required
	 * via dependencies  
	 * @param profile the relevant profile
	 * @param offering the offering
	 * @param features the explicitly requested features
	 * @param monitor
	 */
	public FeatureDependency(Profile profile, IOffering offering, IFeature[] features, IProgressMonitor monitor){
		
		// Lowers the shared class logger to DEBUG when the activator runs in debug mode. This
		// affects every instance, not only this one.
		if (AgentActivator.getDefault().isDebugging())
			log.setMinLevel(Level.DEBUG);
		
		this.offering = offering;
		
		this.monitor = monitor != null ? monitor : new NullProgressMonitor();
		
		// input features (shouldn't change)
		this.input = new LinkedHashSet(Arrays.asList(features));
	
		// Collects the outcome of the computation. Callers read it through getStatus instead of
		// catching exceptions.
		status = new MultiStatus(AgentActivator.getPluginId(), 0, NLS.bind(Messages.FeatureDependency_Computing_Dependencies_Amongst_Features, this.offering), null);
		try {
			expander = new RootAssemblyExpander(profile, this.offering, features, true);
			// The expander must exist before compute runs, because compute calls expand on it
			// first.
			status.add(compute());
		}
		catch (Exception e) {
			// Any exception from building the expander or computing is recorded as an error status
			// instead of being thrown. In that case output may still be null.
			status.add(StatusUtil.getError(666, NLS.bind(Messages.FeatureDependency_Exception_When_Computing_Feature_Dependencies, e), e));
		}
		log.debug(expander);
		log.debug(this);
	}
	
	/**
	 * Results of dependency analysis
	 * @return status
	 */
	public IStatus getStatus(){
		return status;
	}
	
	/**
	 * @return input features
	 */
	public Set getInputFeatures(){
		return input;
	}
	
	/**
	 * @return features that were computed to satisfy dependencies.  Contains the
	 * input features along with additional dependent features
	 */
	public Set getOutputFeatures(){
		return output;
	}
	
	/**
	 * @return new features added to get from input to output
	 */
	public Set getAdditionalFeatures(){
		// Works on a copy, so output itself is not modified. The result keeps output order.
		Set additional = new LinkedHashSet(output);
		additional.removeAll(input);
		return additional;
	}
	
	/**
	 * @return input features that were dropped in computing output
	 */
	public Set getDroppedFeatures(){
		// Works on a copy of input. It lists requested features that the exclusivity pass or an
		// unmatched selector left out.
		Set dropped = new LinkedHashSet(input);
		dropped.removeAll(output);
		return dropped;
	}
	
	/**
	 * Turns the expander's root selection into features of the offering and then applies mutual
	 * exclusivity. The expansion status is returned unchanged, so a failed expansion leaves output
	 * untouched and skips the exclusivity pass.
	 */
	private IStatus compute() throws Exception {
		IStatus expansionStatus = expander.expand(monitor);
		if (expansionStatus.isOK()) {
			try {
				// Iteration order here decides the order of output, and that order decides which
				// child survives in a mutually exclusive group.
				Set rootSelection = expander.getRootShareableEntitySelection();  // this is an ordered set of ContentSelectors
				output = new LinkedHashSet(rootSelection.size());
				IFeature[] allFeatures = OfferingUtil.getAllFeatures(offering);
				for (Iterator it = rootSelection.iterator(); it.hasNext();) {
					IContentSelector sel = (IContentSelector)it.next();
					// Selectors with no matching feature in the offering are skipped, so output
					// can be smaller than the root selection.
					IFeature feature = OfferingUtil.getFeatureBySelectorId(allFeatures, sel.getIdentity().getId());
					if (feature != null)
						output.add(feature);
				}
			}
			finally {
				// The finally block runs even if a lookup throws, so output is at least an empty
				// set once expansion succeeded. The exception still propagates to the
				// constructor's catch.
				if (output == null)
					output = Collections.EMPTY_SET;  // can't return null for success cases
			}
			ensureMutualExclusivityOfFeatures();
		}
		return expansionStatus;
	}



	/**
	 * If a group has the mutuallyExclusive property,
	 * then only at most one of the children can be selected.
	 * In a regular install model validation is used to make
	 * sure only one is selected.  Here we simply choose
	 * the first one were we see a problem.
	 */
	private void ensureMutualExclusivityOfFeatures() {
		// With fewer than two features there is nothing to conflict, so the grouping pass is
		// skipped.
		if (output == null || output.size() < 2)
			return;
		
		// The LinkedHashMap keeps groups in first-seen order, and each child list keeps output
		// order. The first child of each list is therefore the first one met in output.
		Map parentsMarkedExclusive = new LinkedHashMap();
		for (Iterator it = output.iterator(); it.hasNext();) {
			IFeature feature = (IFeature)it.next();
			IFeatureGroup parent = feature.getParent();
			// Features whose parent allows several selected children are left alone.
			if (! parent.hasMutuallyExclusiveChildren())
				continue;
			List children = (List)parentsMarkedExclusive.get(parent);
			if (children == null) {
				children = new LinkedList();
				parentsMarkedExclusive.put(parent, children);
			}
			children.add(feature);
		}
		
		// keep only the first selected child of each mutually exclusive group
		for (Iterator pit = parentsMarkedExclusive.entrySet().iterator(); pit.hasNext();) {
			Map.Entry entry = (Map.Entry)pit.next();
			List children = (List)entry.getValue();
			if (children.size() <= 1)
				continue;
			Iterator cit = children.iterator();
			// Skips the first child, which is the one kept. Every later sibling is removed from
			// output. For example, if output holds A, B and C under one exclusive group, only A
			// remains.
			cit.next();
			while (cit.hasNext()) {
				IFeature feature = (IFeature)cit.next();
				output.remove(feature);
			}
		}
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("Feature Dependencies for offering ").append(offering.getIdentity()).append(' ').append(offering.getVersion()).append(Logger.NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("\tInput : ").append(input).append(Logger.NEWLINE); //$NON-NLS-1$
		sb.append("\tOutput: ").append(output); //$NON-NLS-1$
		return sb.toString();
	}
	
	
	/**
	 * Does dependency selection only. The overrides report nothing as installed and refuse every
	 * required shareable entity, so only selectors reachable from the requested features are
	 * chosen.
	 */
	private static class RootAssemblyExpander extends SelectorExpander {

		private RootAssemblyExpander(Profile profile, IOffering offering, IFeature[] features, boolean isInstalling) {
			// Always passes true for installing, whatever isInstalling holds.
			super(profile, offering, features, true);
		}
		
		protected void doExpand(IShareableEntity se, SelectorContext context, IProgressMonitor monitor) {
			selectDependentSelectors(se, context, monitor);
		}

		protected boolean canProcess(IRequiredShareableEntity rse) {
			return false;
		}

		protected Set getInstalledSelectors(IShareableEntity se) {
			return Collections.EMPTY_SET;
		}
		
		protected IShareableEntity getInstalledShareableEntity(IIdentity id) {
			return null;
		}

		protected boolean isInstalled(IShareableEntity se, IIdentity selectorId) {
			return false;
		}

		protected boolean isInstalled(IShareableEntity se) {
			return false;
		}
	}	
}
