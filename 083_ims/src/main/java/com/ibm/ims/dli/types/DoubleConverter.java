/*
 * Reads and writes floating-point fields from their big-endian IEEE bits; a length of 4 means
 * float, and any other length is handled as an 8-byte double.
 */
package com.ibm.ims.dli.types;

import java.util.Vector;

/**
 * IEEE floating point: 4 bytes as float, 8 bytes as double.
 */
public class DoubleConverter extends TypeConverter {

	public Object readObject(byte[] ioArea, int start, int length, Class<?> objectType, Vector<String> warningMessages) throws ConversionException {
		long bits = readBinary(ioArea, start, length);
		Number n = (length == 4) ? (Number) Float.valueOf(Float.intBitsToFloat((int) bits)) : (Number) Double.valueOf(Double.longBitsToDouble(bits));
		return convertNumber(n, objectType);
	}

	public void writeObject(byte[] ioArea, int start, int length, Object object, Vector<String> warningMessages) throws ConversionException {
		double d = toBigDecimal(object).doubleValue();
		// The float's 32 bits are widened without sign, and writeBinary stores only the low 4
		// bytes.
		writeBinary(ioArea, start, length, (length == 4) ? Float.floatToIntBits((float) d) & 0xFFFFFFFFL : Double.doubleToLongBits(d));
	}
}
