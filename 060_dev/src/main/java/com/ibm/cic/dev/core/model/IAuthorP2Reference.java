/*
 * Declares a p2 reference: id, version string, and a feature, bundle or unknown kind code.
 */
package com.ibm.cic.dev.core.model;

public interface IAuthorP2Reference extends IAuthorItem {

	byte REF_FEATURE = 1;

	byte REF_BUNDLE = 2;

	byte REF_UNKNOWN = 0;

	String getId();

	String getVersionStr();

	byte getRefType();

}
