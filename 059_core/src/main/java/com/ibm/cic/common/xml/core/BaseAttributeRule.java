package com.ibm.cic.common.xml.core;

import com.ibm.cic.common.xml.core.internal.Messages;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.BaseRule;
import com.ibm.cic.common.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.common.xml.core.model.schema.IReferencable;
import com.ibm.cic.common.xml.core.model.schema.IValueRestriction;

/**
 * {@link ISchemaRule} that contains methods useful to developers wishing to
 * implement their own rule for checking attribute values.
 */
public abstract class BaseAttributeRule extends BaseRule {

    private static final String COMMA_SPACE = ", ";

    /**
     * Check the value of the input attribute and report errors if the attribute
     * is not valid.
     * 
     * @param item
     *            the containing item
     * @param attr
     *            the schema definition of the attribute
     * @param val
     *            the current value
     * @param converter
     *            converter for converting offset to line numbers
     */
    public void checkAttribute(IXMLTextModelItem item, IAttributeDefinition attr, String val,
            ISourceConverter converter) {
        // The span starts one past the item's text offset and covers only the element name,
        // because a missing attribute has no text of its own to mark.
        if (attr.isRequired() && val == null) {
            reportError(Messages.bind(Messages.err_element_missing_attribute, item.getName(), attr.getName()),
                    item.getTextSpan().getOffset() + 1, item.getName().length(), item.getStartLineNumber(), item);
        }
        if (attr.isProhibited() && val != null) {
            reportAttributeError(Messages.bind(Messages.err_prohibited_attribute, attr.getName(), item.getName()), item,
                    attr.getName(), item.getAttributeValue(attr.getName()), converter);
        }

        // Type restrictions are checked only for attributes that are present, so an absent
        // optional attribute is never a value error.
        if (val != null) {
            IReferencable test = attr.getAttributeType();
            if (test instanceof IValueRestriction) {
                IValueRestriction restrict = (IValueRestriction) test;
                if (!restrict.isValueValid(attr.getName(), val)) {
                    // Message layout is: base text, a space, the optional detail plus a space,
                    // then the allowed values, e.g. "a, b, c".
                    StringBuffer buf = new StringBuffer(Messages.bind(Messages.err_attr_invalid_value, attr.getName()));
                    String detail = restrict.getFailureMessage(attr.getName(), val);
                    buf.append(' ');
                    if (detail != null) {
                        buf.append(detail);
                        buf.append(' ');
                    }
                    if (restrict.isFixedValueSet()) {
                        buf.append(Messages.err_valid_values);
                        String[] vals = restrict.getValues();
                        for (int i = 0; i < vals.length; ++i) {
                            buf.append(vals[i]);
                            // The separator goes only between values, so there is no trailing ",
                            // ".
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
