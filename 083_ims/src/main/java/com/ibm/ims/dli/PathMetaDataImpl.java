package com.ibm.ims.dli;

import java.util.Hashtable;

/**
 * Metadata of a path: the fields it holds, keyed on "segment.field".
 */
public class PathMetaDataImpl implements PathMetaData {

	private Hashtable<String, FieldEntry> fields;

	public PathMetaDataImpl(Hashtable<String, FieldEntry> fields) {
		this.fields = new Hashtable<String, FieldEntry>(fields);
	}
}
