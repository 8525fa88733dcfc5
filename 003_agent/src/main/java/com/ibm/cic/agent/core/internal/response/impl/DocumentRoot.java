package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IConfigElement;
import com.ibm.cic.agent.core.internal.response.IDocumentRoot;

import java.util.List;

/**
 * Root of a parsed response file; its config child is the document element.
 */
public class DocumentRoot extends Element implements IDocumentRoot {

	public DocumentRoot(String elmName) {
		super(elmName);
	}

	public IConfigElement getConfig() {
		List configs = getChildren(IConfigElement.NAME);
		return configs.isEmpty() ? null : (IConfigElement) configs.get(0);
	}

	/**
	 * Adds the config child; a root holds one config, so this is called once.
	 */
	public void setConfig(IConfigElement config) {
		addChild(config);
	}
}
