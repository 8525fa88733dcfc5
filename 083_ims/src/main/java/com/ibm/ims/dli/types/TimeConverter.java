package com.ibm.ims.dli.types;

/**
 * A time stored as EBCDIC text in the pattern given by the type qualifier.
 */
public class TimeConverter extends DateTimeConverter {

	public TimeConverter(String typeQualifier) {
		super(typeQualifier, "HH.mm.ss", "time");
	}

	Object toObject(long time) {
		return new java.sql.Time(time);
	}
}
