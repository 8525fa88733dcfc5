/*
 * Copies a field's bytes out as a byte array or a wrapped ByteBuffer, and writes either form back.
 * The variable flag is only stored here and reported by isVariable.
 */
package com.ibm.ims.dli.types;

import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Raw segment bytes handed out as a ByteBuffer; a variable one covers the segment's LL length.
 */
public class ByteBufferConverter extends TypeConverter {

	private boolean variable;

	public ByteBufferConverter(boolean variable) {
		this.variable = variable;
	}

	public boolean isVariable() {
		return variable;
	}

	public Object readObject(byte[] ioArea, int start, int length, Class<?> objectType, Vector<String> warningMessages) throws ConversionException {
		byte[] b = new byte[length];
		System.arraycopy(ioArea, start, b, 0, length);
		// A byte[] request gets the copy itself; any other requested type gets the copy wrapped in
		// a ByteBuffer.
		return (objectType == byte[].class) ? (Object) b : ByteBuffer.wrap(b);
	}

	public void writeObject(byte[] ioArea, int start, int length, Object object, Vector<String> warningMessages) throws ConversionException {
		// duplicate gives this method its own position, so the rewind leaves the caller's buffer
		// untouched; the write starts at index zero and stops at the field length or the buffer's
		// limit.
		ByteBuffer buf = (object instanceof ByteBuffer) ? ((ByteBuffer) object).duplicate() : ByteBuffer.wrap((byte[]) object);
		buf.rewind();
		buf.get(ioArea, start, Math.min(length, buf.remaining()));
	}
}
