package com.ibm.cic.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * Secrets kept as characters are encoded without going through a String.
 */
class EncodingsTest {

	@Test
	void charactersEncodeAsTheirStringAndDecodeBack() {
		char[] secret = "p\u00e4ss\u20ac".toCharArray();
		byte[] bytes = Encodings.UTF8.toBytes(secret);
		assertArrayEquals(Encodings.UTF8.toBytes(new String(secret)), bytes);
		assertArrayEquals(secret, Encodings.UTF8.toChars(bytes));
	}
}
