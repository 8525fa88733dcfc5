/*
 * Gives schema items a reference name and a one-byte kind code; the distinct constants
 * TYPE_COMPLEX through TYPE_ANY are the codes to compare it against.
 */
package com.ibm.cic.common.xml.core.model.schema;

public interface IReferencable {
	public static final byte TYPE_COMPLEX= 0x01;
	public static final byte TYPE_SIMPLE= 0x02;
	public static final byte TYPE_CHOICE= 0x03;
	public static final byte TYPE_GROUP= 0x04;
	public static final byte TYPE_SEQUENCE= 0x05;
	public static final byte TYPE_ELEMENT= 0x06;
	public static final byte TYPE_ATTRIBUTE= 0x07;
	public static final byte TYPE_SIMPLECONTENT= 0x08;
	public static final byte TYPE_ANY= 0x09;	
	
	public String getReferenceName();
	public byte getType();
}
