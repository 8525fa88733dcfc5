package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.artifactrepo.ArtifactOfInstallableUnit;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.PredefinedSelectors;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.internal.ContentKeyWrapper;
import com.ibm.cic.common.core.model.utils.PredefinedSelectorsEvaluationContext;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

/**
 * Walks the artifacts of installable units, for the collectors that choose what a fix or an
 * update offering copies.
 */
public class ArtifactCollectUtils {

	/**
	 * Called once for each artifact of an installable unit.
	 */
	public interface IuArtifactCallback {
		void doArtifact(IInstallableUnit iu, IArtifact artifact);
	}

	/**
	 * The chosen artifacts, as ArtifactOfInstallableUnit.
	 */
	public interface IArtifactCollector {
		Collection getIuArtifacts();
	}

	/**
	 * Calls the callback for each artifact of the installable units.
	 * 
	 * @param alreadyProcessed artifacts to skip; each artifact called back is added to it. Null
	 *            calls back every artifact of every unit.
	 */
	public static void doIuArtifacts(Set alreadyProcessed, Collection ius, IuArtifactCallback callback) {
		for (Iterator i = ius.iterator(); i.hasNext();) {
			IInstallableUnit iu = (IInstallableUnit) i.next();
			if (iu.getAdapterData() == null)
				continue;
			for (Iterator j = iu.getAdapterData().getArtifacts().iterator(); j.hasNext();) {
				IArtifact artifact = (IArtifact) j.next();
				if (alreadyProcessed != null && !alreadyProcessed.add(artifact))
					continue;
				callback.doArtifact(iu, artifact);
			}
		}
	}

	/**
	 * @return the artifacts of the selectable installable units of the pruned offering and of the
	 *         offering's own units
	 */
	public static Set getArtifactSet(PrunedOffering pruned) {
		final Set artifacts = new LinkedHashSet();
		IuArtifactCallback add = new IuArtifactCallback() {
			public void doArtifact(IInstallableUnit iu, IArtifact artifact) {
				artifacts.add(artifact);
			}
		};
		doIuArtifacts(null, pruned.getSelectableIUs(), add);
		doIuArtifacts(null, pruned.getOffering().getInstallableUnits(), add);
		return artifacts;
	}

	/**
	 * @param predefineds the offering's predefined selector properties; null takes every unit
	 * @return the artifacts of the offering's own installable units whose selection expression
	 *         the predefined selectors select (OK or INFO), as ArtifactOfInstallableUnit
	 */
	public static Collection collectOfferingIuArtifacts(IOffering offering, LinkedProperties predefineds) {
		final List result = new ArrayList();
		final PredefinedSelectorsEvaluationContext context = predefineds == null ? null
				: new PredefinedSelectorsEvaluationContext(PredefinedSelectors.makeOverridesMap(predefineds, true));
		doIuArtifacts(null, offering.getInstallableUnits(), new IuArtifactCallback() {
			public void doArtifact(IInstallableUnit iu, IArtifact artifact) {
				ISelectionExpression expr = iu.getExpression();
				if (context != null && expr != null) {
					IStatus s = expr.evaluate(context);
					if (!s.isOK() && s.getSeverity() != IStatus.INFO)
						return;
				}
				result.add(new ArtifactOfInstallableUnit(iu, artifact));
			}
		});
		return result;
	}

	/**
	 * @return the content wrapped by its key, so that equal keys from different models match
	 */
	public static Set contentKeyWrapperSet(Collection contents) {
		Set set = new LinkedHashSet(contents.size() * 2);
		for (Iterator i = contents.iterator(); i.hasNext();)
			set.add(new ContentKeyWrapper((IContent) i.next()));
		return set;
	}

	public static Set contentSetFromKeyWrapperCollection(Collection wrappers) {
		Set set = new LinkedHashSet(wrappers.size() * 2);
		for (Iterator i = wrappers.iterator(); i.hasNext();)
			set.add(((ContentKeyWrapper) i.next()).getContent());
		return set;
	}
}
