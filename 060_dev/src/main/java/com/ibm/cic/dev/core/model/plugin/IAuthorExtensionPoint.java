/*
 * An extension element that can be serialized and given child serializables; the constants name
 * its tag and point attribute.
 */
package com.ibm.cic.dev.core.model.plugin;

import com.ibm.cic.dev.core.model.IDOMSerializable;

public interface IAuthorExtensionPoint extends IDOMSerializable {

	public static final String ELEMENT_EXTENSION = "extension"; //$NON-NLS-1$
	
	public static final String ATTR_POINT = "point"; //$NON-NLS-1$
	
	
	public void addChild(IDOMSerializable child);
	
}
