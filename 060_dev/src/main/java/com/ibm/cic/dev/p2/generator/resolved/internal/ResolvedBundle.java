package com.ibm.cic.dev.p2.generator.resolved.internal;

import com.ibm.cic.dev.p2.generator.internal.template.FeatureT;
import com.ibm.cic.dev.p2.generator.internal.template.IESPluginSelectorGenerator;
import com.ibm.cic.dev.p2.generator.internal.template.P2ReferenceT;
import com.ibm.cic.dev.p2.generator.internal.template.PluginT;
import com.ibm.cic.dev.p2.internal.BundleUnit;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

import java.util.ArrayList;

/**
 * A bundle of a resolved service unit: its p2 unit, the features that own it (with the requirement
 * through which each includes it) and, for an NL fragment, its host bundle.
 */
public class ResolvedBundle extends Resolved {
	private BundleUnit fBundle;
	private ArrayList<ResolvedFeature> fOwners = new ArrayList<ResolvedFeature>(1);
	private ArrayList<IP2Require> fOwnerReqs = new ArrayList<IP2Require>(1);
	private ResolvedBundle fFragmentHost;

	public ResolvedBundle(BundleUnit bundle) {
		fBundle = bundle;
		fId = bundle.getId();
		fVersion = bundle.getVersion();
	}

	public BundleUnit getBundleUnit() {
		return fBundle;
	}

	public IP2InstallUnit getUnit() {
		return fBundle.getUnit();
	}

	/**
	 * An owner already recorded is kept once, with its first requirement.
	 */
	public void addOwner(ResolvedFeature feature, IP2Require require) {
		if (!fOwners.contains(feature)) {
			fOwners.add(feature);
			fOwnerReqs.add(require);
		}
	}

	public ResolvedFeature[] getOwners() {
		return fOwners.toArray(new ResolvedFeature[fOwners.size()]);
	}

	public void setFragmentHost(ResolvedBundle host) {
		fFragmentHost = host;
	}

	public ResolvedBundle getFragmentHost() {
		return fFragmentHost;
	}

	/**
	 * The plugin template of this bundle, rooted at its p2 unit. With an owning feature template,
	 * the plugin records that feature and the requirement through which the feature includes it;
	 * null for a bundle listed by the service unit itself.
	 */
	public PluginT toTemplateObject(FeatureT owner) {
		IP2InstallUnit unit = getUnit();
		PluginT ret = new PluginT(fId, fVersion, unit.isSingleton(), false, false, new IESPluginSelectorGenerator());
		ret.setRootP2Reference(new P2ReferenceT(unit));
		if (owner != null) {
			for (int i = 0; i < fOwners.size(); i++) {
				if (fOwners.get(i).fId.equals(owner.getId()) && fOwnerReqs.get(i) != null) {
					ret.addFeatureInclude(owner, fOwnerReqs.get(i));
				}
			}
		}
		if (fFragmentHost != null) {
			ret.setFragmentHost(fFragmentHost.toTemplateObject(null));
		}
		return ret;
	}
}
