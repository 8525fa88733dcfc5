/*
 * Template for a feature that records its plugins, included features, the entities including it
 * with their requirements, NL selector ids, build dependencies on software entities, and the
 * serviceable unit that owns it. The constructor sets its selector name from the id.
 * getReferencedP2Units puts into a caller-supplied set the p2 units of the feature's own
 * references and of each plugin's references. getSelection builds a selection from the root unit's
 * filter and the including pairs, and getBuildDependencies turns the SE-to-selectors map into an
 * XML item.
 */
package com.ibm.cic.dev.p2.generator.internal.template;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.buildtime.internal.BuildSEDependency;
import com.ibm.cic.dev.core.model.buildtime.internal.BuilderDependencies;
import com.ibm.cic.dev.core.model.buildtime.internal.BuilderDependencyProvider;
import com.ibm.cic.dev.p2.generator.GeneratorNomenclature;
import com.ibm.cic.dev.p2.generator.internal.SelectionEmitter;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * A FeatureT represents a normal feature mapped to an IU. (see getIsFeature).
 * 
 */
public class FeatureT extends EclipseEntityT {
    private ArrayList<PluginT> fPlugins;
    private ArrayList/* <FeatureT>(s) */fIncFeatures;
    private ArrayList/* <FeatureAndRequire>(s) */fIncludingFeatures;
    private HashSet fNLSelectors;
    /**
     * Maps an SE id to an ArrayList of selector strings; it is filled only by
     * addSEAndSelectorDependency.
     */
    private HashMap fSEDepends; // string, list of selectors
    /**
     * ServiceUnitT.addFeature sets this back-link. getUnitId and getUnitVersion dereference it, so
     * they need it set first.
     */
    private ServiceUnitT fUnit;

    public FeatureT(String id, String ver, boolean ignore, boolean restricted) {
        fId = id;
        fVersion = ver;
        fIgnore = ignore;
        fRestricted = restricted;
        fPlugins = new ArrayList<PluginT>();
        fIncFeatures = new ArrayList();
        fIncludingFeatures = new ArrayList(1);
        fNLSelectors = new HashSet();
        fSEDepends = new HashMap();
        // The selector is computed once from fId here and is not recomputed afterwards.
        String selector = GeneratorNomenclature.makeFeatureSelector(fId);
        setSelectorName(selector);
    }

    public void addPlugin(PluginT plugin) {
        // Unlike the container's addPlugin, there is no duplicate check, so the same plugin can be
        // listed twice.
        fPlugins.add(plugin);
    }

    public boolean getIsFeature() {
        // A feature counts as plain only when it is neither NL nor a patch; NLFeatureT and
        // FeaturePatchT override those flags.
        if (getIsNL() || getIsFeaturePatch())
            return false;
        return true;
    }

    public boolean getIsNL() {
        return false;
    }

    public boolean getIsFeaturePatch() {
        return false;
    }

    /**
     * Because the collector is a Set, a unit reached both from the feature and from one of its
     * plugins ends up in it once.
     */
    public void getReferencedP2Units(Set<IP2InstallUnit> collector) {
        for (P2ReferenceT refT : getP2References()) {
            collector.add(refT.getP2Unit());
        }

        for (PluginT plugin : fPlugins) {
            for (P2ReferenceT refT : plugin.getP2References()) {
                collector.add(refT.getP2Unit());
            }
        }
    }

    public void addIncludedFeature(FeatureT feature) {
        fIncFeatures.add(feature);
    }

    public String[] getNLSelectors() {
        return (String[]) fNLSelectors.toArray(new String[fNLSelectors.size()]);
    }

    public void addNLSetSelector(String setId) {
        fNLSelectors.add(setId);
    }

    public PluginT[] getPlugins() {
        PluginT[] ret = new PluginT[fPlugins.size()];
        ret = fPlugins.toArray(ret);
        return ret;
    }

    public FeatureT[] getIncludedFeatures() {
        FeatureT[] incF = (FeatureT[]) fIncFeatures
                .toArray(new FeatureT[fIncFeatures.size()]);
        return incF;
    }

    public void setServiceableUnit(ServiceUnitT unitT) {
        fUnit = unitT;
    }

    public void addIncludingFeature(EclipseEntityT feature,
            IP2Require requirement) {
        FeatureAndRequire fr = new FeatureAndRequire();
        fr.fFeature = feature;
        fr.fRequire = requirement;
        fIncludingFeatures.add(fr);
    }

    /**
     * Returns only the entity half of each pair, in the order the pairs were added.
     */
    public EclipseEntityT[] getIncludingFeatures() {
        EclipseEntityT[] ret = new EclipseEntityT[fIncludingFeatures.size()];
        Iterator iter = fIncludingFeatures.iterator();
        int i = 0;
        while (iter.hasNext()) {
            FeatureAndRequire fr = (FeatureAndRequire) iter.next();
            ret[i] = fr.fFeature;
            i++;
        }
        return ret;
    }

    public IXMLTextModelItem getSelection(String featureSel)
            throws CoreException {
        // Features only rely on a single root p2 unit (of its filter)
        String filter = getRootP2Reference().getP2Unit().getFilter();
        // The pair array gives SelectionEmitter both the including entities and their
        // requirements; the third argument is passed as null.
        return SelectionEmitter.getSelection(filter,
                (FeatureAndRequire[]) fIncludingFeatures
                        .toArray(new FeatureAndRequire[fIncludingFeatures
                                .size()]), null, featureSel);
    }

    public boolean getHasBuildDependencies() {
        // True once at least one SE has been added through addSEAndSelectorDependency.
        if (fSEDepends.size() > 0) {
            return true;
        }
        return false;
    }

    public IXMLTextModelItem getBuildDependencies() throws CoreException {
        BuilderDependencies deps = new BuilderDependencies();
        // Produces one BuildSEDependency per SE id, carrying all its selectors in the order they
        // were added. The order of the SEs follows HashMap iteration and is not fixed.
        for (Iterator iter = fSEDepends.keySet().iterator(); iter.hasNext();) {
            String seId = (String) iter.next();
            ArrayList selArr = (ArrayList) fSEDepends.get(seId);
            String[] sels = (String[]) selArr.toArray(new String[selArr.size()]);
            BuildSEDependency seDep = new BuildSEDependency();
            seDep.setSEId(seId);
            seDep.setSelectors(sels);
            deps.addDependency(seDep);
        }
        BuilderDependencyProvider provider = new BuilderDependencyProvider();
        IXMLTextModelItem depXML = provider.toXML(deps);
        return depXML;
    }

    /**
     * @return Returns the unit.
     */
    public ServiceUnitT getUnit() {
        return fUnit;
    }

    public String getUnitId() {
        return fUnit.getId();
    }

    public String getUnitVersion() {
        return fUnit.getVersionStr();
    }

    /**
     * Add a package load module dependency, by SE and selector for building.
     * 
     * @param se
     *            package load module (software entity id).
     * @param selector
     *            selector id listed in the SE that is required for this feature
     */
    public void addSEAndSelectorDependency(String se, String selector) {
        // The list is created on the first use of an SE. Duplicate selectors are kept, so adding
        // (se1, s) twice gives [s, s].
        ArrayList sels = (ArrayList) fSEDepends.get(se);
        if (sels == null) {
            sels = new ArrayList(1);
            fSEDepends.put(se, sels);
        }
        sels.add(selector);
    }
}
