/*
 * Base state shared by the plugin, feature and raw IU templates: the p2 references behind the
 * entity, a restricted flag, a selector name and per-artifact size records. Setting the root
 * reference also adds it to the reference list, so getP2References returns it together with extra
 * references such as a feature's jar unit. Size records are keyed by artifact id plus version
 * string, so a second size for the same key replaces the first.
 */
package com.ibm.cic.dev.p2.generator.internal.template;

import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.dev.p2.generator.internal.servu.IdentityUnit;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2Require;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * EclipseEntityT encapsulates the high-level/packaged Eclipse/Equinox content.
 */
public class EclipseEntityT extends IdentityUnit {
    protected ArrayList fArtifacts = new ArrayList(1);
    private ArrayList fP2Ius = new ArrayList(1);
    protected P2ReferenceT fP2Root;
    protected boolean fRestricted;
    protected HashMap fSizes = new HashMap();

    /**
     * The selection string name.
     */
    private String fSelectorName;

    public P2ReferenceT getRootP2Reference() {
        return fP2Root;
    }

    public void setRootP2Reference(P2ReferenceT ref) {
        fP2Root = ref;
        // Because the root goes into the list, it appears in getP2References. Setting a different
        // root later leaves the old one in the list.
        addP2Reference(fP2Root);
    }

    public P2ReferenceT[] getP2References() {
        return (P2ReferenceT[]) fP2Ius.toArray(new P2ReferenceT[fP2Ius.size()]);
    }

    public void addP2Reference(P2ReferenceT iuRef) {
        if (!fP2Ius.contains(iuRef)) {
            fP2Ius.add(iuRef);
        }
    }

    public boolean getRestricted() {
        return fRestricted;
    }

    public void setRestricted(boolean val) {
        fRestricted = val;
    }

    public void addSizeInfo(IP2ArtifactDescriptor descriptor, SizeT sz) {
        fSizes.put(makeKey(descriptor), sz);
    }

    private String makeKey(IP2ArtifactDescriptor desc) {
        StringBuffer buf = new StringBuffer();
        IP2ArtifactKey key = desc.getKey();
        // Id and version are joined without a separator; for example, id a.b with version 1.0
        // gives the key a.b1.0.
        buf.append(key.getId()).append(key.getVersionStr());
        return buf.toString();
    }

    public String getSelectorName() {
        return fSelectorName;
    }

    public void setSelectorName(String selector) {
        fSelectorName = selector;
    }

    public SizeT[] getSizes() {
        return (SizeT[]) fSizes.values().toArray(new SizeT[fSizes.size()]);
    }

    /**
     * Pairs an including entity with the requirement through which it includes another entity.
     * FeatureT and PluginT store these pairs, and FeatureT passes them to SelectionEmitter.
     */
    public static class FeatureAndRequire {
        public EclipseEntityT fFeature;
        public IP2Require fRequire;
    }
}
