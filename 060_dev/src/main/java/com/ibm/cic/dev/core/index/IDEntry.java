/*
 * Index entry identified by a string id, with a test for matching that id.
 */
package com.ibm.cic.dev.core.index;

public interface IDEntry extends IEntry {

	String getId();
	
	boolean matches(String id);
}
