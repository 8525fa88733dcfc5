package com.ibm.ims.dli.types;

/**
 * A timestamp stored as EBCDIC text in the pattern given by the type qualifier.
 */
public class TimestampConverter extends DateTimeConverter {

	public TimestampConverter(String typeQualifier) {
		super(typeQualifier, "yyyy-MM-dd HH.mm.ss", "timestamp");
	}

	Object toObject(long time) {
		return new java.sql.Timestamp(time);
	}
}
