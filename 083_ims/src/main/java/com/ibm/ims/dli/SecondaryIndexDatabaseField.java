package com.ibm.ims.dli;

import com.ibm.ims.dli.types.TypeConverter;

/**
 * A search field of a secondary index, usable in qualifications but not read from the segment.
 */
public class SecondaryIndexDatabaseField extends DatabaseField {

	public SecondaryIndexDatabaseField(String name, Class<?> type, TypeConverter typeConverter, int length, String imsName) {
		super(name, type, typeConverter, length, imsName, 2200, null);
	}
}
