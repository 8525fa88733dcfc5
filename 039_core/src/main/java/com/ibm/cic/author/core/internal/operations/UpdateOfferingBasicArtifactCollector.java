package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.artifactrepo.ArtifactOfInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.PredefinedSelectors;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.PredefinedSelectorsEvaluationContext;
import com.ibm.cic.common.core.model.utils.SelectorContext;
import com.ibm.cic.common.core.model.utils.SelectorExpander;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 *	This class should only be constructed off of {@link UpdateOfferingArtifactCollectorFactory}
 */
public class UpdateOfferingBasicArtifactCollector extends UpdateOfferingArtifactCollector implements IFixOrUpdateCollector {
	public static final String METHOD_BASIC = "service"; //$NON-NLS-1$
	/**
	 * The algorithm name is the method name plus a version suffix, giving "service_1.0".
	 */
	public static final String ALGORITHM = METHOD_BASIC + "_1.0"; //$NON-NLS-1$

	protected UpdateOfferingBasicArtifactCollector(IOffering offering, IOffering baseOffering, Collection notIncludedIuArtifacts, Collection iuArtifacts, Set setBaseArtifacts) {
		this(ALGORITHM, offering, baseOffering, notIncludedIuArtifacts, iuArtifacts, setBaseArtifacts);
	}
	protected UpdateOfferingBasicArtifactCollector(String algorithm, IOffering offering, IOffering baseOffering, Collection notIncludedIuArtifacts, Collection iuArtifacts, Set setBaseArtifacts) {
		super(algorithm, offering, baseOffering, notIncludedIuArtifacts, iuArtifacts, setBaseArtifacts);
	}

	public static UpdateOfferingBasicArtifactCollector collectIuArtifacts(IOffering offering, IOffering baseOffering, LinkedProperties predefineds, IProgressMonitor monitor) throws IOException, CoreException {
		// Nothing is excluded here. Callers that need exclusions use the overload that takes an
		// algorithm and an exclusion set.
		return collectIuArtifacts(ALGORITHM, Collections.EMPTY_SET, offering, baseOffering, predefineds, monitor);
	}

	/**
	 * Collect the artifacts of the offering's IUs that are not required by the base offering, and
	 * the artifacts that are not included.
	 * @param algorithm 
	 * @param artifactsToExclude 
	 * @param offering
	 * @param baseOffering
	 * @param predefineds
	 * @param monitor
	 * @throws IOException
	 * @throws CoreException
	 */
	public static UpdateOfferingBasicArtifactCollector collectIuArtifacts(String algorithm, final Set artifactsToExclude, IOffering offering, IOffering baseOffering, final LinkedProperties predefineds, IProgressMonitor monitor) throws IOException, CoreException {
		// Four progress slices are allotted, and only two are taken by the prunes. The selector
		// expansion below reports to the caller's monitor directly.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 4);
		PrunedOffering prunedOffering = pruneOffering(offering, spm.next());
		offering = prunedOffering.getOffering();
		PrunedOffering prunedBase = pruneOffering(baseOffering, spm.next());
		baseOffering = prunedBase.getOffering();

		final Set baseArtifacts = ArtifactCollectUtils.getArtifactSet(prunedBase);

		RequiredFeatures requiredFeatures = RequiredFeatures.create(baseOffering);
		// Expand selectors for base offering to determine installable units
		final SelectorContext context;
		// The base is expanded from only the selectors its required features need, so
		// requiredBaseIus holds just the IUs the base would actually install.
		SelectorExpander se = new SelectorExpander(baseOffering.getAssembly(), requiredFeatures.getRequiredSelectors());
		LinkedProperties overridenPredefineds = new LinkedProperties();
		// For this expansion, cic.selector.nl is overridden in the base context while the other
		// predefineds stay enabled.
		overridenPredefineds.setProperty("cic.selector.nl", ""); //$NON-NLS-1$ //$NON-NLS-2$
		boolean enableNonOverridenPredefineds = true;
		context = new SelectorContext(baseOffering.getAssembly(), requiredFeatures.getRequiredSelectors(), overridenPredefineds, enableNonOverridenPredefineds);

		IStatus status = se.expand(context, monitor);
		// Error or cancel aborts the collection. Lesser problems are logged and the computation
		// carries on.
		if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			throw new CoreException(status);
		}
		if (!status.isOK()) {
			//ignore for delta computations
			log.status(status);
		}

