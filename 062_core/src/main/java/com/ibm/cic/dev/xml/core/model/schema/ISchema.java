/*
 * A loaded schema: root elements and namespace, element lookup by path, its resolver, and a
 * registry of named custom value restrictions.
 */
package com.ibm.cic.dev.xml.core.model.schema;

public interface ISchema {
	
	public IElementDefinition[] getRootElements();
	
	public String getNamespace();

	public IElementDefinition findByPath(IXMLPath path);
	
	public ISchemaResolver getResolver();
	
	public void addTypeRule(String name, IValueRestriction rule);
	
	public IValueRestriction getCustomTypeRule(String name);
}
