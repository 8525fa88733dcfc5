/*
 * Declares no members; PathMetaDataImpl implements it and holds path fields.
 */
package com.ibm.ims.dli;

public interface PathMetaData {
}
