package com.ibm.cic.dev.core.index;

/**
 * A reference to an artifact; its extension may be null.
 */
public interface IArtifactRefTo extends IIDVersionRefTo {

	String getExtension();
}
