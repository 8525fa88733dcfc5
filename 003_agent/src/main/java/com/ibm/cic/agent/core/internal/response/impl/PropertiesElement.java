package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IPropertiesElement;

import java.util.List;

/**
 * The property children of a Properties element.
 */
public class PropertiesElement extends ActionElement implements IPropertiesElement {

	public PropertiesElement() {
		super(NAME);
	}

	public List getProperty() {
		return getChildren("property"); //$NON-NLS-1$
	}
}
