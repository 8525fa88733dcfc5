/*
 * Builds the selection expression for a plugin template from the filter on the plugin's root p2
 * unit and a main selector name; it supplies no fragment selection.
 */
package com.ibm.cic.dev.core.ccb.metadata;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.p2.generator.internal.SelectionEmitter;
import com.ibm.cic.dev.p2.generator.internal.template.PluginSelectionGenerator;
import com.ibm.cic.dev.p2.generator.internal.template.PluginT;

import org.eclipse.core.runtime.CoreException;

public class CCBPluginSelectionGenerator implements PluginSelectionGenerator {
	private PluginT fPlugin;
	private String fMain;

	/**
	 * initParameters must run first, because fPlugin is read here.
	 */
	public IXMLTextModelItem generate() throws CoreException {
		String filter = fPlugin.getRootP2Reference().getP2Unit().getFilter();
		return SelectionEmitter.getSelection(filter, null, null, fMain);
	}

	public IXMLTextModelItem generateAsFragment() {
		return null;
	}

	public void initParameters(PluginT t, String mainSelector) {
		this.fPlugin = t;
		this.fMain = mainSelector;
	}

}
