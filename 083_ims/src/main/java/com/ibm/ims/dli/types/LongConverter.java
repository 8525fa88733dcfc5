/*
 * Reads and writes signed big-endian binary integers of up to 8 bytes, converting through long.
 */
package com.ibm.ims.dli.types;

import java.util.Vector;

/**
 * Signed big-endian binary integer of 1, 2, 4 or 8 bytes.
 */
public class LongConverter extends TypeConverter {

	public Object readObject(byte[] ioArea, int start, int length, Class<?> objectType, Vector<String> warningMessages) throws ConversionException {
		long v = readBinary(ioArea, start, length);
		if (length < 8) {
			// Sign-extends short fields: for 2 bytes, 0xFFFE shifted left by 48 and arithmetically
			// right by 48 gives -2.
			v = (v << (64 - 8 * length)) >> (64 - 8 * length);
		}
		return convertNumber(Long.valueOf(v), objectType);
	}

	public void writeObject(byte[] ioArea, int start, int length, Object object, Vector<String> warningMessages) throws ConversionException {
		// longValue drops any fraction, and only the low length bytes are stored; for example, 300
		// in 1 byte stores 0x2C.
		writeBinary(ioArea, start, length, toBigDecimal(object).longValue());
	}
}
