/*
 * Exposes a schema's root elements, namespace and resolver, looks up element definitions by path,
 * and stores custom value rules by name.
 */
package com.ibm.cic.common.xml.core.model.schema;

public interface ISchema {
	
	public IElementDefinition[] getRootElements();
	
	public String getNamespace();
	
	public IElementDefinition findByPath(IXMLPath logicalPath);	
	
	public ISchemaResolver getResolver();

	public void addTypeRule(String rulename, IValueRestriction rule);

	public IValueRestriction getCustomTypeRule(String name);
}
