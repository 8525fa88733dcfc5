/*
 * Reads a big-endian unsigned binary integer as an Integer and converts it to the requested type;
 * writes numbers back as big-endian binary.
 */
package com.ibm.ims.dli.types;

import java.util.Vector;

/**
 * Unsigned big-endian binary integer, e.g. the 2-byte LL length of a variable-length segment.
 */
public class UShortConverter extends TypeConverter {

	public Object readObject(byte[] ioArea, int start, int length, Class<?> objectType, Vector<String> warningMessages) throws UnsupportedTypeConversion {
		try {
			// There is no sign extension, so a 2-byte 0xFFFE reads as 65534.
			return convertNumber(Integer.valueOf((int) readBinary(ioArea, start, length)), objectType);
		} catch (UnsupportedTypeConversion e) {
			throw e;
		} catch (ConversionException e) {
			// Other conversion failures are rethrown as UnsupportedTypeConversion with the same
			// message, to fit this method's narrower throws clause.
			throw new UnsupportedTypeConversion(e.getMessage());
		}
	}

	public void writeObject(byte[] ioArea, int start, int length, Object object, Vector<String> warningMessages) throws ConversionException {
		writeBinary(ioArea, start, length, toBigDecimal(object).longValue());
	}
}
