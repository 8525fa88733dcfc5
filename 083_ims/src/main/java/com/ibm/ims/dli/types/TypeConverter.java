/*
 * Base of the field converters: each subclass implements readObject and writeObject over a byte
 * range of a segment's ioarea, using the shared helpers here. convertNumber narrows or reformats a
 * decoded number into the type the caller asked for. toBigDecimal normalizes a caller's number,
 * string or boolean before it is encoded. readBinary and writeBinary move big-endian values
 * without sign handling, which is left to callers, and text uses code page 1047.
 */
package com.ibm.ims.dli.types;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Converts a field between the bytes stored in a segment (big-endian binary, EBCDIC text)
 * and a Java value.
 */
public abstract class TypeConverter {

	protected static final Charset EBCDIC = Charset.forName("CP1047");

	public abstract Object readObject(byte[] ioArea, int start, int length, Class<?> objectType,
			Vector<String> warningMessages) throws ConversionException;

	public abstract void writeObject(byte[] ioArea, int start, int length, Object object,
			Vector<String> warningMessages) throws ConversionException;

	/**
	 * Converts a number read from the segment to the requested type (null keeps it).
	 */
	protected Object convertNumber(Number n, Class<?> objectType) throws ConversionException {
		// A null type, or a value already of the requested type, is returned unchanged.
		if (objectType == null || objectType.isInstance(n)) {
			return n;
		}
		if (objectType == Integer.class || objectType == int.class) {
			// Narrowing follows Java's Number conversions, so values are truncated or wrap; for
			// example, 300 requested as Byte gives 44.
			return Integer.valueOf(n.intValue());
		} else if (objectType == Long.class || objectType == long.class) {
			return Long.valueOf(n.longValue());
		} else if (objectType == Short.class || objectType == short.class) {
			return Short.valueOf(n.shortValue());
		} else if (objectType == Byte.class || objectType == byte.class) {
			return Byte.valueOf(n.byteValue());
		} else if (objectType == Double.class || objectType == double.class) {
			return Double.valueOf(n.doubleValue());
		} else if (objectType == Float.class || objectType == float.class) {
			return Float.valueOf(n.floatValue());
		} else if (objectType == BigDecimal.class) {
			// Going through toString keeps the decimal spelling, so a Double 0.1 becomes 0.1
			// rather than its binary expansion.
			return (n instanceof BigDecimal) ? n : new BigDecimal(n.toString());
		} else if (objectType == String.class) {
			return (n instanceof BigDecimal) ? ((BigDecimal) n).toPlainString() : n.toString();
		} else if (objectType == Boolean.class || objectType == boolean.class) {
			// Any nonzero value is true.
			return Boolean.valueOf(n.doubleValue() != 0);
		} else if (objectType == Object.class) {
			return n;
		}
		// Any other target type raises UnsupportedTypeConversion naming this converter and the
		// type.
		throw new UnsupportedTypeConversion(getClass().getSimpleName() + " cannot convert to " + objectType.getName());
	}

	/**
	 * A value given by the caller as a number, a string or a boolean.
	 */
	protected BigDecimal toBigDecimal(Object object) throws ConversionException {
		try {
			if (object instanceof BigDecimal) {
				return (BigDecimal) object;
			} else if (object instanceof Number) {
				// Other Number types go through their string form, so a Double keeps its shortest
				// decimal spelling.
				return new BigDecimal(object.toString());
			} else if (object instanceof Boolean) {
				return ((Boolean) object).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
			} else if (object instanceof String) {
				// Strings are trimmed first, so blank-padded text such as " 42 " parses, while
				// blank text fails as Not a number.
				return new BigDecimal(((String) object).trim());
			}
		} catch (NumberFormatException e) {
			throw new ConversionException("Not a number: " + object);
		}
		// A null or any other type, such as a Date, is rejected.
		throw new UnsupportedTypeConversion(getClass().getSimpleName() + " cannot convert from " + (object == null ? "null" : object.getClass().getName()));
	}

	protected static long readBinary(byte[] ioArea, int start, int length) {
		long v = 0;
		for (int i = 0; i < length; i++) {
			// Bytes are accumulated unsigned and big-endian, so 0x01 0x02 gives 258; beyond 8
			// bytes the leading bytes are shifted out.
			v = (v << 8) | (ioArea[start + i] & 0xFF);
		}
		return v;
	}

	protected static void writeBinary(byte[] ioArea, int start, int length, long v) {
		// Writes the low length bytes of v, from the last byte backward, and drops the higher
		// bytes; for example, 258 in 1 byte stores 0x02.
		for (int i = length - 1; i >= 0; i--) {
			ioArea[start + i] = (byte) v;
			v >>= 8;
		}
	}
}
