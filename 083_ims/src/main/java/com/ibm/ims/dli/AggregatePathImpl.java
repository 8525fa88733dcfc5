package com.ibm.ims.dli;

import java.util.Hashtable;

/**
 * A path built on the client to hold a result row of aggregates and expressions; besides the
 * data it keeps which of its fields are null.
 */
public class AggregatePathImpl extends PathImpl {

	private Hashtable<String, Boolean> nullFields = new Hashtable<String, Boolean>();

	public AggregatePathImpl() {
		super();
	}

	public void setFieldNullIndicator(String fieldName, boolean isNull) {
		nullFields.put(fieldName, Boolean.valueOf(isNull));
	}

	/**
	 * Whether the field is null; null when no indicator was set for it.
	 */
	public Boolean isFieldNull(String fieldName) {
		return nullFields.get(fieldName);
	}

	public Object clone() {
		AggregatePathImpl copy = (AggregatePathImpl) super.clone();
		copy.nullFields = new Hashtable<String, Boolean>(nullFields);
		return copy;
	}
}
