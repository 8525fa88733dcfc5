package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.ISourceConverter;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.xml.core.model.schema.ISchemaRule;
import com.ibm.cic.dev.xml.core.model.schema.ISchemaRuleVisitor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class checks whether each node of xml file meets the schema
 * requirements
 */
public class SchemaRuleVisitor implements ISchemaRuleVisitor {

	private ArrayList fRules;
	private ISchema fSchema;
	private ISourceConverter fConverter;

	/**
	 * Constructor for SchemaRuleVisitor
	 */
	public SchemaRuleVisitor(ISchema schema, ISourceConverter converter){
		fSchema = schema;
		fRules = new ArrayList(3);
		fConverter = converter;
	}
	
	/**
	 * This method collects the validation checks to occur. One way to
	 * add rules is to provide the embedded rules in the schema. A rule
	 * such as minLength, maxLength and length are checked through schema.
	 * 
	 * @param rule com.ibm.cic.dev.xml.core.model.schema.ISchemaRule
	 */
	public void addSchemaRule(ISchemaRule rule) {
		fRules.add(rule);
	}
	
	/**
	 * This method returns the registered rules.
	 * 
	 * @return com.ibm.cic.dev.xml.core.model.schema.ISchemaRule[]
	 */
	public ISchemaRule[] getRules(){
		ISchemaRule[] ret = new ISchemaRule[fRules.size()];
		return (ISchemaRule[]) fRules.toArray(ret);
	}
	
	/**
	 * This method removes a schema validation check.
	 * 
	 * @param rule com.ibm.cic.dev.xml.core.model.schema.ISchemaRule
	 */
	public void removeSchemaRule(ISchemaRule rule) {
		fRules.remove(rule);
	}

	/**
	 * Skips items whose prefix differs from the schema namespace; otherwise
	 * runs every rule on the item.
	 * 
	 * @param item com.ibm.cic.dev.xml.core.model.IXMLTextModelItem
	 * @return boolean
	 */
	public boolean visit(IXMLTextModelItem item) {
		// Items with no prefix are always checked; items with another prefix are skipped and visit
		// returns false.
		if(item.getNSPrefix() != null && !item.getNSPrefix().equals(fSchema.getNamespace()))
			return false;
		Iterator iter = fRules.iterator();
		while (iter.hasNext()) {
			ISchemaRule rule = (ISchemaRule) iter.next();
			// Rules run in the order added; each reports on its own and none stops the rest.
			rule.check(fSchema, fConverter, item);
		}
		return true;

	}

}
