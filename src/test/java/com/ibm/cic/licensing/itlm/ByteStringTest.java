/*
 * Checks ByteString.fromString, which turns a string of hex digit pairs into bytes and refuses
 * malformed input.
 */
package com.ibm.cic.licensing.itlm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ByteStringTest {

	@Test
	void hexDigitsBecomeBytes() {
		// Each pair of digits makes one byte, in either case: "0a" gives 0x0A, "FF" gives 0xFF and
		// "f0" gives 0xF0.
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF, (byte) 0xF0 }, ByteString.fromString("0aFFf0"));
		// Empty input gives null, not an empty array.
		assertNull(ByteString.fromString(""));
	}

	@Test
	void oddLengthOrNonHexIsRefused() {
		// Three digits cannot form pairs, and "0g" holds a character that is not a hex digit; both
		// must throw.
		assertThrows(IllegalArgumentException.class, () -> ByteString.fromString("abc"));
		assertThrows(IllegalArgumentException.class, () -> ByteString.fromString("0g"));
	}
}
