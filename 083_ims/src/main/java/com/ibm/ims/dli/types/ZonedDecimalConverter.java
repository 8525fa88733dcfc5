/*
 * Converts between zoned decimal bytes and Java numbers, using the scale, the signed flag and the
 * number conversions of the packed decimal converter it extends. Reading collects one digit per
 * byte and takes the sign from the last byte. Writing rounds to the scale, left-pads with zero
 * digits and sets the sign zone on the last byte.
 */
package com.ibm.ims.dli.types;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Vector;

/**
 * Zoned decimal: one EBCDIC digit a byte (zone F), the sign in the zone of the last byte
 * (C positive, D negative).
 */
public class ZonedDecimalConverter extends PackedDecimalConverter {

	public ZonedDecimalConverter(String typeQualifier) {
		super(typeQualifier);
	}

	public Object readObject(byte[] ioArea, int start, int length, Class<?> objectType, Vector<String> warningMessages) throws ConversionException {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Only the low nibble carries a digit, and a nibble above 9 is rejected.
			int d = ioArea[start + i] & 0x0F;
			if (d > 9) {
				throw new ConversionException("Invalid zoned decimal data");
			}
			digits.append((char) ('0' + d));
		}
		BigInteger unscaled = new BigInteger(digits.toString());
		// Only a D zone on the last byte negates the value, so F1 F2 D3 at scale 2 reads as -1.23.
		if (((ioArea[start + length - 1] & 0xF0) >> 4) == 0x0D) {
			unscaled = unscaled.negate();
		}
		return convertNumber(new BigDecimal(unscaled, scale), objectType);
	}

	public void writeObject(byte[] ioArea, int start, int length, Object object, Vector<String> warningMessages) throws ConversionException {
		BigDecimal value = toBigDecimal(object).setScale(scale, BigDecimal.ROUND_HALF_UP);
		String digits = value.unscaledValue().abs().toString();
		if (digits.length() > length) {
			throw new ConversionException("Value " + value + " does not fit a zoned decimal of " + length + " bytes");
		}
		// Left-pads to the field width: 12.345 at scale 2 rounds half up to 1235, and in 5 bytes
		// becomes F0 F1 F2 F3 C5 when signed.
		while (digits.length() < length) {
			digits = "0" + digits;
		}
		for (int i = 0; i < length; i++) {
			ioArea[start + i] = (byte) (0xF0 | (digits.charAt(i) - '0'));
		}
		int zone = value.signum() < 0 ? 0xD0 : (signed ? 0xC0 : 0xF0);
		// Keeps the digit nibble of the last byte and replaces only its zone.
		ioArea[start + length - 1] = (byte) (zone | (ioArea[start + length - 1] & 0x0F));
	}
}
