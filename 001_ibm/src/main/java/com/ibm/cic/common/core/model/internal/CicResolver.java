/*
 * Links references between parsed contents. resolve() takes each offering or fix, finds its
 * assembly by id and optional version among the shareable entities, links the included entities of
 * that assembly, following included assemblies recursively, and then links features to the
 * assembly's selectors. resolve(boolean) instead walks every assembly added and then links the
 * entities registered through addUnresolved. Links that are already set are kept, so resolving
 * again only fills the gaps.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.ICicResolver;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.utils.OfferingUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Links offerings and fixes to the assembly they name, the assembly's included entities to the
 * shareable entities parsed with them, and the features to the assembly's selectors.
 */
public class CicResolver implements ICicResolver {

	/**
	 * The list given to the constructor is used as it is, so the add methods write into the
	 * caller's list.
	 */
	private final List/*<IContent>*/ contents;

	private final List/*<IIncludedShareableEntity>*/ unresolved = new ArrayList();

	public CicResolver(List contents) {
		this.contents = contents;
	}

	/**
	 * A resolver to which the candidates and the entities to resolve are added one by one.
	 */
	public CicResolver() {
		this(new ArrayList());
	}

	public void addAssembly(IAssembly assembly) {
		contents.add(assembly);
	}

	public void addSU(IShareableUnit su) {
		contents.add(su);
	}

	public void addUnresolved(IIncludedShareableEntity ise) {
		unresolved.add(ise);
	}

	/**
	 * Links the included entities added as unresolved, and those of the assemblies added, to the
	 * shareable units and assemblies added. Problems name the content added first.
	 * 
	 * @param reportUnresolved whether an included entity left without a match is an error
	 */
	public IStatus resolve(boolean reportUnresolved) {
		// Only shareable entities can be matched; offerings and fixes in contents are left out.
		List ses = new ArrayList();
		for (Iterator it = contents.iterator(); it.hasNext();) {
			Object content = it.next();
			if (content instanceof IShareableEntity)
				ses.add(content);
		}
		// Shared by all the assemblies, so an assembly included from several places is walked only
		// once.
		List done = new ArrayList();
		for (Iterator it = ses.iterator(); it.hasNext();) {
			Object se = it.next();
			if (se instanceof IAssembly)
				resolveIncluded((IAssembly) se, ses, done);
		}
		// Only the unresolved list can add problems here; unmatched children of the assemblies
		// walked above are not reported.
		MultiStatus result = newMultiStatus();
		for (Iterator it = unresolved.iterator(); it.hasNext();) {
			IIncludedShareableEntity ise = (IIncludedShareableEntity) it.next();
			link(ise, ses);
			// The message names the identity of the first content, or null when contents is empty.
			if (reportUnresolved && ise.getShareableEntity() == null)
				result.add(error(NLS.bind(NLS.SelectorExpander_Unresolved_included_component, new Object[] {
						contents.isEmpty() ? null : ((IContent) contents.get(0)).getIdentity(),
						ise.getIdentity(), ise.getVersion() })));
		}
		// Without problems the shared OK status is returned in place of the empty MultiStatus.
		return result.isOK() ? Status.OK_STATUS : (IStatus) result;
	}

	public IContent getContent() {
		// Returns the first offering or fix; failing that the first content; and null for an empty
		// list.
		for (Iterator it = contents.iterator(); it.hasNext();) {
			Object content = it.next();
			if (content instanceof IOfferingOrFix)
				return (IContent) content;
		}
		return contents.isEmpty() ? null : (IContent) contents.get(0);
	}

	public List getContents() {
		return contents;
	}

	public IStatus resolve() {
		List ses = new ArrayList();
		for (Iterator it = contents.iterator(); it.hasNext();) {
			Object content = it.next();
			if (content instanceof IShareableEntity)
				ses.add(content);
		}
		MultiStatus result = newMultiStatus();
		for (Iterator it = contents.iterator(); it.hasNext();) {
			Object content = it.next();
			if (content instanceof IOfferingOrFix)
				result.merge(resolve((IOfferingOrFix) content, ses));
		}
		return result.isOK() ? Status.OK_STATUS : (IStatus) result;
	}

