/*
 * A metadata type whose type name is cic.offeringId unless a caller renames it.
 */
package com.ibm.cic.dev.core.model.ant;

public class OfferingType extends MetaDataType {

	public static final String TYPE_NAME = "cic.offeringId";

	public OfferingType() {
		super(TYPE_NAME);
	}
}
