/*
 * Declares a meta-data type whose name is fixed to TYPE_NAME.
 */
package com.ibm.cic.dev.core.model.ant;

public class ShareableEntityType extends MetaDataType {

	public static final String TYPE_NAME = "cic.shareableEntityId";

	public ShareableEntityType() {
		super( TYPE_NAME );
	}
	
}
