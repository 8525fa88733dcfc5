/*
 * An element visitor that keeps a changeable set of schema rules, which can be added, removed and
 * listed.
 */
package com.ibm.cic.dev.xml.core.model.schema;

import com.ibm.cic.dev.xml.core.model.IXMLElementVisitor;

public interface ISchemaRuleVisitor extends IXMLElementVisitor {
	
	public void addSchemaRule(ISchemaRule rule);
	public void removeSchemaRule(ISchemaRule rule);
	public ISchemaRule[] getRules();
}
