/*
 * Feature template that reports itself as a feature patch, so FeatureT.getIsFeature returns false
 * for it. Its target tolerance is a version range built from the target version that allows
 * qualifier changes.
 */
package com.ibm.cic.dev.p2.generator.internal.template;

import com.ibm.cic.common.core.utils.VersionUtil;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class FeaturePatchT extends SuFragmentFeatureT {

    public FeaturePatchT(String id, String ver, boolean ignore,
            boolean restricted) {
        super(id, ver, ignore, restricted);
    }

    @Override
    public boolean getIsFeaturePatch() {
        return true;
    }

    @Override
    public String getTargetTolerance() {
        String version = getTargetVersion();
        VersionRange tol = VersionUtil
                .getAllowQualiferChangesTolerance(new Version(version));
        return tol.toString();
    }
}
