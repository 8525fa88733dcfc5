/*
 * An element visitor carrying schema rules that callers add, remove and list as an array.
 */
package com.ibm.cic.common.xml.core.model.schema;

import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;

public interface ISchemaRuleVisitor extends IXMLElementVisitor {

	public abstract void addSchemaRule(ISchemaRule rule);

	public abstract void removeSchemaRule(ISchemaRule rule);
	
	public abstract ISchemaRule[] getRules();
}
