/*
 * Computes the transitive closure of shareable entities and selectors reachable from a set of
 * starting dependencies. computeClosure resolves each starting dependency by ID with a wildcard
 * version range. include then recurses depth-first through each selector's build-time SE
 * dependencies and its required shareable entities. fIncluded holds a single SEAndSelectors record
 * per SE ID, so an entity found once is reused and each ID and selector pair is expanded only
 * once. getResults is meant to be read after computeClosure returns.
 */
package com.ibm.cic.dev.core.internal.createTarget;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorReqShareEntity;
import com.ibm.cic.dev.core.model.IAuthorRequiredSelector;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.buildtime.IPDBuilderData;
import com.ibm.cic.dev.core.model.buildtime.internal.BuildSEDependency;
import com.ibm.cic.dev.core.model.buildtime.internal.BuilderDependencies;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * The TargetClosureGraph adds all the transitive dependencies as derived from
 * the initial set of CI Dependencies
 */
public class TargetClosureGraph {

	private IAuthorRepositorySearch fSearch;

	/**
	 * Maps SE ID to its SEAndSelectors record; a record's selector list grows as more selectors of
	 * that entity are reached.
	 */
	private HashMap fIncluded = new HashMap();

	public TargetClosureGraph(IAuthorRepositorySearch search) {
		fSearch = search;
	}

	/**
	 * Returns OK when every dependency resolves; the first CoreException stops the walk and its
	 * status is returned, with records added before the failure left in fIncluded.
	 */
	public IStatus computeClosure(CreateTargetParameters.TargetDependency[] initialDependencies) {
		try {
			// include the dependencies themselves
			for (int i = 0; i < initialDependencies.length; i++) {
				String[] selectors = initialDependencies[i].getSelectors();
				SEAndSelectors resolved = resolve(initialDependencies[i].fId,
						CoreNomenclature.WILDCARD_VERSION_RANGE,
						selectors);
				for (int j = 0; j < selectors.length; j++) {
					include(resolved, selectors[j]);
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}

	private void include(SEAndSelectors se, String selector)
			throws CoreException {
		if (isIncluded(se.getSEId(), selector)) {
			return;
		}

		// resolve has already checked that this selector exists on the entity.
		IAuthorSelector sel = se.SE.getSelector(selector);
		IPDBuilderData[] data = sel.getBuildData();
		// The pair is recorded before its dependencies are walked, so a cycle leading back to it
		// hits the isIncluded check and stops.
		se.Selectors.add(selector);
		fIncluded.put(se.getSEId(), se);

		// process build time dependencies
		for (int i = 0; i < data.length; i++) {
			// Only BuilderDependencies entries add dependencies; other build data is skipped.
			if (data[i] instanceof BuilderDependencies) {
				BuilderDependencies deps = (BuilderDependencies) data[i];
				BuildSEDependency[] seDeps = deps.getDependencies();
				for (int j = 0; j < seDeps.length; j++) {
					// resolve the SE Dependency
					String[] sels = seDeps[j].getSelectors();
					SEAndSelectors resolved = resolve(seDeps[j].getId(),
							CoreNomenclature.WILDCARD_VERSION_RANGE, sels);
					for (int k = 0; k < sels.length; k++) {
						include(resolved, sels[k]);
					}
				}
			}
		}

		// process the rses
		IAuthorReqShareEntity[] rses = sel.getRSEs();
		for (int i = 0; i < rses.length; i++) {
			IAuthorRequiredSelector[] reqSels = rses[i]
					.getRequiredSelectors();

			String[] sels = new String[reqSels.length];
			for (int j = 0; j < sels.length; j++) {
				sels[j] = reqSels[j].getId();
			}
			// Unlike build-time dependencies, which always use the wildcard range, required
			// entities are looked up with their own tolerance.
			SEAndSelectors resolved = resolve(rses[i].getId(), rses[i]
					.getTolerance(), sels);
			for (int j = 0; j < sels.length; j++) {
				include(resolved, sels[j]);
			}
		}
	}

	public SEAndSelectors[] getResults() {
		// Order follows the HashMap, not the order of discovery.
		return (SEAndSelectors[]) fIncluded.values().toArray(
				new SEAndSelectors[fIncluded.values().size()]);
	}

	/**
	 * Example: if "a" is recorded with selectors [x], then ("a", x) returns true and ("a", y)
	 * returns false, so y is later added to the same record.
	 */
	private boolean isIncluded(String seId, String selector) {
		SEAndSelectors inc = (SEAndSelectors) fIncluded.get(seId);
		if (inc != null) {
			return inc.Selectors.contains(selector);
		}
		return false;
	}

	private SEAndSelectors resolve(String seId, VersionRange tolerance,
			String[] selectors) throws CoreException {
		IAuthorShareableEntity se = null;
		// An ID seen before reuses its stored entity, so the tolerance only matters on the first
		// lookup of that ID.
		SEAndSelectors alreadyIncluded = (SEAndSelectors) fIncluded.get(seId);
		if (alreadyIncluded != null) {
			se = alreadyIncluded.SE;
		} else {
			se = fSearch.findShareableEntity(seId, tolerance,
					CoreNomenclature.WILDCARD_VERSION, new NullProgressMonitor());
			// A failed lookup aborts the whole closure with an error naming the SE ID.
			if (se == null) {
				throw new CoreException(CICDevCore.getDefault()
						.createErrorStatus(
								Messages.bind(
										Messages.TargetClosureGraph_unableToLocateSE,
										seId), null));
			}
		}
		SEAndSelectors ret = null;
		if (alreadyIncluded != null) {
			ret = alreadyIncluded;
		} else {
			ret = new SEAndSelectors();
		}
		ret.SE = se;
		// Every requested selector is checked before any is included; the first one missing on the
		// entity throws, naming the selector and the entity's display string.
		for (int i = 0; i < selectors.length; i++) {
			if (se.getSelector(selectors[i]) == null) {
				throw new CoreException(
						CICDevCore.getDefault()
								.createErrorStatus(
										Messages.bind(
												Messages.TargetClosureGraph_selectorDNE,
												selectors[i], se
														.getDisplayString()),
										null));
			}
		}
		return ret;
	}

}
