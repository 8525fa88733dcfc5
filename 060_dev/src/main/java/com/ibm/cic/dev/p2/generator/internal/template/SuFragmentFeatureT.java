/*
 * Holds template data for a feature that targets a host feature. setHost must be called before any
 * getter, since the host id and version come from fHost. The target id, the target version and the
 * default version-range tolerance come from the host's owning unit.
 */
package com.ibm.cic.dev.p2.generator.internal.template;

import com.ibm.cic.common.core.utils.VersionUtil;
import com.ibm.cic.dev.p2.generator.resolved.internal.ResolvedFeature;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public abstract class SuFragmentFeatureT extends FeatureT {

	private ResolvedFeature fHost;

	public SuFragmentFeatureT(String id, String ver, boolean ignore, boolean restricted) {
		super(id, ver, ignore, restricted);
	}

	public void setHost(ResolvedFeature host) {
		fHost = host;
	}
	public String getHostId() {
		return fHost.fId;
	}
	public String getHostVersion() {
		return fHost.fVersion;
	}
	public String getTargetTolerance() {
		VersionRange defTol = VersionUtil.getDefaultTolerance(new Version(getTargetVersion()));
		return defTol.toString();
	}
	public String getTargetId() {
		return fHost.getOwner().fId;
	}
	
	protected String getTargetVersion() {
		return fHost.getOwner().fVersion;
	}
	
}
