/*
 * Checks a non-root element's attributes against the schema definition found for its path. Each
 * attribute the definition declares is passed to checkAttribute, and each attribute name on the
 * element that the definition does not know is reported as unexpected. Items with no resolved path
 * or definition are skipped.
 */
package com.ibm.cic.common.xml.core.internal.model.schema.rules;

import com.ibm.cic.common.xml.core.BaseAttributeRule;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.internal.Messages;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.IXMLPath;

public class SchemaAttributeRules extends BaseAttributeRule {

	@Override
	public void check(ISchema schema, ISourceConverter text, IXMLTextModelItem item) {
		if (item.isRoot()) {
			return;
		}
		IXMLPath path = CicXMLCore.getDefault().xmlItemToPath(item);
		//didn't find a parent item, so skip this part of the check
		if (path != null) {
			IElementDefinition def = schema.findByPath(path);
			if (def != null) {
				IAttributeDefinition[] attrs = def.getAttributes();
				// Loops over the schema's attributes rather than the item's, so declared
				// attributes the item does not set are still passed to checkAttribute.
				for (IAttributeDefinition attr : attrs) {
					String val = item.getAttributeValue(attr.getName());
					checkAttribute(item, attr, val, text);
				}
				//check to make sure there isn't any other attributes specified on this rule
				String[] names = item.getAttributeNames();
				for (String name : names) {
					IAttributeDefinition attr = def.getAttribueDefinition(name);
					// A null lookup means the schema does not declare this name.
					if (attr == null) {
						reportAttributeError(Messages.bind(Messages.SchemaAttributeRules_unexpectedAttr, name, item.getName()), item, name, item.getAttributeValue(name), text);
					}
				}

			}
		}

	}

	@Override
	public byte getCategory() {
		return IProblem.CATEGORY_VALIDATION;
	}

}
