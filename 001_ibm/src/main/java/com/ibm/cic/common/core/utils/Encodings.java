/*
 * Wraps one Charset per shared constant and sends every conversion through it: readers and writers
 * over streams or files, and strings or char arrays to bytes and back. The EBCDIC constant falls
 * back to UTF-8 on a runtime without IBM1047.
 */
package com.ibm.cic.common.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * The character encodings the files are read and written in, each with its readers, writers and
 * conversions.
 */
public class Encodings {

	public static final Encodings UTF8 = new Encodings(Charset.forName("UTF-8")); //$NON-NLS-1$

	public static final Encodings LATIN1 = new Encodings(Charset.forName("ISO-8859-1")); //$NON-NLS-1$

	/** The platform's default encoding. */
	public static final Encodings DEFAULT = new Encodings(Charset.defaultCharset());

	/** The z/OS EBCDIC code page. */
	public static final Encodings EBCDIC = new Encodings(Charset.isSupported("IBM1047") ? Charset.forName("IBM1047") : Charset.forName("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final Charset charset;

	/**
	 * Private: callers use the shared constants.
	 */
	private Encodings(Charset charset) {
		this.charset = charset;
	}

	public Charset getCharset() {
		return charset;
	}

	public String toString() {
		return charset.name();
	}

	/**
	 * Bytes that do not decode become replacement characters rather than errors.
	 */
	public Reader reader(InputStream in) {
		return new InputStreamReader(in, charset);
	}

	/**
	 * The reader owns the stream it opens; closing the reader closes the file.
	 */
	public Reader reader(File file) throws FileNotFoundException {
		return reader(new FileInputStream(file));
	}

	public Writer writer(OutputStream out) {
		return new OutputStreamWriter(out, charset);
	}

	/**
	 * Opening truncates an existing file.
	 */
	public Writer writer(File file) throws FileNotFoundException {
		return writer(new FileOutputStream(file));
	}

	public String toString(ByteArrayOutputStream out) {
		return toString(out.toByteArray());
	}

	public String toString(byte[] bytes) {
		return new String(bytes, charset);
	}

	public byte[] toBytes(String s) {
		return s.getBytes(charset);
	}

	/**
	 * Encodes the characters without making a String of them.
	 */
	public byte[] toBytes(char[] chars) {
		// Unmappable characters are replaced, not reported; the buffer's array may be larger than
		// the result, so only the remaining bytes are copied.
		ByteBuffer bb = charset.encode(CharBuffer.wrap(chars));
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}

	public char[] toChars(byte[] bytes) {
		// Copies only the decoded characters, for the same reason as toBytes(char[]).
		CharBuffer cb = charset.decode(ByteBuffer.wrap(bytes));
		char[] chars = new char[cb.remaining()];
		cb.get(chars);
		return chars;
	}

	public InputStream toInputStream(String s) {
		return new ByteArrayInputStream(toBytes(s));
	}
}
