/*
 * Checks how a, b and d work over ByteBuffer data: reads that run across several buffers, unsigned
 * byte values, -1 at the end, skip counts, mark and reset, and digest and cipher calls made
 * through d. Each expectation is set against plain array or library results.
 */
package com.ibm.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class ByteBufferStreamTest {

	@Test
	void readsAcrossSeveralBuffersInOrder() {
		// Two buffers of 2 and 3 bytes give 5 available; a read of 4 takes both bytes of the first
		// buffer and 2 of the second, and the next single read gives 5.
		b in = new b(new ByteBuffer[] { ByteBuffer.wrap(new byte[] { 1, 2 }), ByteBuffer.wrap(new byte[] { 3, 4, 5 }) });
		assertEquals(5, in.available());
		byte[] got = new byte[4];
		assertEquals(4, in.read(got, 0, 4));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, got);
		assertEquals(5, in.read());
	}

	@Test
	void digestOfAWrappedBufferMatchesTheArray() throws Exception {
		byte[] data = "payload".getBytes("UTF-8");
		MessageDigest viaBuffer = MessageDigest.getInstance("SHA-256");
		// The digest fed through d must equal a direct SHA-256 of the same bytes.
		d.a(ByteBuffer.allocate(0)).a(viaBuffer, d.a(data));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), viaBuffer.digest());
	}

	@Test
	void cipherUpdateWithNothingToWriteWritesNothing() throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
		ByteBuffer out = ByteBuffer.allocate(16);
		d helper = d.a(ByteBuffer.allocate(0));
		// With empty input the expected count is 0 and out's position stays 0.
		helper.a(cipher, ByteBuffer.allocate(0), out);
		assertEquals(0, helper.b(cipher, ByteBuffer.allocate(0), out));
		assertEquals(0, out.position());
	}

	@Test
	void bytesReadAreUnsigned() {
		// 0xFF must come back as 255 and 0x80 as 128, not as negative values, so a data byte is
		// never mistaken for the -1 end marker.
		assertEquals(255, new a(ByteBuffer.wrap(new byte[] { (byte) 0xFF })).read());
		assertEquals(128, new b(new ByteBuffer[] { ByteBuffer.wrap(new byte[] { (byte) 0x80 }) }).read());
	}

	@Test
	void readPastTheEndGivesMinusOne() throws Exception {
		// An empty buffer gives -1 from every read form, for a single buffer and for an array of
		// one.
		a in = new a(ByteBuffer.allocate(0));
		assertEquals(-1, in.read());
		assertEquals(-1, in.read(new byte[1], 0, 1));
		assertEquals(-1, in.read(new byte[1]));
		b multi = new b(new ByteBuffer[] { ByteBuffer.allocate(0) });
		assertEquals(-1, multi.read());
		assertEquals(-1, multi.read(new byte[1], 0, 1));
	}

	@Test
	void skipReturnsTheNumberOfBytesSkipped() {
		// Five bytes, one read, 4 left: skip(2) skips 2, then skip(9) skips only the 2 remaining.
		// For b, 2+3 bytes less one read leaves 4: skip(3) crosses into the second buffer, then
		// skip(9) gets 1.
		a in = new a(ByteBuffer.wrap(new byte[5]));
		in.read();
		assertEquals(2, in.skip(2));
		assertEquals(2, in.skip(9));
		b multi = new b(new ByteBuffer[] { ByteBuffer.wrap(new byte[2]), ByteBuffer.wrap(new byte[3]) });
		multi.read();
		assertEquals(3, multi.skip(3));
		assertEquals(1, multi.skip(9));
	}

	@Test
	void resetGoesBackToWhereMarkWasCalled() {
		// Byte 1 is read, mark is set, byte 2 is read, reset moves back, so the next read gives 2
		// again; b is held to the same behaviour.
		a in = new a(ByteBuffer.wrap(new byte[] { 1, 2, 3, 4, 5 }));
		in.read();
		in.mark(2);
		in.read();
		in.reset();
		assertEquals(2, in.read());
		b multi = new b(new ByteBuffer[] { ByteBuffer.wrap(new byte[] { 1, 2, 3, 4, 5 }) });
		multi.read();
		multi.mark(2);
		multi.read();
		multi.reset();
		assertEquals(2, multi.read());
	}
}
