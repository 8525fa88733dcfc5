/*
 * Holds a container's plugins, features and raw IUs in three insertion-ordered lists. Each add
 * method appends only when the list does not already hold an equal element, and the getters return
 * typed arrays. Lookups scan the lists in order: plugins match on both id and version string,
 * features on id alone. updateNonSingletonState groups the plugins by id and, for each id whose
 * plugin is not a singleton, marks only the highest version as highest. Call it after all plugins
 * are added, because plugins added later are not re-evaluated.
 */
package com.ibm.cic.dev.p2.generator.internal.template;

import com.ibm.cic.author.core.tools.IVersioned;
import com.ibm.cic.author.core.tools.VersionHolder;
import com.ibm.cic.dev.p2.generator.internal.servu.IdentityUnit;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Common base for containers holding plugins and features.
 */
public class EclipseContainerT extends IdentityUnit {
    /**
     * These are raw ArrayLists whose elements are cast back on read, so each list must hold only
     * PluginT, FeatureT or RawIUT objects respectively. The typed add methods keep to this, and
     * ServiceUnitT reads the lists directly.
     */
    protected ArrayList fPlugins;
    protected ArrayList fFeatures;
    protected ArrayList fRawIUS;

    public EclipseContainerT(String id, String ver) {
        fId = id;
        fVersion = ver;
        fPlugins = new ArrayList();
        fFeatures = new ArrayList();
        fRawIUS = new ArrayList();
    }

    public void addFeature(FeatureT feature) {
        // The duplicate check relies on the element's equals, so adding an equal feature a second
        // time is ignored and the first one added stays.
        if (!fFeatures.contains(feature)) {
            fFeatures.add(feature);
        }
    }

    public void addPlugin(PluginT plug) {
        if (!fPlugins.contains(plug)) {
            fPlugins.add(plug);
        }
    }

    public PluginT[] getPlugins() {
        PluginT[] ret = new PluginT[fPlugins.size()];
        ret = (PluginT[]) fPlugins.toArray(ret);
        return ret;
    }

    /**
     * Returns the first plugin whose id and version string both equal the arguments, or null.
     * Neither argument may be null, because equals is called on them.
     */
    public PluginT getPlugin(String id, String version) {
        for (Iterator iter = fPlugins.iterator(); iter.hasNext();) {
            PluginT plugin = (PluginT) iter.next();
            if (id.equals(plugin.getId()) && version.equals(plugin.getVersionStr()))
                return plugin;
        }
        return null;
    }

    public FeatureT[] getFeatures() {
        FeatureT[] ret = new FeatureT[fFeatures.size()];
        ret = (FeatureT[]) fFeatures.toArray(ret);
        return ret;
    }

    /**
     * Matches on id only, so when several versions of one feature are present the first one added
     * is returned.
     */
    public FeatureT getFeature(String id) {
        for (Iterator iter = fFeatures.iterator(); iter.hasNext();) {
            FeatureT f = (FeatureT) iter.next();
            if (f.getId().equals(id))
                return f;
        }
        return null;
    }

    public void addRawIU(RawIUT iuT) {
        if (!fRawIUS.contains(iuT)) {
            fRawIUS.add(iuT);
        }
    }

    public RawIUT[] getRawIUs() {
        return (RawIUT[]) fRawIUS.toArray(new RawIUT[fRawIUS.size()]);
    }

    public void updateNonSingletonState() {
        ArrayList processed = new ArrayList();
        for (Iterator iter = fPlugins.iterator(); iter.hasNext();) {
            PluginT plug = (PluginT) iter.next();
            // The processed list makes each id's group evaluated once. For example, with
            // non-singleton plugins a 1.0 and a 2.0, the first a triggers evaluation and the
            // second is skipped.
            if (!plug.getSingleton() && !processed.contains(plug.getId())) {
                // Evaluate the highest version of this non-singleton plugin.
                VersionHolder versions = new VersionHolder();
                // The inner scan collects every plugin with the same id, whatever its own
                // singleton flag.
                for (Iterator iter2 = fPlugins.iterator(); iter2.hasNext();) {
                    PluginT p = (PluginT) iter2.next();
                    if (p.getId().equals(plug.getId())) {
                        versions.addVersion(p);
                    }
                }
                PluginT highest = (PluginT) versions.getHighest();
                highest.setHighestNonSingleton(true);
                IVersioned[] vers = versions.getAll();
                for (int i = 0; i < vers.length; i++) {
                    PluginT p = (PluginT) vers[i];
                    // Every other version of the group is reset to false, so a flag left over from
                    // an earlier run is cleared.
                    if (p.equals(highest))
                        continue;
                    p.setHighestNonSingleton(false);
                }
            }
            // The id is recorded for singleton plugins as well, so a later non-singleton plugin
            // with the same id is not evaluated.
            processed.add(plug.getId());
        }
    }
}
