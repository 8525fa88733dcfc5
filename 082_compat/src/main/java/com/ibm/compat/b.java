/*
 * Presents an array of ByteBuffers as one InputStream, read in array order. The shared field index
 * marks the first buffer that may still hold data: skip, read and mark start from it and move it
 * forward, and only reset looks at earlier buffers. Bytes are taken with each buffer's relative
 * get calls, so reading advances the buffers' own positions, and available sums what remains from
 * index onward. The debug logger and its message strings are built once, when the class loads,
 * through transform and build.
 */
package com.ibm.compat;

import com.ibm.jsse2.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.InvalidMarkException;

public class b extends InputStream {
    private final static int EOF = -1;

    protected ByteBuffer[] buffers;

    /**
     * Starts at the first buffer, and is moved only to the buffer where a skip or read stopped.
     */
    private int index = 0;

    private static final String[] STRINGS = { build(transform("")), build(transform("")) };

    private static final Debug DEBUG = Debug.getInstance(STRINGS[1], build(transform("")));

    public b(ByteBuffer[] b) {
        buffers = b;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public long skip(long n) {
        long res = 0L;
        // Drains whole buffers until one can take the rest of n. For example, with 3 and 5 bytes
        // remaining and n = 4, the first buffer is moved to its limit (res = 3, n = 1), then the
        // second moves 1 byte, giving res = 4 and index = 1.
        for (int i = index; i < buffers.length; i++) {
            if (n <= buffers[i].remaining()) {
                res += n;
                buffers[i].position(buffers[i].position() + (int) n);
                index = i;
                break;
            }
            n -= buffers[i].remaining();
            res += buffers[i].remaining();
            buffers[i].position(buffers[i].limit());
        }
        return res;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() {
        int res = 0;
        for (int i = index; i < buffers.length; i++) {
            res += buffers[i].remaining();
        }
        return res;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() {
        int res = 0;
        // An underflow on a buffer that is not last only moves on to the next one; on the last
        // buffer it gives -1 and leaves index there.
        for (int i = index; i < buffers.length; i++) {
            try {
                res = buffers[i].get() & 0xff;
                index = i;
                break;
            } catch (BufferUnderflowException e) {
                if (i == buffers.length - 1) {
                    res = EOF;
                    index = i;
                    break;
                }

            }
        }
        return res;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] b, int off, int len) {
        int res = 0;
        // On the last buffer, this works like a single-buffer stream: the count is capped at what
        // remains, and -1 is returned when it is empty.
        if (index == buffers.length - 1) {
            int rem = buffers[index].remaining();
            if (rem > 0) {
                if (len > rem) {
                    len = rem;
                }
                buffers[index].get(b, off, len);
                return len;
            } else {
                if ((DEBUG != null) && Debug.isOn(STRINGS[1])) {
                    DEBUG.println(STRINGS[0]);
                }
                return EOF;
            }
        }
        // Fills b across buffers, moving off and lowering len by each part copied. For example,
        // len = 6 with 4 and 5 bytes remaining copies 4, then 2, sets index to the second buffer
        // and returns 6.
        for (int i = index; i < buffers.length; i++) {
            int rem = buffers[i].remaining();

            if (len <= rem) {
                buffers[i].get(b, off, len);
                index = i;
                return res + len;
            }

            // Empty buffers are passed over; an empty last buffer ends the call with the count
            // copied so far.
            if (rem == 0) {
                if (i == buffers.length - 1) {
                    index = i;
                    return res;
                }
            } else {
                buffers[i].get(b, off, rem);
                len -= rem;
                off += rem;
                res += rem;
            }

        }
        return res;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#reset()
     */
    @Override
    public void reset() {
        // Resets every buffer that has a mark. If the last one has none, the current buffer gets a
        // mark at 0 and keeps its position.
        for (int i = 0; i < buffers.length; i++) {
            try {
                buffers[i].reset();
            } catch (InvalidMarkException imex) {
                if (i == buffers.length - 1) {
                    int oldPos = buffers[index].position();
                    buffers[index].position(0);
                    buffers[index].mark();
                    buffers[index].position(oldPos);
                }
            }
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
        // Marks only the current buffer; the read limit is ignored.
        buffers[index].mark();
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read(byte[])
     */
    @Override
    public int read(byte b[]) throws IOException {
        return read(b,0,b.length);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return buffers.hashCode();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        return buffers.equals(obj);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return buffers.toString();
    }

    /*
     * Gets a string and makes a char array out of it; a single
     * character is xored with a fixed value.
     */
    private static char[] transform(String str) {
        // A one-char input has that char XORed with a constant.
        char[] dec = str.toCharArray();
        if (dec.length == 1) {
            dec[0] ^= 27;
        }
        return dec;
    }

    /*
     * Xors the chars with a five value key and returns the interned string.
     */
    private static String build(char[] str) {
        // Each char is XORed with one of five constants, picked by its index mod 5.
        for (int i = 0; i < str.length; i++) {
            str[i] ^= i % 5 == 0 ? 108 : i % 5 == 1 ? 28 : i % 5 == 2 ? 88 : i % 5 == 3 ? 41 : 27;
        }
        return new String(str).intern();
    }

}
