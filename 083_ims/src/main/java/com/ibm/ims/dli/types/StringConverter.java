/*
 * Reads EBCDIC text as a String, as a copy of its bytes, or as a number parsed from the text.
 * Writes text left-aligned and padded with blanks to the field length.
 */
package com.ibm.ims.dli.types;

import java.util.Vector;

/**
 * EBCDIC character data, blank padded on write and with trailing blanks kept on read.
 */
public class StringConverter extends TypeConverter {

	public Object readObject(byte[] ioArea, int start, int length, Class<?> objectType, Vector<String> warningMessages) throws ConversionException {
		String s = new String(ioArea, start, length, EBCDIC);
		if (objectType == null || objectType == String.class || objectType == Object.class) {
			return s;
		}
		if (objectType == byte[].class) {
			byte[] b = new byte[length];
			System.arraycopy(ioArea, start, b, 0, length);
			return b;
		}
		// Any other requested type parses the trimmed text as a number: 00042 read as Integer
		// gives 42, and text that isn't numeric raises ConversionException.
		return convertNumber(toBigDecimal(s), objectType);
	}

	public void writeObject(byte[] ioArea, int start, int length, Object object, Vector<String> warningMessages) throws ConversionException {
		// toPlainString keeps a BigDecimal out of exponent form, so 1E+3 is written as 1000.
		String s = (object instanceof java.math.BigDecimal) ? ((java.math.BigDecimal) object).toPlainString() : String.valueOf(object);
		byte[] b = s.getBytes(EBCDIC);
		// The check is made on the encoded bytes, and a value that is too long fails rather than
		// being truncated.
		if (b.length > length) {
			throw new ConversionException("Value too long for field of length " + length + ": " + s);
		}
		System.arraycopy(b, 0, ioArea, start, b.length);
		byte blank = " ".getBytes(EBCDIC)[0];
		for (int i = b.length; i < length; i++) {
			ioArea[start + i] = blank;
		}
	}
}
