/*
 * Selection generator driven by PluginT. Before each generate or generateAsFragment call, PluginT
 * calls initParameters with itself and a selector, which fills the fields those methods read.
 * generate builds a selection from the root unit's filter and the main selector.
 * generateAsFragment builds an NL fragment selection from the plugin and its fragment host.
 */
package com.ibm.cic.dev.p2.generator.internal.template;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.p2.generator.internal.SelectionEmitter;
import com.ibm.cic.p2.model.IP2InstallUnit;

import org.eclipse.core.runtime.CoreException;

/**
 * Generates the selection expressions for a plugin.
 */
public class IESPluginSelectorGenerator implements PluginSelectionGenerator {

    String fMainSelectorId;
    IP2InstallUnit RootUnit;
    PluginT Plugin;


    public void initParameters(PluginT t, String mainSelector) {
       // Requires the plugin's root reference to be set already, as EclipseTFactory.plugin does.
       RootUnit = t.getRootP2Reference().getP2Unit();
       fMainSelectorId = mainSelector;
       Plugin = t;
    }

    public IXMLTextModelItem generate() throws CoreException {
        String filter = RootUnit.getFilter();
        return SelectionEmitter.getSelection(filter, null, null, fMainSelectorId);
    }

    public IXMLTextModelItem generateAsFragment() throws CoreException {
        return SelectionEmitter.getNLFragmentSelection(Plugin, Plugin.getFragmentHost(), fMainSelectorId);
    }


}
