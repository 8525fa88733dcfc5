package com.ibm.cic.dev.xml.core.internal.model.schema.rules;

import com.ibm.cic.dev.xml.core.BaseAttributeRule;
import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.ISourceConverter;
import com.ibm.cic.dev.xml.core.internal.Messages;
import com.ibm.cic.dev.xml.core.model.IProblem;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.xml.core.model.schema.IXMLPath;

/**
 * Checks an element's attributes against its schema definition. The root item is skipped, and an
 * item whose path has no definition is left unchecked. Each declared attribute is passed to
 * checkAttribute with the item's value for it, whether or not the item carries it. Each attribute
 * on the item that the definition does not declare is then reported as unexpected, together with
 * its value.
 */
public class SchemaAttributeRules extends BaseAttributeRule {
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.BaseAttributeRule#check(com.ibm.cic.dev.xml.core.model.schema.ISchema, com.ibm.cic.dev.xml.core.ISourceConverter, com.ibm.cic.dev.xml.core.model.IXMLTextModelItem)
	 */
	public void check(ISchema schema, ISourceConverter converter, IXMLTextModelItem item) {
		if (item.isRoot())
			return;
		IXMLPath path = CicXMLCore.getDefault().xmlItemToPath(item);	
		if (path != null) {
			IElementDefinition def = schema.findByPath(path);
			if (def != null) {
				IAttributeDefinition[] attrs = def.getAttributes();
				for (int i = 0; i < attrs.length; i++) {			
					// The value is fetched by the declared name, so a declared attribute that the
					// item lacks is still checked.
					String val = item.getAttributeValue(attrs[i].getName());
					checkAttribute(item,attrs[i], val, converter);
				}	
				String[] names = item.getAttributeNames();
				for (int i = 0; i < names.length; i++) {
					// A lookup miss means the attribute is not declared for this element.
					IAttributeDefinition attr = def.getAttribueDefinition(names[i]);
					if (attr == null){
						reportAttributeError(Messages.bind(Messages.SchemaAttributeRules_unexpectedAttr, 
								names[i],item.getName()),
								item,names[i], item.getAttributeValue(names[i]), converter);
					}
						
				}
				
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.model.schema.IRule#getCategory()
	 */
	public byte getCategory() {
		return IProblem.CATEGORY_VALIDATION;
	}

}
