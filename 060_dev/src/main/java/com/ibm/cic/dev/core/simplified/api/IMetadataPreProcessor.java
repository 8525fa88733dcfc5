/*
 * Declares no methods, so it only marks the types that implement it.
 */
package com.ibm.cic.dev.core.simplified.api;

public interface IMetadataPreProcessor {
}
