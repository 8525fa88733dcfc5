/*
 * Builds a full fix between the pruned base offering and the pruned offering, then collects the
 * IUs of that fix. The artifacts of these IUs are kept when the IU's selection expression passes.
 * Every artifact of the offering's selectable IUs that was not kept is then listed as not
 * included. Root artifacts from collectNewOfferingRootArtifacts go in front of both lists. The
 * fix's changed SEs or SUFs are stored for getChangedSEsOrSUFs.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.artifactrepo.ArtifactOfInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.PredefinedSelectors;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.PredefinedSelectorsEvaluationContext;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 *	This class should only be constructed off of {@link UpdateOfferingArtifactCollectorFactory}
 */
public class UpdateOfferingFixBasedArtifactCollector extends UpdateOfferingArtifactCollector implements IUpdateOffering.IUpdateChangedMetadata {
	public static final String METHOD_NON_EQUIVALENT_SES = "nonEquivalentSEs"; //$NON-NLS-1$
	/**
	 * Stored as passed in, not copied, so getChangedSEsOrSUFs gives a read-only view that still
	 * reflects later changes to this list.
	 */
	private final List changedSEsOrSUFs;

	protected UpdateOfferingFixBasedArtifactCollector(IOffering offering, IOffering baseOffering, List SEsOrSUFs, List notIncludedIuArtifacts, List iuArtifacts, Set setBaseArtifacts) {
		super(METHOD_NON_EQUIVALENT_SES, offering, baseOffering, notIncludedIuArtifacts, iuArtifacts, setBaseArtifacts);
		this.changedSEsOrSUFs = SEsOrSUFs;
	}

	@Override
	public List getChangedSEsOrSUFs() {
		return Collections.unmodifiableList(changedSEsOrSUFs);
	}

	/**
	 * Collect the artifacts of the IUs of a fix computed between the base offering and the offering,
	 * filtered by their selection expression.
	 * 
	 * @param offering
	 * @param baseOffering
	 * @param predefineds - if null, then assume fixed CS
	 * @param monitor
	 * @param dirDumpComparedSEs 
	 * @throws IOException
	 * @throws CoreException
	 */
	public static UpdateOfferingFixBasedArtifactCollector collectIuArtifacts(IOffering offering, IOffering baseOffering, final LinkedProperties predefineds, IProgressMonitor monitor, File dirDumpComparedSEs) throws IOException, CoreException {
		// Four progress slices are used, one each for pruning the offering, pruning the base,
		// computing the fix and collecting its IUs.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 4);
		PrunedOffering prunedOffering = pruneOffering(offering, spm.next());
		// From here on both parameters refer to the pruned offerings, which are what the fix and
		// the root-artifact collection see.
		offering = prunedOffering.getOffering();
		PrunedOffering prunedBase = pruneOffering(baseOffering, spm.next());
		baseOffering = prunedBase.getOffering();

		// Create Unified IFIX & collect its IUs
		FullFix fullFix = new FullFix();
		// For an offering with id "x", the fix id and name become "x_dummyFix", with version
		// 1.0.0.
		final String fixId = offering.getIdentity().getId() + "_dummyFix"; //$NON-NLS-1$
		final String fixVersionString = "1.0.0"; //$NON-NLS-1$
		final String fixName = fixId;
		fullFix.computeFullIFix(baseOffering, offering, fixId, fixVersionString, fixName, dirDumpComparedSEs, false, spm.next());
		// Statuses gathered here by collectIUs are not inspected later in this method.
		CicMultiStatus ms = Statuses.ST.createMultiStatus("ignoringThis", new Object[0]); //$NON-NLS-1$
		final Collection ius = ContentIuCollector.collectIUs(ms, fullFix.getIFix(), null, spm.next());

		// Here the base artifact set only sizes the new collections and is handed to the
		// collector.
		final Set baseArtifacts = ArtifactCollectUtils.getArtifactSet(prunedBase);
		
		// compute the update's non-unique IUs and artifacts
		final List updateIuArtifacts = new ArrayList(baseArtifacts.size());
		// Used by the second pass to test which artifacts the first pass kept.
		final Set includedArtifacts = new LinkedHashSet(baseArtifacts.size());
		final Map overridesMap = PredefinedSelectors.makeOverridesMap(predefineds, true);
		// The same set goes to both traversals and to collectNewOfferingRootArtifacts, so whatever
		// one of them puts there is visible to the later ones.
		HashSet alreadyProcessed = new HashSet(ius.size() * 2);
		ArtifactCollectUtils.doIuArtifacts(alreadyProcessed, ius, new ArtifactCollectUtils.IuArtifactCallback() {
			public void doArtifact(IInstallableUnit iu, IArtifact artifact) {
				ISelectionExpression expr = iu.getExpression();
				// With no predefineds or no expression, the artifact is kept unconditionally, as
				// for a fixed CS.
				if (predefineds == null || expr == null) {
					updateIuArtifacts.add(new ArtifactOfInstallableUnit(iu, artifact));
					includedArtifacts.add(artifact);
				} else {
					IStatus s = expr.evaluate(new PredefinedSelectorsEvaluationContext(overridesMap));
					// OK or INFO means the IU is selected. On any other severity, the artifact is
					// left out here and can only reappear as not included in the second pass.
					if (s.isOK() || s.getSeverity() == IStatus.INFO) {
						updateIuArtifacts.add(new ArtifactOfInstallableUnit(iu, artifact));
						includedArtifacts.add(artifact);
					}
				}
			}
		});

		// Add all artifacts that are not included to the notIncluded field
		final List notIncludedIuArtifacts = new ArrayList(baseArtifacts.size());
		// This pass walks the offering's selectable IUs, not the fix IUs. For example, an artifact
		// of an unchanged IU that the fix never produced is recorded here as not included.
		ArtifactCollectUtils.doIuArtifacts(alreadyProcessed, prunedOffering.getSelectableIUs(), new ArtifactCollectUtils.IuArtifactCallback() {
			public void doArtifact(IInstallableUnit iu, IArtifact artifact) {
				if (!includedArtifacts.contains(artifact)) {
					notIncludedIuArtifacts.add(new ArtifactOfInstallableUnit(iu, artifact));
				}
			}
		});

		// don't add any new artifacts that were in the base line since we already processed those in previous steps
		ArrayList allIncluded = new ArrayList();
		ArrayList allNotIncluded = new ArrayList();
		// Root artifacts are added before the IU artifacts, so they come first in both lists.
		collectNewOfferingRootArtifacts(alreadyProcessed, offering, baseOffering, predefineds, allNotIncluded, allIncluded);
		allIncluded.addAll(updateIuArtifacts);
		allNotIncluded.addAll(notIncludedIuArtifacts);
		return new UpdateOfferingFixBasedArtifactCollector(offering, baseOffering, fullFix.getFixSEsOrSUFs(), allNotIncluded, allIncluded, baseArtifacts);
	}
}
