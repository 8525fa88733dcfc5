/*
 * Builds templates from resolved units. A plugin comes from a bundle unit, with that unit as its
 * root reference. A feature comes from a feature group whose id has its feature-group segments
 * stripped, with the group unit as root and the group's jar unit as an extra reference. Both are
 * created neither ignored nor restricted.
 */
package com.ibm.cic.dev.p2.generator.internal.template;

import com.ibm.cic.dev.p2.internal.BundleUnit;
import com.ibm.cic.dev.p2.internal.FeatureGroup;
import com.ibm.cic.p2.model.P2Tools;

public class EclipseTFactory {

  public static PluginT plugin(BundleUnit unit,
      PluginSelectionGenerator selectionGen) {
    PluginT ret = new PluginT(unit.getId(), unit.getVersion(), unit.getUnit()
        .isSingleton(), false, false, selectionGen);
    P2ReferenceT p2Ref = new P2ReferenceT(unit.getUnit());
    // Setting the root on a PluginT also derives its selector name from id, version and the unit's
    // singleton flag.
    ret.setRootP2Reference(p2Ref);
    return ret;
  }

  public static FeatureT feature(FeatureGroup group) {
    FeatureT t = new FeatureT(P2Tools.stripFeatureGroupSegments(group.getId()),
        group.getVersion(), false, false);
    P2ReferenceT ref = new P2ReferenceT(group.getUnit());
    t.setRootP2Reference(ref);

    // add in the jar reference
    P2ReferenceT jar = new P2ReferenceT(group.getJarUnit());
    t.addP2Reference(jar);
    return t;
  }
}
