package com.ibm.cic.dev.p2.generator.resolved.internal;

import com.ibm.cic.dev.p2.generator.internal.servu.FeatureDescription;
import com.ibm.cic.dev.p2.generator.internal.template.FeaturePatchT;
import com.ibm.cic.dev.p2.generator.internal.template.FeatureT;
import com.ibm.cic.dev.p2.generator.internal.template.NLFeatureT;
import com.ibm.cic.dev.p2.internal.FeatureGroup;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.P2Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * A feature of a resolved service unit: its resolved feature group (id without the feature group
 * segments), the bundles it owns, the features it includes, its SE dependencies (one selector per
 * SE), and its NL or feature patch role.
 */
public class ResolvedFeature extends Resolved {
	private FeatureGroup fGroup;
	private ResolvedServiceUnit fOwner;
	private ArrayList<ResolvedBundle> fBundles = new ArrayList<ResolvedBundle>();
	private ArrayList<ResolvedFeature> fIncluded = new ArrayList<ResolvedFeature>(1);
	private LinkedHashMap<String, String> fSeDeps = new LinkedHashMap<String, String>();
	private LinkedHashSet<String> fNLSets = new LinkedHashSet<String>();
	private boolean fNL;
	private String[] fLocales;
	private ResolvedFeature fNLHost;
	private ResolvedFeature fPatchTarget;

	public ResolvedFeature(FeatureGroup group) {
		fGroup = group;
		fId = P2Tools.stripFeatureGroupSegments(group.getId());
		fVersion = group.getVersion();
	}

	public FeatureGroup getGroup() {
		return fGroup;
	}

	public IP2InstallUnit getUnit() {
		return fGroup.getUnit();
	}

	public void setOwner(ResolvedServiceUnit owner) {
		fOwner = owner;
	}

	public ResolvedServiceUnit getOwner() {
		return fOwner;
	}

	public void addIncludedFeature(ResolvedFeature feature) {
		if (!fIncluded.contains(feature)) {
			fIncluded.add(feature);
		}
	}

	public ResolvedFeature[] getIncludedFeatures() {
		return fIncluded.toArray(new ResolvedFeature[fIncluded.size()]);
	}

	public void setIsNLFeature(boolean nl) {
		fNL = nl;
	}

	public boolean isNLFeature() {
		return fNL;
	}

	public void setLocales(String[] locales) {
		fLocales = locales;
	}

	/**
	 * A feature patch is a feature that requires a feature imported with patch="true".
	 */
	public boolean isFeaturePatch() {
		if (fGroup.getFeatureJar() == null)
			return false;
		FeatureDescription[] req = fGroup.getRequiredFeatures();
		for (int i = 0; i < req.length; i++) {
			if (req[i].getPatch())
				return true;
		}
		return false;
	}

	public void setFeaturePatchTargetFeature(ResolvedFeature target) {
		fPatchTarget = target;
	}

	public ResolvedFeature getFeaturePatchTargetFeature() {
		return fPatchTarget;
	}

	public void addBundle(ResolvedBundle bundle) {
		if (!fBundles.contains(bundle)) {
			fBundles.add(bundle);
		}
	}

	public void removeBundle(ResolvedBundle bundle) {
		fBundles.remove(bundle);
	}

	public ResolvedBundle[] getOwnedBundles() {
		return fBundles.toArray(new ResolvedBundle[fBundles.size()]);
	}

	public ResolvedBundle getBundle(String id, String version) {
		for (ResolvedBundle b : fBundles) {
			if (b.fId.equals(id) && b.fVersion.equals(version))
				return b;
		}
		return null;
	}

	/**
	 * The first owned bundle with this id whose version lies in the range.
	 */
	public ResolvedBundle getBundle(String id, VersionRange range) {
		for (ResolvedBundle b : fBundles) {
			if (b.fId.equals(id) && (range == null || range.isIncluded(new Version(b.fVersion))))
				return b;
		}
		return null;
	}

	/**
	 * One selector per SE: a later dependency on the same SE replaces the selector.
	 */
	public void addDependency(String seId, String selector) {
		fSeDeps.put(seId, selector);
	}

	public String[] getSeDependencies() {
		return fSeDeps.keySet().toArray(new String[fSeDeps.size()]);
	}

	public String getSeSelector(String seId) {
		return fSeDeps.get(seId);
	}

	public void addNLSet(String setId) {
		fNLSets.add(setId);
	}

	public void setNLHost(ResolvedFeature host) {
		fNLHost = host;
	}

	public ResolvedFeature getNLHost() {
		return fNLHost;
	}

	/**
	 * The feature template: an NL feature template hosted by the NL host, a feature patch template
	 * hosted by the patched feature, else a plain feature template; with the NL set selectors and a
	 * plugin template per owned bundle.
	 */
	public FeatureT toTemplateObject() {
		FeatureT ret;
		if (fNL) {
			NLFeatureT nl = new NLFeatureT(fId, fVersion, fLocales);
			nl.setHost(fNLHost);
			ret = nl;
		} else if (isFeaturePatch()) {
			FeaturePatchT fp = new FeaturePatchT(fId, fVersion, false, false);
			fp.setHost(fPatchTarget);
			ret = fp;
		} else {
			ret = new FeatureT(fId, fVersion, false, false);
		}
		for (String set : fNLSets) {
			ret.addNLSetSelector(set);
		}
		for (ResolvedBundle b : fBundles) {
			ret.addPlugin(b.toTemplateObject(ret));
		}
		return ret;
	}
}
