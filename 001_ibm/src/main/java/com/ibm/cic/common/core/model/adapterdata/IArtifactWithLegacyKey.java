/*
 * Lets an artifact give its key as a legacy XML key string.
 */
package com.ibm.cic.common.core.model.adapterdata;

public interface IArtifactWithLegacyKey {
	String getLegacyXMLKeyString();
}
