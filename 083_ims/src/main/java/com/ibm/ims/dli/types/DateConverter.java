package com.ibm.ims.dli.types;

/**
 * A date stored as EBCDIC text in the pattern given by the type qualifier.
 */
public class DateConverter extends DateTimeConverter {

	public DateConverter(String typeQualifier) {
		super(typeQualifier, "yyyy-MM-dd", "date");
	}

	Object toObject(long time) {
		return new java.sql.Date(time);
	}
}
