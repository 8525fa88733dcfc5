/*
 * Template for a plugin that holds its singleton flag, whether it is the highest non-singleton
 * version, an optional fragment host, the features including it, and a selection generator.
 * getSelection and getFragmentSelection both re-initialise the generator with this plugin and the
 * selector before generating. If one generator is shared by several plugins, it reflects whichever
 * plugin called last. Setting the root reference also derives the selector name.
 */
package com.ibm.cic.dev.p2.generator.internal.template;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.p2.generator.GeneratorNomenclature;
import com.ibm.cic.p2.model.IP2Require;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

public class PluginT extends EclipseEntityT {
    /**
     * Set by EclipseContainerT.updateNonSingletonState and false until then.
     */
    private boolean fHighest;
    private PluginSelectionGenerator fSelGen;
    private PluginT fFragHost;
    private boolean fSingleton;
    private ArrayList<FeatureAndRequire> fFeatureIncs = new ArrayList<FeatureAndRequire>(1);

    public PluginT(String id, String ver, boolean singleton, boolean ignore,
            boolean restricted, PluginSelectionGenerator generator) {
        fId = id;
        fVersion = ver;
        fIgnore = ignore;
        fRestricted = restricted;
        fSingleton = singleton;
        fSelGen = generator;
       
    }

    public boolean getHighestNonSingleton() {
        return fHighest;
    }

    public void setHighestNonSingleton(boolean value) {
        fHighest = value;
    }

    public IXMLTextModelItem getSelection(String selectorId)
            throws CoreException {
        // initParameters must come first, because the generator reads the root unit and the
        // selector it stores there.
        fSelGen.initParameters(this, selectorId);
        return fSelGen.generate();
    }

    public IXMLTextModelItem getFragmentSelection(String mainSelector) throws CoreException {
        fSelGen.initParameters(this, mainSelector);
        return fSelGen.generateAsFragment();
    }

    public void setRootP2Reference(P2ReferenceT ref) {
        super.setRootP2Reference(ref);
        // The selector uses the unit's singleton flag rather than fSingleton.
        // EclipseTFactory.plugin takes both from the same unit, so they agree there.
        String selector = GeneratorNomenclature.makePluginSelector(fId,
                fVersion, ref.getP2Unit().isSingleton());
        setSelectorName(selector);
    }

    public boolean getSingleton() {
        return fSingleton;
    }

    public PluginSelectionGenerator getSelectorGenerator() {
        return fSelGen;
    }

    /**
     * hashCode and equals only delegate to the superclass, so a plugin's identity in container
     * contains checks is whatever IdentityUnit defines.
     */
    public int hashCode() {
        return super.hashCode();
    }

    public boolean equals(Object other) {
        return super.equals(other);
    }
    
    /**
     * Records a feature that includes this plugin through the given requirement.
     */
    public void addFeatureInclude(FeatureT feature, IP2Require requirement) {
        FeatureAndRequire fr = new FeatureAndRequire();
        fr.fFeature = feature;
        fr.fRequire = requirement;
        fFeatureIncs.add(fr);
    }

    public void setFragmentHost(PluginT host) {
    	fFragHost = host;
    }
    
    /**
     * Null unless setFragmentHost was called; IESPluginSelectorGenerator passes this value into
     * the NL fragment selection.
     */
    public PluginT getFragmentHost() {
    	return fFragHost;
    }

}
