/*
 * Converts packed decimal fields, taking precision, scale and signedness from a COBOL-style
 * picture that the constructor parses. A read turns every nibble except the last into a digit,
 * then applies the sign from the last nibble. A write rounds to the scale, pads the digits on the
 * left with zeros to fill the field, and appends the sign nibble.
 */
package com.ibm.ims.dli.types;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Vector;

/**
 * Packed decimal (two digits a byte, sign in the last nibble: C or F positive, D negative),
 * described by a COBOL-style picture such as S9(5)V99 or S99999V99.
 */
public class PackedDecimalConverter extends TypeConverter {

	protected int precision;
	protected int scale;
	protected boolean signed;

	public PackedDecimalConverter(String typeQualifier) {
		String q = typeQualifier.toUpperCase();
		signed = q.startsWith("S");
		int v = q.indexOf('V');
		precision = countNines(v < 0 ? q : q.substring(0, v));
		scale = (v < 0) ? 0 : countNines(q.substring(v + 1));
		// Precision counts all digits: S9(5)V99 has 5 integer nines plus a scale of 2, giving
		// precision 7 and scale 2.
		precision += scale;
	}

	private static int countNines(String s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '9') {
				int p = i + 1;
				// A 9 followed by (n) counts as n digits, so 9(5) adds 5, and the scan resumes
				// after the closing parenthesis.
				if (p < s.length() && s.charAt(p) == '(') {
					int close = s.indexOf(')', p);
					n += Integer.parseInt(s.substring(p + 1, close));
					i = close;
				} else {
					n++;
				}
			}
		}
		return n;
	}

	public Object readObject(byte[] ioArea, int start, int length, Class<?> objectType, Vector<String> warningMessages) throws ConversionException {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < length; i++) {
			int b = ioArea[start + i] & 0xFF;
			digits.append((char) ('0' + (b >> 4)));
			// The low nibble of the last byte holds the sign, so a 3-byte field yields 5 digits.
			if (i < length - 1) {
				digits.append((char) ('0' + (b & 0x0F)));
			}
		}
		int sign = ioArea[start + length - 1] & 0x0F;
		for (int i = 0; i < digits.length(); i++) {
			// Digit nibbles A to F become characters past '9' and are rejected here.
			if (digits.charAt(i) > '9') {
				throw new ConversionException("Invalid packed decimal data");
			}
		}
		BigInteger unscaled = new BigInteger(digits.toString());
		// D and B mean negative; every other sign nibble, including C and F, reads as positive.
		if (sign == 0x0D || sign == 0x0B) {
			unscaled = unscaled.negate();
		}
		return convertNumber(new BigDecimal(unscaled, scale), objectType);
	}

	public void writeObject(byte[] ioArea, int start, int length, Object object, Vector<String> warningMessages) throws ConversionException {
		// Rounds half up to the picture's scale; for example, 12.345 with scale 2 becomes 12.35,
		// with unscaled value 1235.
		BigDecimal value = toBigDecimal(object).setScale(scale, BigDecimal.ROUND_HALF_UP);
		String digits = value.unscaledValue().abs().toString();
		int nibbles = length * 2 - 1;
		// A field of n bytes holds 2n-1 digits: 1235 in 3 bytes is padded to 01235 and written as
		// 0x01 0x23 0x5C for a signed picture.
		if (digits.length() > nibbles) {
			throw new ConversionException("Value " + value + " does not fit a packed decimal of " + length + " bytes");
		}
		while (digits.length() < nibbles) {
			digits = "0" + digits;
		}
		// A negative value gets D; a positive value gets C for a signed picture and F for an
		// unsigned one.
		int sign = value.signum() < 0 ? 0x0D : (signed ? 0x0C : 0x0F);
		for (int i = 0; i < length; i++) {
			int hi = digits.charAt(2 * i) - '0';
			int lo = (i == length - 1) ? sign : digits.charAt(2 * i + 1) - '0';
			ioArea[start + i] = (byte) ((hi << 4) | lo);
		}
	}

	public int getPrecision() {
		return precision;
	}

	public Integer getScale() {
		return Integer.valueOf(scale);
	}

	public Boolean isSigned() {
		return Boolean.valueOf(signed);
	}
}
