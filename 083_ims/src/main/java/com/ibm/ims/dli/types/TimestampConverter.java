package com.ibm.ims.dli.types;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * A timestamp stored as EBCDIC text in the pattern given by the type qualifier.
 */
public class TimestampConverter extends TypeConverter {

	private String typeQualifier;

	public TimestampConverter(String typeQualifier) {
		this.typeQualifier = (typeQualifier == null) ? "yyyy-MM-dd HH.mm.ss" : typeQualifier;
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
			return new java.sql.Timestamp(new SimpleDateFormat(typeQualifier).parse(s).getTime());
		} catch (ParseException e) {
			throw new ConversionException("Not a timestamp in pattern " + typeQualifier + ": " + s);
		}
	}

	public void writeObject(byte[] ioArea, int start, int length, Object object, Vector<String> warningMessages) throws ConversionException {
		String s = (object instanceof java.util.Date) ? new SimpleDateFormat(typeQualifier).format((java.util.Date) object) : String.valueOf(object);
		new StringConverter().writeObject(ioArea, start, length, s, warningMessages);
	}
}
