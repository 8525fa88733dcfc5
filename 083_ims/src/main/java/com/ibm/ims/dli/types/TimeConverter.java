package com.ibm.ims.dli.types;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * A time stored as EBCDIC text in the pattern given by the type qualifier.
 */
public class TimeConverter extends TypeConverter {

	private String typeQualifier;

	public TimeConverter(String typeQualifier) {
		this.typeQualifier = (typeQualifier == null) ? "HH.mm.ss" : typeQualifier;
	}

	public String getTypeQualifier() {
		return typeQualifier;
	}

	public Object readObject(byte[] ioArea, int start, int length, Class<?> objectType, Vector<String> warningMessages) throws ConversionException {
		String s = new String(ioArea, start, length, EBCDIC).trim();
		if (objectType == String.class) {
			return s;
		}
		try {
			return new java.sql.Time(new SimpleDateFormat(typeQualifier).parse(s).getTime());
		} catch (ParseException e) {
			throw new ConversionException("Not a time in pattern " + typeQualifier + ": " + s);
		}
	}

	public void writeObject(byte[] ioArea, int start, int length, Object object, Vector<String> warningMessages) throws ConversionException {
		String s = (object instanceof java.util.Date) ? new SimpleDateFormat(typeQualifier).format((java.util.Date) object) : String.valueOf(object);
		new StringConverter().writeObject(ioArea, start, length, s, warningMessages);
	}
}
