package com.ibm.compat;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

/**
 * Support class with utilities
 */
public class d {
    public static final int d = -1;

    public byte[] a;

    public int b, c;

    private static boolean DEBUG = false;

    private d() {
    }

    /**
     * Updates a digest using a ByteBuffer. The ByteBuffer is converted into a d, and then the underlying byte
     * array is used to compute the digest.
     * 
     * @param digest
     *        The digest to update.
     * @param buffer
     *        ByteBuffer to use to update the digest.
     */
    public void a(MessageDigest digest, ByteBuffer buffer) {
        d tmp_data = a(buffer);
        digest.update(tmp_data.a, tmp_data.b, tmp_data.c);
    }

    /**
     * Updates a signature using a ByteBuffer. The ByteBuffer is converted into a d, and then the underlying byte
     * array is used to update the signature.
     * 
     * @param signature
     *        The signature to update.
     * @param buffer
     *        ByteBuffer to use to update the signature.
     */
    public void a(Signature signature, ByteBuffer buffer) throws SignatureException {
        d tmp_data = a(buffer);
        signature.update(tmp_data.a, tmp_data.b, tmp_data.c);
    }

    /**
     * Updates a Cipher using a ByteBuffer. The ByteBuffer is converted into a d, and then the underlying byte
     * array is used to compute either the encrypted or the decrypted bytes
     * 
     * @param cipher
     *        The Cipher object to use.
     * @param input
     *        ByteBuffer to use to update the Cihper.
     * @param output
     *        ByteBuffer where to write the output of the operation
     */
    public void a(Cipher cipher, ByteBuffer input, ByteBuffer output) throws IllegalStateException,
            ShortBufferException {
        d tmp_data = a(input);
        byte[] res = cipher.update(tmp_data.a, tmp_data.b, tmp_data.c);
        for (int i = 0; res != null && i < res.length; i++) {
            output.put(res[i]);
        }
    }

    /**
     * Updates a Cipher using a ByteBuffer. The ByteBuffer is converted into a d, and then the underlying byte
     * array is used to compute either the encrypted or the decrypted bytes
     * 
     * @param cipher
     *        The Cipher object to use.
     * @param input
     *        ByteBuffer to use to update the Cihper.
     * @param output
     *        ByteBuffer where to write the output of the operation
     * @return the number of bytes written to <code>output</code>
     */
    public int b(Cipher cipher, ByteBuffer input, ByteBuffer output) throws IllegalStateException,
            ShortBufferException {
        int pos = output.position();
        d tmp_data = a(input);
        byte[] res = cipher.update(tmp_data.a, tmp_data.b, tmp_data.c);
        for (int i = 0; res != null && i < res.length; i++) {
            output.put(res[i]);
        }
        return output.position() - pos;
    }

    /**
     * Updates a Mac using a ByteBuffer. The ByteBuffer is converted into a d, and then the underlying byte
     * array is used to compute the Mac.
     * 
     * @param mac
     *        The Mac to update.
     * @param buffer
     *        ByteBuffer to use to update the Mac.
     */
    public void a(Mac mac, ByteBuffer buffer ) throws IllegalStateException {
        d tmp_data = a(buffer);
        mac.update(tmp_data.a, tmp_data.b, tmp_data.c);
    }

    /**
     * Returns a d from a ByteBuffer, sharing the backing array when the buffer has one
     * and leaving position of input buffer unchanged
     * 
     * @param input
     *        ByteBuffer
     * @return a d viewing the ByteBuffer's data
     */
    public static d a(ByteBuffer input) {
        d result = new d();
        if (input.hasArray()) {
            try {
                result.a = input.array();
                result.b = input.arrayOffset() + input.position();
                result.c = input.remaining();
                if (DEBUG) {
                    System.out.println(STRINGS[2] + result.c);
                    System.out.println(STRINGS[1] + input.arrayOffset());
                }
            } catch ( Exception e) {}
        }
        if (result.a == null) {
            result.b = 0;
            result.c = input.remaining();
            if (DEBUG) {
                System.out.println(STRINGS[0] + result.c);
            }
            result.a = new byte[result.c];
            if (result.c > 0) {
                int oldposition = input.position();
                input.get(result.a, 0, result.c);
                input.position(oldposition);
            }
        }
        return result;
    }

    /**
     * Returns a d using the ByteBuffer provided using a temporary provided array
     * to avoid the extra object generation of {@link #a(ByteBuffer)}
     * 
     * @param input
     *        ByteBuffer
     * @param tmp
     *        array to use
     * @param offset
     *        in <code>tmp</code>
     * @param size
     *        of the part within <code>tmp</code> that can be used to store
     *        the content of <code>buffer</code>
     * @return a d viewing the ByteBuffer's data
     */
    public static d a(ByteBuffer input, byte[] tmp, int offset, int size) {
        d result = new d();
        result.a = tmp;
        result.b = offset;
        final int irem = input.remaining();
        result.c = irem < size ? irem : size;
        if (DEBUG) {
            System.out.println(STRINGS[3] + result.c);
        }
        if (result.c > 0) {
            input.get(result.a, offset, result.c);
        }
        return result;
    }

    /**
     * Returns a d out of this ByteBuffer using a temporary provided array
     * to avoid the extra object generation of {@link #a(ByteBuffer)}
     * 
     * @param input
     *        ByteBuffer
     * @param tmp
     *        array to use
     * @return a d viewing the ByteBuffer's data
     */
    public static d a(ByteBuffer input, byte[] tmp) {
        return a(input, tmp, 0, input.remaining());
    }

    /**
     * Factory method that create a ByteBuffer (either Direct or non Direct according to the
     * flag) and fill it with a copy of the given byte array
     * 
     * @param array
     * @param direct
     * @return the filled ByteBuffer
     */
    public static ByteBuffer a(byte[] array, boolean direct) {
        return a(array, 0, array.length, direct);
    }

    /**
     * Factory method that create a ByteBuffer (either Direct or non Direct according to the
     * flag) and fill it with a copy of the given byte array.
     * 
     * @param array
     * @param start
     * @param size
     * @param direct
     * @return the filled ByteBuffer
     */
    public static ByteBuffer a(byte[] array, int start, int size, boolean direct) {
        if (start < 0 || start + size > array.length) {
            throw new IllegalArgumentException();
        }
        ByteBuffer result = null;
        if (direct) {
            result = ByteBuffer.allocateDirect(size);
        } else {
            result = ByteBuffer.allocate(size);
        }
        result.put(array, start, size);
        return result;
    }

    /**
     * Factory method that wraps the given byte array in a ByteBuffer
     * 
     * @param array
     * @return a ByteBuffer backed by <code>array</code>
     */
    public static ByteBuffer a(byte[] array) {
        return a(array, 0, array.length);
    }

    /**
     * Factory method that wraps the given part of a byte array in a ByteBuffer.
     * 
     * @param array
     * @param start
     * @param size
     * @return a ByteBuffer backed by <code>array</code>
     */
    public static ByteBuffer a(byte[] array, int start, int size) {
        ByteBuffer result = null;
        result = ByteBuffer.wrap(array, start, size);
        return result;
    }

    private static final String[] STRINGS = { decode(""), decode(""), decode(""), decode("") };

    /*
     * Xors the chars with a five value key and returns the interned string.
     */
    private static String decode(String str) {
        char[] dec = str.toCharArray();
        for (int i = 0; i < dec.length; i++) {
            dec[i] ^= i % 5 == 0 ? 50 : i % 5 == 1 ? 127 : i % 5 == 2 ? 31 : i % 5 == 3 ? 82 : 21;
        }
        return new String(dec).intern();
    }
}