		IInstallableUnit[] ius = se.getIUs();
		// Offering IUs found in this set contribute no included artifact. Their artifacts fall
		// through to the not-included pass instead.
		final Set requiredBaseIus = new HashSet(Arrays.asList(ius));

		// compute the update unique IUs and artifacts		
		final List updateIuArtifacts = new ArrayList(baseArtifacts.size());
		final List notIncludedIuArtifacts = new ArrayList(baseArtifacts.size());
		final Map overridesMap = PredefinedSelectors.makeOverridesMap(predefineds, true);
		final HashSet includedArtifacts = new HashSet(  prunedOffering.getSelectableIUs().size() * 2);

		ArtifactCollectUtils.doIuArtifacts(null, prunedOffering.getSelectableIUs(), new ArtifactCollectUtils.IuArtifactCallback() {
			public void doArtifact(IInstallableUnit iu, IArtifact artifact) {
				// Excluded artifacts are skipped in both passes, so they end up in neither list.
				if (artifactsToExclude.contains(artifact)) {
					return;
				}

				//Only used to collect currently required artifacts
				if (predefineds != null) { // in case the CS has no selectors defined
					// Only OK or INFO lets the IU through. Any other severity drops its artifact
					// from this pass.
					ISelectionExpression selExpr = iu.getExpression();
					PredefinedSelectorsEvaluationContext selectionContext = new PredefinedSelectorsEvaluationContext(overridesMap);
					IStatus s = selExpr.evaluate(selectionContext);
					if (!s.isOK() && s.getSeverity() != IStatus.INFO) {
						return;
					}
				}

				// do not include any IU in both the offering and the parent offering
				if (!requiredBaseIus.contains(iu)) {
					// An artifact shared by several IUs is listed once, paired with the first IU
					// visited.
					boolean added = includedArtifacts.add(artifact);
					if (added) {
						updateIuArtifacts.add(new ArtifactOfInstallableUnit(iu, artifact));
					}
				}
			}
		});

		// all artifacts that were not already used will not be included
		HashSet  alreadyProcessed = new HashSet( prunedOffering.getSelectableIUs().size() * 2);
		// This set is seeded with the included artifacts, then handed to the second pass and to
		// the root collection so that handled artifacts are not added again.
		alreadyProcessed.addAll(includedArtifacts);
		
		ArtifactCollectUtils.doIuArtifacts(alreadyProcessed, prunedOffering.getSelectableIUs(), new ArtifactCollectUtils.IuArtifactCallback() {
			public void doArtifact(IInstallableUnit iu, IArtifact artifact) {
				if (artifactsToExclude.contains(artifact)) {
					return;
				}

				// Add all artifacts that are not included
				if (!includedArtifacts.contains(artifact)) {
					notIncludedIuArtifacts.add(new ArtifactOfInstallableUnit(iu, artifact));
				}
			}
		});

		// don't add any new artifacts that were in the base line since we
		// already processed those in previous steps
		ArrayList allIncluded = new ArrayList();
		ArrayList allNotIncluded = new ArrayList();
		// Root artifacts are added first, so they come ahead of the IU artifacts in both lists.
		collectNewOfferingRootArtifacts(alreadyProcessed, offering, baseOffering, predefineds, allNotIncluded, allIncluded);
		allIncluded.addAll(updateIuArtifacts);
		allNotIncluded.addAll(notIncludedIuArtifacts);
		// The set of base artifacts comes from the pruned base, not from the base passed in.
		return new UpdateOfferingBasicArtifactCollector(algorithm, offering, baseOffering, allNotIncluded, allIncluded, baseArtifacts);
	}
}
