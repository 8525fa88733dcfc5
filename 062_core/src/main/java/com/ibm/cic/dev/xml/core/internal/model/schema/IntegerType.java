/*
 * Simple type named "integer" whose values are checked by parsing: null or empty text is invalid,
 * as is anything Integer.parseInt rejects.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.ISchema;

public class IntegerType extends SimpleType implements IValueRefinement {
	public IntegerType(ISchema schema) {
		super(schema);
		fRefName = "integer"; //$NON-NLS-1$
	}

	@Override
	public boolean isFixedValueSet() {
		// Values are open-ended rather than drawn from a fixed list.
		return false;
	}

	@Override
	public boolean isValueValid(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		try {
			// Limited to the 32-bit int range: "42" passes, while "1.5" and "3000000000" throw and
			// are reported invalid.
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
