/*
 * Reads a field as a fresh copy of its bytes, writes a byte array back, and reports precision and
 * scale as zero.
 */
package com.ibm.ims.dli.types;

import java.util.Vector;

/**
 * Binary data kept as it is stored.
 */
public class BytesConverter extends TypeConverter {

	public Object readObject(byte[] ioArea, int start, int length, Class<?> objectType, Vector<String> warningMessages) throws ConversionException {
		byte[] b = new byte[length];
		System.arraycopy(ioArea, start, b, 0, length);
		return b;
	}

	public void writeObject(byte[] ioArea, int start, int length, Object object, Vector<String> warningMessages) throws ConversionException {
		byte[] b = (byte[]) object;
		// At most the field length is copied; a shorter array leaves the rest of the field
		// unchanged, since no padding is written.
		System.arraycopy(b, 0, ioArea, start, Math.min(length, b.length));
	}

	public int getPrecision() {
		return 0;
	}

	public Integer getScale() {
		return Integer.valueOf(0);
	}
}
