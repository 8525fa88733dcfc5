/*
 * Schema items expose a reference name and a one-byte kind; the constants give nine distinct kind
 * codes, 1 through 9, one per schema construct.
 */
package com.ibm.cic.dev.xml.core.model.schema;

public interface IReferencable {
	public final static byte TYPE_COMPLEX = 1;
	public final static byte TYPE_SIMPLE = 2;
	public final static byte TYPE_CHOICE = 3;
	public final static byte TYPE_GROUP = 4;
	public final static byte TYPE_SEQUENCE = 5;
	public final static byte TYPE_ELEMENT = 6;
	public final static byte TYPE_ATTRIBUTE = 7;
	public final static byte TYPE_SIMPLECONTENT = 8;
	public final static byte TYPE_ANY = 9;
	
	
	
	public String getReferenceName();
	
	public byte getType();
	
}
