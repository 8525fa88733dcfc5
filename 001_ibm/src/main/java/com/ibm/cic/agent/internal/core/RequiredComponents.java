/*
 * Finds what an offering or fix needs that is not already installed in a profile, by running a
 * selector expansion whose lookups are intercepted. Both public methods build and expand a locator
 * through getExternalDependencyLocator and can hand it back through the first slot of
 * expanderHolder. They then return either the identities and version ranges that could not be
 * found, or the content whose components are not installed. When delegate expanders are given,
 * each installation query asks the profile first and then each delegate in order, so anything a
 * delegate reports counts as installed. A null result means isOK rejected the expansion status.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.MultiStatusUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.service.resolver.VersionRange;

public class RequiredComponents {

	/**
	 * Returns a read-only map from each missing identity to the version range last requested for
	 * it, an empty map when nothing is missing, or null when isOK rejects the expansion.
	 */
	public static Map getUnresolved(Profile profile, IOfferingOrFix root, IFeature[] featuresToExpand, SelectorExpander[] delegates,
			SelectorExpander[] expanderHolder, IProgressMonitor monitor) {
		ExternalDependencyLocator expander = getExternalDependencyLocator(profile, root, featuresToExpand,
				delegates, monitor);
		// expanderHolder is an optional out-parameter; with a null or empty array the locator is
		// not handed back.
		if (expanderHolder != null && expanderHolder.length > 0) {
			expanderHolder[0] = expander;
		}
		if (expander.isOK()) {
			return expander.getUnsatisfiedRequirements();
		} else {
			return null;
		}
	}

	/**
	 * Same flow as getUnresolved, but returns the content objects collected by
	 * generateComponentNotInstalledMsg, or null when the expansion is rejected.
	 */
	public static Set getContainersOfUnresolved(Profile profile, IOfferingOrFix root, IFeature[] featuresToExpand, SelectorExpander[] delegates,
			SelectorExpander[] expanderHolder, IProgressMonitor monitor) {
		ExternalDependencyLocator expander = getExternalDependencyLocator(profile, root, featuresToExpand,
				delegates, monitor);
		if (expanderHolder != null && expanderHolder.length > 0) {
			expanderHolder[0] = expander;
		}
		if (expander.isOK()) {
			return expander.getContainersOfExternalSEs();
		} else {
			return null;
		}
	}

	private static ExternalDependencyLocator getExternalDependencyLocator(Profile profile, IOfferingOrFix root,
			IFeature[] featuresToExpand, SelectorExpander[] delegates, IProgressMonitor monitor) {
		ExternalDependencyLocator expander;
		// Any root that is not an offering is cast to a fix, and for fixes both featuresToExpand
		// and delegates go unused.
		if (root instanceof IOffering) {
			IOffering offering = (IOffering) root;
			if (delegates == null) {
				// A null feature list means that all features of the offering are expanded.
				expander = new ExternalDependencyLocator(profile, offering, featuresToExpand != null ? featuresToExpand
						: OfferingUtil.getAllFeatures(offering), true);
			} else {
				expander = new ExternalDependencyLocatorWithDelegates(profile, offering,
						featuresToExpand != null ? featuresToExpand : OfferingUtil.getAllFeatures(offering),
						delegates);
			}
		} else {
			expander = new ExternalDependencyLocator(profile, (IFix) root, true);
		}
		// Expansion runs before the locator is returned, so the result getters see a finished
		// state.
		expander.expand(monitor);
		return expander;
	}

	private static class ExternalDependencyLocator extends SelectorExpander {

		/**
		 * Both collections keep insertion order; a repeated identity keeps its first position but
		 * takes the latest range.
		 */
		private Map unresolved = new LinkedHashMap(2);
		private Set containers = new LinkedHashSet(2);

		protected ExternalDependencyLocator(Profile profile, IOffering offering, boolean expandAlreadyInstalled) {
			super(profile, offering, expandAlreadyInstalled);
		}

		protected ExternalDependencyLocator(Profile profile, IOffering offering, IFeature[] featuresToExpand, boolean expandAlreadyInstalled) {
			super(profile, offering, featuresToExpand, expandAlreadyInstalled);
		}

		protected ExternalDependencyLocator(Profile profile, IFix fix, boolean expandAlreadyInstalled) {
			super(profile, fix, expandAlreadyInstalled);
		}

		protected com.ibm.cic.common.core.model.IShareableEntity findShareableEntity(IIdentity id, VersionRange range,
				IProgressMonitor m) {
			// A lookup miss is recorded, and null is still returned so the base expansion carries
			// on with its own handling of a missing entity.
			IShareableEntity result = super.findShareableEntity(id, range, m);
			if (result == null) {
				unresolved.put(id, range);
			}
			return result;
		}

		protected String generateComponentNotInstalledMsg(IShareableEntity se, IContent content) {
			// Instead of building a message, the content is collected and null is returned.
			containers.add(content);
			return null;
		}

		protected Map getUnsatisfiedRequirements() {
			// 4: expansion finished successfully
			if (getState() != 4)
				throw new IllegalStateException("Should have been successfully expanded!"); //$NON-NLS-1$
			// Callers get a read-only view, or the shared empty map when nothing was recorded.
			return unresolved.isEmpty() ? Collections.EMPTY_MAP : Collections.unmodifiableMap(unresolved);
		}

		protected Set getContainersOfExternalSEs() {
			// 4: expansion finished successfully
			if (getState() != 4)
				throw new IllegalStateException("Should have been successfully expanded!"); //$NON-NLS-1$
			return containers.isEmpty() ? Collections.EMPTY_SET : Collections.unmodifiableSet(containers);
		}

		protected boolean isOK() {
			IStatus es = getExpansionStatus();
			if (es.isOK())
				return true;
			// Only the leaves of the status tree are checked, and the loop stops at the first leaf
			// whose code is not tolerated. For example, leaves with codes 102 and 108 give true,
			// while 102 and 110 give false; an empty leaf list gives true.
			List failures = MultiStatusUtil.getStatusLeaves(es);
			boolean ok = true;
			for (Iterator iterator = failures.iterator(); iterator.hasNext() && ok;) {
				IStatus fs = (IStatus) iterator.next();
				int code = fs.getCode();
				// only these failure codes are tolerated
				ok = code == 0 || code == 102 || code == 108 || code == 109 || code == 107;

			}
			return ok;
		}

	}

	private static class ExternalDependencyLocatorWithDelegates extends ExternalDependencyLocator {

		private SelectorExpander[] delegates;

		public ExternalDependencyLocatorWithDelegates(Profile profile, IOffering extnOffering, SelectorExpander[] delegates) {
			super(profile, extnOffering, true);
			this.delegates = delegates;
		}

		public ExternalDependencyLocatorWithDelegates(Profile profile, IOffering extnOffering, IFeature[] featuresToExpand,
				SelectorExpander[] delegates) {
			super(profile, extnOffering, featuresToExpand, true);
			this.delegates = delegates;
		}

		/**
		 * Uses the profile's selectors if there are any, otherwise the first non-empty set from a
		 * delegate; if all are empty, the last empty set asked for is returned.
		 */
		protected Set getInstalledSelectors(IShareableEntity se) {
			Set installed = super.getInstalledSelectors(se);
			for (int i = 0; installed.isEmpty() && i < delegates.length; ++i) {
				installed = delegates[i].getInstalledSelectors(se);
			}
			return installed;
		}

		protected IShareableEntity getInstalledShareableEntity(IIdentity id) {
			// Falls back to the first entity from the first delegate that holds any entity with
			// this identity.
			IShareableEntity installed = super.getInstalledShareableEntity(id);
			for (int i = 0; installed == null && i < delegates.length; ++i) {
				Collection<ShareableEntityAndSelection> delegateSEs = delegates[i].getAllShareableEntities(id);
				if (delegateSEs.size() > 0) {
					ShareableEntityAndSelection seAndSel = delegateSEs.iterator().next();
					installed = seAndSel.getSE();
				}
			}
			return installed;
		}

		protected boolean isInstalled(IShareableEntity se, IIdentity selectorId) {
			if (se == null)
				return false;
			// True if the profile has the selector; otherwise true if any delegate's selection for
			// the same identity contains a selector with an equal identity.
			boolean installed = super.isInstalled(se, selectorId);
			for (int i = 0; !installed && i < delegates.length; ++i) {
				Collection<ShareableEntityAndSelection> delegateSEs = delegates[i].getAllShareableEntities(se.getIdentity());
				if (delegateSEs.size() > 0) {
					for (Iterator iter = delegateSEs.iterator(); iter.hasNext();) {
						ShareableEntityAndSelection seAndSel = (ShareableEntityAndSelection) iter.next();
						Set selectors = seAndSel.getSelection();
						if (selectors != null) {
							for (Iterator sels = selectors.iterator(); sels.hasNext();) {
								final IContentSelector s = (IContentSelector) sels.next();
								if (s.getIdentity().equals(selectorId)) {
									installed = true;
								}
							}
						}
					}
				}
			}
			return installed;
		}

		protected boolean isInstalled(IShareableEntity se) {
			// True if the entity is installed in the profile or in any delegate, asked in order
			// until one answers yes.
			boolean installed = super.isInstalled(se);
			for (int i = 0; !installed && i < delegates.length; ++i) {
				installed = delegates[i].isInstalled(se);
			}
			return installed;
		}

	}

}
