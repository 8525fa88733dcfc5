/*
 * Source location of an entity reference, exposing id, version, tolerance and their text spans.
 */
package com.ibm.cic.dev.core;

public interface IEntityReferenceLocation extends ISourceLocation {
	String getVersion();
	String getTolerance();
	String getId();
	int getVersionOffset();
	int getVersionLength();
	int getToleranceOffset();
	int getToleranceLength();
}
