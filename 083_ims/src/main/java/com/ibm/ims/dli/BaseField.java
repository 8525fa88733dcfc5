package com.ibm.ims.dli;

import java.util.Vector;

import com.ibm.ims.dli.types.TypeConverter;

/**
 * A field of a segment: its name, Java type, stored length and the converter between the two.
 */
public class BaseField {

	protected String name;
	protected Class<?> type;
	protected TypeConverter typeConverter;
	protected int length;
	/** Hidden from database metadata (e.g. a generated or system field). */
	public boolean isHiddenFieldDBMD = false;

	public BaseField(String name, Class<?> type, TypeConverter typeConverter, int length) {
		this.name = name;
		this.type = type;
		this.typeConverter = typeConverter;
		this.length = length;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}

	public TypeConverter getTypeConverter() throws DLIException {
		return typeConverter;
	}

	public int getLength() {
		return length;
	}

	/**
	 * With no target type the value comes as the field's own type.
	 */
	public Object readObject(byte[] ioArea, int offset, Class<?> targetType, Vector<String> warningMessages) throws DLIException {
		return typeConverter.readObject(ioArea, offset, length, targetType == null ? type : targetType, warningMessages);
	}

	/**
	 * With treatInvalidDecimalAsNull set, decimal data that does not convert reads as null.
	 */
	public Object readObject(byte[] ioArea, int offset, Class<?> targetType, Vector<String> warningMessages, boolean treatInvalidDecimalAsNull) throws DLIException {
		try {
			return readObject(ioArea, offset, targetType, warningMessages);
		} catch (com.ibm.ims.dli.types.ConversionException e) {
			if (treatInvalidDecimalAsNull && typeConverter instanceof com.ibm.ims.dli.types.PackedDecimalConverter) {
				return null;
			}
			throw e;
		}
	}

	public void writeObject(byte[] ioArea, int offset, Object value, Vector<String> warningMessages) throws DLIException {
		typeConverter.writeObject(ioArea, offset, length, value, warningMessages);
	}

	public byte[] getUnconvertedBytes(byte[] ioArea, int offset) {
		byte[] b = new byte[length];
		System.arraycopy(ioArea, offset, b, 0, length);
		return b;
	}

	public void setUnconvertedBytes(byte[] ioArea, int offset, byte[] value) {
		System.arraycopy(value, 0, ioArea, offset, Math.min(length, value.length));
	}
}
