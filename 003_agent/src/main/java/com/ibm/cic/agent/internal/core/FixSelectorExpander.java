package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * Expands an installed offering with the shareable entities supplied by its installed fixes,
 * which take precedence over those found through the offering. The fix being removed, when it is
 * one of them, supplies none.
 */
public class FixSelectorExpander extends SelectorExpander {
	private final Map ses = new HashMap(); // Map(IIdentity -> IShareableEntity)

	public FixSelectorExpander(Profile profile, IOffering offering, IFeature[] features,
			IOfferingOrFix removed, boolean isInstalling) {
		super(profile, offering, features, isInstalling);
		IFix[] fixes = profile.getInstallRegistry().getInstalledFixes(offering);
		for (int i = 0; i < fixes.length; i++) {
			if (!fixes[i].equals(removed)) {
				addFixEntities(fixes[i]);
			}
		}
	}

	private void addFixEntities(IFix fix) {
		for (Iterator i = fix.getAssembly().getChildren().iterator(); i.hasNext();) {
			Object child = i.next();
			if (!(child instanceof IIncludedShareableEntity)) continue;
			IShareableEntity se = ((IIncludedShareableEntity) child).getShareableEntity();
			if (se == null) continue;
			// When several fixes supply the same entity, the highest version wins.
			IShareableEntity prev = (IShareableEntity) ses.get(se.getIdentity());
			if (prev == null || se.compareVersion(prev) > 0)
				ses.put(se.getIdentity(), se);
		}
	}

	protected IShareableEntity findShareableEntity(IIdentity id, VersionRange tolerance,
			IProgressMonitor monitor) {
		IShareableEntity se = (IShareableEntity) ses.get(id);
		return se != null ? se : super.findShareableEntity(id, tolerance, monitor);
	}

	protected IShareableEntity findShareableEntity(IIncludedShareableEntity ise,
			IProgressMonitor monitor) {
		IShareableEntity se = (IShareableEntity) ses.get(ise.getIdentity());
		return se != null ? se : super.findShareableEntity(ise, monitor);
	}
}
