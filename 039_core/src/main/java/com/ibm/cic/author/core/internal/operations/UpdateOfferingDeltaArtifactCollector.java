package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.artifactrepo.ArtifactOfInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.PredefinedSelectors;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.PredefinedSelectorsEvaluationContext;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;

import java.io.IOException;
import java.util.ArrayList;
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
public class UpdateOfferingDeltaArtifactCollector extends UpdateOfferingArtifactCollector implements IFixOrUpdateCollector {
	/**
	 * The factory also uses this collector when no method is given.
	 */
	public static final String METHOD_DELTA = "delta"; //$NON-NLS-1$

	protected UpdateOfferingDeltaArtifactCollector(IOffering offering, IOffering baseOffering, List notIncludedIuArtifacts, List iuArtifacts, Set setBaseArtifacts) {
		super(METHOD_DELTA, offering, baseOffering, notIncludedIuArtifacts, iuArtifacts, setBaseArtifacts);
	}

	public static UpdateOfferingDeltaArtifactCollector collectIuArtifacts(IOffering offering, IOffering baseOffering, IProgressMonitor monitor)
			throws IOException, CoreException {
		// With null predefineds, every artifact that is absent from the base is included without
		// evaluating any selection expression.
		return collectIuArtifacts(offering, baseOffering, null, monitor);
	}

	/**
	 * Collect the artifacts of the offering that are not in the parent offering and whose
	 * selection expression applies.
	 * 
	 * @param offering
	 * @param baseOffering
	 * @param predefineds
	 *            - if null, then assume fixed CS
	 * @throws IOException
	 * @throws CoreException
	 */
	public static UpdateOfferingDeltaArtifactCollector collectIuArtifacts(IOffering offering, IOffering baseOffering, final LinkedProperties predefineds,
			IProgressMonitor monitor) throws IOException, CoreException {
		// Two progress slices are used, one per prune.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 2);
		PrunedOffering prunedOffering = pruneOffering(offering, spm.next());
		offering = prunedOffering.getOffering();
		PrunedOffering prunedBase = pruneOffering(baseOffering, spm.next());
		baseOffering = prunedBase.getOffering();

		// do not include any artifact in both the offering and the parent offering
		final Set baseArtifacts = ArtifactCollectUtils.getArtifactSet(prunedBase);

		// compute the update's non-unique IUs and artifacts
		final List updateIuArtifacts = new ArrayList(baseArtifacts.size());
		final List notIncludedIuArtifacts = new ArrayList(baseArtifacts.size());
		final Map overridesMap = PredefinedSelectors.makeOverridesMap(predefineds, true);
		// This pass fills the set, and the same set then keeps the root collection from revisiting
		// these artifacts.
		HashSet alreadyProcessed = new HashSet(  prunedOffering.getSelectableIUs().size() * 2);
		ArtifactCollectUtils.doIuArtifacts(alreadyProcessed, prunedOffering.getSelectableIUs(), new ArtifactCollectUtils.IuArtifactCallback() {
			public void doArtifact(IInstallableUnit iu, IArtifact artifact) {
				// Membership is tested against the whole base artifact set, so an artifact present
				// in the base is never included, even under a different IU.
				if (!baseArtifacts.contains(artifact)) {
					ISelectionExpression expr = iu.getExpression();
					// A null predefineds or a null expression counts as a fixed selection, so the
					// artifact is included.
					if (predefineds == null || expr == null) {
						// assume selection expr is a fixed CS
						updateIuArtifacts.add(new ArtifactOfInstallableUnit(iu, artifact));
					} else {
						IStatus s = expr.evaluate(new PredefinedSelectorsEvaluationContext(overridesMap));
						// OK or INFO includes the artifact. Warning, error or cancel sends it to
						// the not-included list.
						if (s.isOK() || s.getSeverity() == IStatus.INFO) {
							updateIuArtifacts.add(new ArtifactOfInstallableUnit(iu, artifact));
						} else {
							notIncludedIuArtifacts.add(new ArtifactOfInstallableUnit(iu, artifact));
						}
					}
				} else {
					// add all artifacts in parent to notIncludedIuArtifacts
					notIncludedIuArtifacts.add(new ArtifactOfInstallableUnit(iu, artifact));
				}
			}
		});

		// don't add any new artifacts that were in the base line since we
		// already processed those in previous steps
		ArrayList allIncluded = new ArrayList();
		ArrayList allNotIncluded = new ArrayList();
		// Root artifacts are added first, ahead of the IU artifacts in both lists.
		collectNewOfferingRootArtifacts(alreadyProcessed, offering, baseOffering, predefineds, allNotIncluded, allIncluded);
		allIncluded.addAll(updateIuArtifacts);
		allNotIncluded.addAll(notIncludedIuArtifacts);
		return new UpdateOfferingDeltaArtifactCollector(offering, baseOffering, allNotIncluded, allIncluded, baseArtifacts);
	}
}
