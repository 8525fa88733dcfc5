package com.ibm.ims.dli;

import com.ibm.ims.dli.types.TypeConverter;

/**
 * A field as the database metadata describes it; key type 2201 is the segment's unique key
 * field, 2200 an ordinary field.
 */
public class DatabaseField extends BaseField {

	private String imsName;
	private int keyType;
	private String remarks;

	public DatabaseField(String name, Class<?> type, TypeConverter typeConverter, int length, String imsName, int keyType, String remarks) {
		super(name, type, typeConverter, length);
		this.imsName = imsName;
		this.keyType = keyType;
		this.remarks = remarks;
	}

	public String getIMSName() {
		return imsName;
	}

	public int getKeyType() {
		return keyType;
	}

	public String getRemarks() {
		return remarks;
	}
}