	/**
	 * Resolves one offering or fix against the given shareable entities.
	 * 
	 * @return OK, or the problems found (missing or ambiguous assembly, missing selector)
	 */
	public static IStatus resolve(IOfferingOrFix element, List/*<IShareableEntity>*/ ses) {
		MultiStatus result = newMultiStatus();
		IAssembly assembly = element.getAssembly();
		// The search runs only when no assembly is linked and an assembly id is given; an assembly
		// already linked goes straight to resolving its included entities.
		if (assembly == null && element.getAssemblyId() != null) {
			IShareableEntity found = null;
			for (Iterator it = ses.iterator(); it.hasNext();) {
				IShareableEntity se = (IShareableEntity) it.next();
				// A null assembly version matches an entity of any version with the id.
				if (!matches(se, element.getAssemblyId(), element.getAssemblyVersion()))
					continue;
				// The search goes on after an error: a match that is not an assembly is reported,
				// and a second matching assembly is reported while the first stays found and is
				// still linked.
				if (!(se instanceof IAssembly)) {
					result.add(error(NLS.bind(NLS.CICParser_non_assembly_referenced, element.getIdentity(), se.getIdentity())));
				} else if (found != null) {
					result.add(error(NLS.bind(NLS.CICParser_found_more_than_one_match_for_assembly, element.getIdentity(),
							element.getAssemblyId(), element.getAssemblyVersion())));
				} else {
					found = se;
				}
			}
			if (found == null) {
				result.add(error(NLS.bind(NLS.CICParser_cannot_find_assembly_of, element.getIdentity(), element.getAssemblyId(),
						element.getAssemblyVersion())));
			} else {
				assembly = (IAssembly) found;
				element.setAssembly(assembly);
			}
		}
		if (assembly != null) {
			resolveIncluded(assembly, ses, new ArrayList());
			if (element instanceof IOffering && ((IOffering) element).getFeatureGroup() != null) {
				IFeature[] features = OfferingUtil.getAllFeatures((IOffering) element);
				for (int i = 0; i < features.length; i++) {
					IFeature feature = features[i];
					// Features that are already linked, and those without a selector id, are
					// skipped.
					if (feature.getSelector() != null || feature.getSelectorIdentity() == null)
						continue;
					IContentSelector selector = assembly.getSelector(feature.getSelectorIdentity(), false);
					// A missing selector is only a warning, but it still makes the result not OK,
					// so the MultiStatus is returned.
					if (selector == null)
						result.add(new Status(IStatus.WARNING, CICParser.PLUGIN_ID, NLS.bind(
								NLS.CICParser_cannot_find_selector_for_feature, feature.getSelectorIdentity(), feature.getIdentity())));
					else
						feature.setSelector(selector);
				}
			}
		}
		return result.isOK() ? Status.OK_STATUS : (IStatus) result;
	}

	/**
	 * Links each included entity to the entity of its id and version, or else to the highest
	 * version within its tolerance; included assemblies are followed in turn.
	 */
	private static void resolveIncluded(IShareableEntity parent, List ses, List done) {
		// Guards against cycles: an assembly that includes itself through a chain of inclusions is
		// walked only once.
		if (done.contains(parent))
			return;
		done.add(parent);
		for (Iterator it = parent.getChildren().iterator(); it.hasNext();) {
			Object child = it.next();
			if (!(child instanceof IIncludedShareableEntity))
				continue;
			IIncludedShareableEntity ise = (IIncludedShareableEntity) child;
			link(ise, ses);
			// Recursion goes on only through links that reach an assembly.
			if (ise.getShareableEntity() instanceof IAssembly)
				resolveIncluded(ise.getShareableEntity(), ses, done);
		}
	}

	private static void link(IIncludedShareableEntity ise, List ses) {
		// An existing link is never replaced.
		if (ise.getShareableEntity() != null)
			return;
		IShareableEntity best = null;
		for (Iterator sit = ses.iterator(); sit.hasNext();) {
			IShareableEntity se = (IShareableEntity) sit.next();
			if (!se.getIdentity().getId().equals(ise.getIdentity().getId()))
				continue;
			// An exact version wins even when it is found later. Otherwise the highest version
			// within tolerance is kept: with a tolerance of [1.0,2.0) and candidates 1.2 and 1.5,
			// the 1.5 entity is linked.
			if (se.getVersion().equals(ise.getVersion())) {
				best = se;
				break;
			}
			// With a null tolerance, only an exact version can match.
			if (ise.getTolerance() != null && ise.getTolerance().isIncluded(se.getVersion())
					&& (best == null || best.getVersion().compareTo(se.getVersion()) < 0))
				best = se;
		}
		// With no match the included entity stays unlinked, which resolve(true) reports as an
		// error.
		if (best != null)
			ise.setShareableEntity(best);
	}

	private static boolean matches(IContent content, IIdentity id, Version version) {
		return content.getIdentity().getId().equals(id.getId()) && (version == null || version.equals(content.getVersion()));
	}

	private static MultiStatus newMultiStatus() {
		// A MultiStatus with code 0 and an empty message, used only to collect children.
		return new MultiStatus(CICParser.PLUGIN_ID, 0, "", null); //$NON-NLS-1$
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, CICParser.PLUGIN_ID, message);
	}
}
