package com.ibm.compat;

import com.ibm.jsse2.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.InvalidMarkException;

/**
 * InputStream reading from a single ByteBuffer.
 */
public class a extends InputStream {
    protected ByteBuffer buffer;

    private final static int EOF = -1;
    private static final String[] STRINGS = { build(transform("")), build(transform("")) };
    private static final Debug DEBUG = Debug.getInstance(STRINGS[0], build(transform("")));


    public a(ByteBuffer b) {
        buffer = b;
    }
    /*
     * (non-Javadoc)
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public long skip(long n) {
        int start = buffer.position();
        if (n >= buffer.remaining()) {
            n = buffer.limit();
        } else {
            n = buffer.position() + n;
        }
        buffer.position((int) n);
        return n - start;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() {
        return buffer.remaining();
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() {
        try {
            return buffer.get() & 0xff;
        } catch (BufferUnderflowException e) {
            return EOF;
        }
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] b, int off, int len) {
        int rem = buffer.remaining();
        if (rem > 0) {
            if (len > rem) {
                len = rem;
            }
            buffer.get(b, off, len);
        } else {
            if ((DEBUG != null) && Debug.isOn(STRINGS[0])) {
                DEBUG.println(STRINGS[1]);
            }
            len = EOF;
        }
        return len;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#reset()
     */
    @Override
    public void reset() {
        try {
            buffer.reset();
        } catch (InvalidMarkException imex) {
            int oldPos = buffer.position();
            buffer.position(0);
            buffer.mark();
            buffer.position(oldPos);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {

    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public void mark(int i) {
        buffer.mark();
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read(byte[])
     */
    @Override
    public int read(byte b[]) throws IOException {
        return buffer.hasRemaining() ? d.a(buffer, b).c : EOF;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return buffer.hashCode();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        return buffer.equals(obj);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return buffer.toString();
    }

    /*
     * Gets a string and makes a char array out of it; a single
     * character is xored with a fixed value.
     */
    private static char[] transform(String str) {
        char[] dec = str.toCharArray();
        if (dec.length == 1) {
            dec[0] ^= 102;
        }
        return dec;
    }

    /*
     * Xors the chars with a five value key and returns the interned string.
     */
    private static String build(char[] str) {
        for (int i = 0; i < str.length; i++) {
            str[i] ^= i % 5 == 0 ? 37 : i % 5 == 1 ? 41 : i % 5 == 2 ? 51 : i % 5 == 3 ? 47 : 102;
        }
        return new String(str).intern();
    }
}
