/*
 * Defines an extension that serializes to DOM and accepts child serializables, along with the
 * extension element and point attribute names.
 */
package com.ibm.cic.author.core.model.plugin;

import com.ibm.cic.author.core.model.IDOMSerializable;

public interface IAuthorExtensionPoint extends IDOMSerializable {
	public static final String ELEMENT_EXTENSION = "extension"; //$NON-NLS-1$
	public static final String ATTR_POINT = "point"; //$NON-NLS-1$
	
	public abstract void addChild(IDOMSerializable child);
}
