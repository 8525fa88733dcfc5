package com.ibm.cic.dev.p2.generator.internal.template;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.eclipse.core.runtime.CoreException;

/**
 * Generates the selection expressions of a plugin template (see PluginT.getSelection).
 */
public interface PluginSelectionGenerator {

	public void initParameters(PluginT t, String mainSelector);

	public IXMLTextModelItem generate() throws CoreException;

	public IXMLTextModelItem generateAsFragment() throws CoreException;
}
