/*
 * Runs a selector expansion of an offering or fix against a profile, then reports either the
 * requirements it could not resolve or the content containers holding entities that would satisfy
 * them. Both public entry points build and expand a locator through the same private factory,
 * optionally hand it back through the first slot of an output array, and read results only if the
 * expansion status passes the tolerance check. The locator's overrides record misses and
 * containers in its own fields, which the getters read after expansion. A delegating variant also
 * asks other expanders before treating an entity as not installed.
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
	 * Return a map from the unresolved shareable entity identities to their
	 * requested version ranges.
	 * 
	 * @return unmodifiable map, or null if the expansion failed
	 */
	public static Map getUnresolved(Profile p, IOfferingOrFix offeringOrFix, IFeature[] featuresToInstall, SelectorExpander[] subExpanders, SelectorExpander[] outExpander, IProgressMonitor monitor) {
		// The locator is already expanded at this point, so the output slot gets it even when the
		// status check fails, and callers can inspect the failure.
		ExternalDependencyLocator expander = getExternalDependencyLocator(p, offeringOrFix, featuresToInstall, subExpanders, monitor);
		// The output array is optional; a null or empty array simply skips the hand-back.
		if (outExpander != null && outExpander.length > 0) {
			outExpander[0] = expander;
		}
		if (expander.isOK()) {
			return expander.getUnsatisfiedRequirements();
		}
		// Null marks a failed expansion, while a successful one with nothing unresolved yields an
		// empty map instead.
		return null;
	}

	/**
	 * Return a set of IContent containers that have shared entities that will
	 * satisfy missing requirements.
	 * 
	 * @return unmodifiable set, or null if the expansion failed
	 */
	public static Set getContainersOfUnresolved(Profile p, IOfferingOrFix offeringOrFix, IFeature[] featuresToInstall, SelectorExpander[] subExpanders, SelectorExpander[] outExpander, IProgressMonitor monitor) {
		ExternalDependencyLocator expander = getExternalDependencyLocator(p, offeringOrFix, featuresToInstall, subExpanders, monitor);
		if (outExpander != null && outExpander.length > 0) {
			outExpander[0] = expander;
		}
		if (expander.isOK()) {
			return expander.getContainersOfExternalSEs();
		}
		return null;

	}

	private static ExternalDependencyLocator getExternalDependencyLocator(Profile p, IOfferingOrFix offeringOrFix, IFeature[] featuresToInstall, SelectorExpander[] subExpanders, IProgressMonitor monitor) {
		ExternalDependencyLocator expander = null;
		// Anything that is not an IOffering is cast to IFix, and fixes always get the plain
		// locator, so subExpanders are ignored for them; for offerings a null feature array means
		// all of the offering's features.
		if (offeringOrFix instanceof IOffering) {
			IOffering offering = (IOffering) offeringOrFix;
			if (subExpanders == null) {
				expander = new ExternalDependencyLocator(p, offering, (featuresToInstall != null) ? featuresToInstall : OfferingUtil.getAllFeatures(offering), true);
			} else {
				//handle sub expanders
				expander = new ExternalDependencyLocatorWithDelegates(p, offering, (featuresToInstall != null) ? featuresToInstall : OfferingUtil.getAllFeatures(offering), subExpanders);
			}
		} else
			expander = new ExternalDependencyLocator(p, (IFix) offeringOrFix, true);
		// Expansion must happen before any getter, which throws unless the state is STATE_DONE.
		expander.expand(monitor);
		return expander;
	}

	private static class ExternalDependencyLocator extends SelectorExpander {

		/**
		 * Keyed by requirement identity, so if the same identity misses twice, put keeps only the
		 * last range.
		 */
		private Map unresolved = new LinkedHashMap(2);
		/**
		 * A set, so a container reported for several entities appears once, in first-seen order.
		 */
		private Set containers = new LinkedHashSet(2);

		protected ExternalDependencyLocator(Profile p, IOffering offering, boolean includeParentProperties) {
			super(p, offering, includeParentProperties);
		}

		protected ExternalDependencyLocator(Profile p, IOffering offering, IFeature[] featuresToInstall, boolean includeParentProperties) {
			super(p, offering, featuresToInstall, includeParentProperties);
		}

		protected ExternalDependencyLocator(Profile p, IFix fix, boolean includeParentProperties) {
			super(p, fix, includeParentProperties);
		}

		/**
		 * Delegates the lookup unchanged and only records a null result, with its range, as
		 * unresolved.
		 */
		protected IShareableEntity findShareableEntity(IIdentity requirementId, VersionRange r, IProgressMonitor monitor) {
			IShareableEntity se = super.findShareableEntity(requirementId, r, monitor);
			if (se == null)
				unresolved.put(requirementId, r);
			return se;
		}

		/**
		 * Captures the container of each entity reported as not installed; this set is what
		 * getContainersOfUnresolved returns.
		 */
		protected String generateComponentNotInstalledMsg(IShareableEntity se, IContent seContainer) {
			containers.add(seContainer);
			return null;
		}

		protected Map getUnsatisfiedRequirements() {
			if (this.getState() != STATE_DONE)
				throw new IllegalStateException("Should have been successfully expanded!"); //$NON-NLS-1$
			// Returns the shared immutable empty map when nothing was recorded, otherwise a
			// read-only view of the live map.
			return unresolved.isEmpty() ? Collections.EMPTY_MAP : Collections.unmodifiableMap(unresolved);
		}

		protected Set getContainersOfExternalSEs() {
			if (this.getState() != STATE_DONE)
				throw new IllegalStateException("Should have been successfully expanded!"); //$NON-NLS-1$
			return containers.isEmpty() ? Collections.EMPTY_SET : Collections.unmodifiableSet(containers);
		}

		protected boolean isOK() {
			IStatus status = getExpansionStatus();
			if (status.isOK()) {
				return true;
			}
			// Checks each leaf status; for example, leaves with codes 0 and
			// ERROR_CODE_UNRESOLVED_RSE give true, while any other code stops the loop and gives
			// false.
			List failures = MultiStatusUtil.getStatusLeaves(status);
			boolean bContinue = true;
			for (Iterator it = failures.iterator(); it.hasNext() && bContinue;) {
				IStatus s = (IStatus) it.next();
				int code = s.getCode();
				// only these status codes are tolerated
				switch (code) {
					case 0:
					case ERROR_CODE_UNRESOLVED_RSE:
					case ERROR_CODE_COMPONENT_REQUIRES_ANOTHER_FEATURE:
					case ERROR_CODE_UNRESOLVED_INSTALL_CONTEXT:
					case ERROR_CODE_INSTALLED_INCOMPATIBLE_WITH_INCLUDED:
						break;
					default:
						bContinue = false;
				}
			}

			return bContinue;
		}

	}

	private static class ExternalDependencyLocatorWithDelegates extends ExternalDependencyLocator {

		/**
		 * Must not be null, since every override loops over its length.
		 */
		private SelectorExpander[] delegates;

		public ExternalDependencyLocatorWithDelegates(Profile p, IOffering extnOffering, SelectorExpander[] delegates) {
			super(p, extnOffering, true);
			this.delegates = delegates;
		}

		public ExternalDependencyLocatorWithDelegates(Profile p, IOffering extnOffering, IFeature[] features, SelectorExpander[] delegates) {
			super(p, extnOffering, features, true);
			this.delegates = delegates;
		}

		/**
		 * Uses this expander's own selectors first, then asks each delegate in order until one
		 * returns a non-empty set.
		 */
		protected Set getInstalledSelectors(IShareableEntity se) {
			Set result = super.getInstalledSelectors(se);
			int i = 0;
			while (result.isEmpty() && i < delegates.length) {
				result = delegates[i].getInstalledSelectors(se);
				i++;
			}
			return result;
		}

		/**
		 * If the profile has no installed entity for the id, the first delegate with any entity
		 * for it supplies the first one in its collection's iteration order.
		 */
		protected IShareableEntity getInstalledShareableEntity(IIdentity id) {
			IShareableEntity se = super.getInstalledShareableEntity(id);
			int i = 0;
			while (se == null && i < delegates.length) {
				//Fall back to the first shareable entity known to a delegate
				Collection seSet = delegates[i].getAllShareableEntities(id);
				if (seSet.size() > 0) {
					com.ibm.cic.common.core.model.utils.SelectorExpander.ShareableEntityAndSelection seAndSel = (com.ibm.cic.common.core.model.utils.SelectorExpander.ShareableEntityAndSelection) seSet.iterator().next();
					se = seAndSel.getSE();
				}
				i++;
			}
			return se;
		}

		protected boolean isInstalled(IShareableEntity se, IIdentity selectorId) {
			// Checked before super and getIdentity, which would need a non-null entity.
			if (se == null) {
				return false;
			}
			boolean installed = super.isInstalled(se, selectorId);
			int i = 0;
			// Each delegate's entities for this identity are scanned across all their selections;
			// any selector whose identity equals selectorId counts as installed, and the outer
			// loop stops after the delegate that matched.
			while (!installed && i < delegates.length) {
				//Check that SE will satisfy any other possible selectors
				Collection seSet = delegates[i].getAllShareableEntities(se.getIdentity());
				if (seSet.size() > 0) {
					Iterator iter = seSet.iterator();
					while (iter.hasNext()) {
						com.ibm.cic.common.core.model.utils.SelectorExpander.ShareableEntityAndSelection seAndSel = (com.ibm.cic.common.core.model.utils.SelectorExpander.ShareableEntityAndSelection) iter.next();
						//compare selectors from delegated se to the selectorID
						Set selectors = seAndSel.getSelection();
						if (selectors != null) {
							Iterator sels = selectors.iterator();
							while (sels.hasNext()) {
								IContentSelector selector = (IContentSelector) sels.next();
								if (selector.getIdentity().equals(selectorId)) {
									installed = true;
								}
							}
						}
					}
				}
				i++;
			}
			return installed;
		}

		protected boolean isInstalled(IShareableEntity se) {
			boolean installed = super.isInstalled(se);
			int i = 0;
			// Installed if the base or any delegate says so, asking delegates in order and
			// stopping at the first yes.
			while (!installed && i < delegates.length) {
				installed = delegates[i].isInstalled(se);
				i++;
			}
			return installed;
		}

	}

}
