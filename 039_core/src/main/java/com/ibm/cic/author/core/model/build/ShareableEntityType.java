/*
 * Metadata element named cic.shareableEntityId until a task renames it to shareableentity.
 */
package com.ibm.cic.author.core.model.build;

public class ShareableEntityType extends MetaDataType {

	public static final String TYPE_NAME = "cic.shareableEntityId";

	public ShareableEntityType() {
		super(TYPE_NAME);
	}
}
