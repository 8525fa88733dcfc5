/*
 * Container for a serviceable unit. Adding a feature also links that feature back to this unit,
 * and FeatureT.getUnitId and getUnitVersion then read the link. getReferencedP2Units puts into the
 * caller's set the p2 units of every reference of its features, plugins and raw IUs.
 * hasPlainFeatureContent tells whether any feature is neither NL nor a patch.
 */
package com.ibm.cic.dev.p2.generator.internal.template;

import com.ibm.cic.p2.model.IP2InstallUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class ServiceUnitT extends EclipseContainerT {

    public ServiceUnitT(String id, String ver) {
        super(id, ver);
    }

    public void addFeature(FeatureT feature) {
        super.addFeature(feature);
        // The back-link is set even when the feature was already present and so not added again.
        feature.setServiceableUnit(this);
    }

    public void getReferencedP2Units(Set<IP2InstallUnit> collector) {
        getFromList(fFeatures, collector);
        getFromList(fPlugins, collector);
        getFromList(fRawIUS, collector);
    }

    private void getFromList(ArrayList entities, Set<IP2InstallUnit> collector) {
        for (Iterator iter = entities.iterator(); iter.hasNext();) {
            // The cast holds because all three lists are filled only through add methods taking
            // FeatureT, PluginT or RawIUT.
            EclipseEntityT ee = (EclipseEntityT) iter.next();
            P2ReferenceT[] refs = ee.getP2References();
            for (int i = 0; i < refs.length; i++) {
                collector.add(refs[i].getP2Unit());
            }
        }
    }

    public boolean hasPlainFeatureContent() {
        for (Iterator iter = fFeatures.iterator(); iter.hasNext();) {
            FeatureT feature = (FeatureT) iter.next();
            if (feature.getIsFeature()) {
                return true;
            }
        }
        return false;
    }
}
