/*
 * Base for date, time and timestamp fields stored as EBCDIC text. Each subclass supplies the
 * default pattern, the kind named in error messages, and the JDBC object built from parsed
 * milliseconds. A read parses the trimmed text with the pattern, and a write formats a Date with
 * it, leaving blank padding to StringConverter.
 */
package com.ibm.ims.dli.types;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * A date, time or timestamp stored as EBCDIC text in the pattern given by the type qualifier.
 */
abstract class DateTimeConverter extends TypeConverter {

	private String typeQualifier;

	private final String kind;

	DateTimeConverter(String typeQualifier, String defaultQualifier, String kind) {
		// A null qualifier falls back to the subclass's default pattern, for example yyyy-MM-dd
		// for dates.
		this.typeQualifier = (typeQualifier == null) ? defaultQualifier : typeQualifier;
		this.kind = kind;
	}

	public String getTypeQualifier() {
		return typeQualifier;
	}

	/** The JDBC value of this kind for the given milliseconds. */
	abstract Object toObject(long time);

	public Object readObject(byte[] ioArea, int start, int length, Class<?> objectType, Vector<String> warningMessages) throws ConversionException {
		String s = new String(ioArea, start, length, EBCDIC).trim();
		if (objectType == String.class) {
			// A String request returns the trimmed text without parsing it, so text that doesn't
			// match the pattern passes through in that case.
			return s;
		}
		try {
			return toObject(new SimpleDateFormat(typeQualifier).parse(s).getTime());
		} catch (ParseException e) {
			throw new ConversionException("Not a " + kind + " in pattern " + typeQualifier + ": " + s);
		}
	}

	public void writeObject(byte[] ioArea, int start, int length, Object object, Vector<String> warningMessages) throws ConversionException {
		// Values other than a Date are written as their string form without being checked against
		// the pattern; StringConverter pads with blanks and rejects text longer than the field.
		String s = (object instanceof java.util.Date) ? new SimpleDateFormat(typeQualifier).format((java.util.Date) object) : String.valueOf(object);
		new StringConverter().writeObject(ioArea, start, length, s, warningMessages);
	}
}
