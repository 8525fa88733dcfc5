package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.ISchemaRule;
import com.ibm.cic.common.xml.core.model.schema.ISchemaRuleVisitor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Applies each registered rule in insertion order to every visited item that belongs to this
 * schema's namespace.
 */
public class SchemaRuleVisitor implements ISchemaRuleVisitor {

	private final ArrayList fRules;
	private final ISchema fSchema;
	private final ISourceConverter fConverter;

	/**
	 * Constructor
	 * 
	 * @param schema
	 * @param converter
	 */
	public SchemaRuleVisitor(ISchema schema, ISourceConverter converter) {
		fSchema = schema;
		fRules = new ArrayList(3);
		fConverter = converter;
	}

	/**
	 * Add a rule to be included in this rule visit. During the test, each rule
	 * will be visited for all elements or attributes found in the document
	 */
	public void addSchemaRule(ISchemaRule rule){
		fRules.add(rule);
	}

	/**
	 * @return all the rules currently included in this visitor
	 */
	public ISchemaRule[] getRules() {
		ISchemaRule[] ret = new ISchemaRule[fRules.size()];
		return (ISchemaRule[]) fRules.toArray(ret);
	}

	/**
	 * Remove a previously added ISchemaRule
	 * 
	 * @param rule
	 */
	public void removeSchemaRule(ISchemaRule rule) {
		fRules.remove(rule);
	}
	/**
	 * Visit an element or attribute of the given schema
	 * 
	 * @return whether or not the item is part of the schema
	 */
	public boolean visit(IXMLTextModelItem item) {
		// Items with no prefix are always checked; prefixed items are checked only when the prefix
		// equals the schema namespace string.
		if (item.getNSPrefix() != null && !item.getNSPrefix().equals(fSchema.getNamespace())) {
			// don't test items not in this namespace
			return false;
		}
		Iterator iter = fRules.iterator();
		while (iter.hasNext()) {
			ISchemaRule element = (ISchemaRule) iter.next();
			element.check(fSchema, fConverter,item);
		}
		return true;
	}

}
