/*
 * Checks one attribute value of an element against its schema definition and reports each
 * violation through the inherited reporting methods. A missing required attribute is reported on
 * the element, while a prohibited or invalid value is reported on the attribute itself with the
 * help of the source converter. The three checks are independent, so one call can report more than
 * one error.
 */
package com.ibm.cic.dev.xml.core;

import com.ibm.cic.dev.xml.core.internal.Messages;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.xml.core.model.schema.BaseRule;
import com.ibm.cic.dev.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IReferencable;
import com.ibm.cic.dev.xml.core.model.schema.IValueRestriction;

/**
 * Useful base class for rules that deal with attribute values.
 * 
 */
public abstract class BaseAttributeRule extends BaseRule {
	private static final String COMMA_SPACE = ", "; //$NON-NLS-1$

	public void checkAttribute(IXMLTextModelItem item, IAttributeDefinition attr, String val,
			ISourceConverter converter) {
		// A null value means the attribute is absent; the error span starts one character past the
		// item's text span offset and is as long as the element name.
		if (attr.isRequired() && val == null) {
			reportError(Messages.bind(Messages.err_element_missing_attribute, item.getName(), attr
					.getName()), item.getTextSpan().getOffset() + 1, item.getName().length(), item
					.getStartLineNumber(), item);
		}
		if (attr.isProhibited() && val != null) {
			reportAttributeError(Messages.bind(Messages.err_prohibited_attribute, attr.getName(),
					item.getName()), item, attr.getName(), item.getAttributeValue(attr.getName()),
					converter);
		}
		if (val != null) {
			IReferencable type = attr.getAttributeType();
			if (type instanceof IValueRestriction) {
				IValueRestriction restrict = (IValueRestriction) type;
				// Only attribute types that implement IValueRestriction are checked here; values
				// of any other type pass without a report.
				if (!restrict.isValueValid(attr.getName(), val)) {
					StringBuffer buf = new StringBuffer(Messages.bind(
							Messages.err_attr_invalid_value, attr.getName()));
					String detail = restrict.getFailureMessage(attr.getName(), val);
					buf.append(' ');
					if (detail != null) {
						buf.append(detail);
						buf.append(' ');
					}
					// For a fixed set such as {"a", "b", "c"}, the text appended after the
					// valid-values message is "a, b, c", with no separator after the last entry.
					if (restrict.isFixedValueSet()) {
						buf.append(Messages.err_valid_values);
						String[] vals = restrict.getValues();
						for (int i = 0; i < vals.length; i++) {
							buf.append(vals[i]);
							if (i + 1 < vals.length) {
								buf.append(COMMA_SPACE);
							}
						}
					}
					reportAttributeError(buf.toString(), item, attr.getName(), val, converter);
				}
			}
		}
	}
}
