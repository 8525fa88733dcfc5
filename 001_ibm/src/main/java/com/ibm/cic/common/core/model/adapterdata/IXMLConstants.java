/*
 * Names the mkdir element and its dir attribute for XML output.
 */
package com.ibm.cic.common.core.model.adapterdata;

public interface IXMLConstants {

	String MKDIR_ELEMENT_NAME = "mkdir"; //$NON-NLS-1$
	String MKDIR_DIR_NAME = "dir"; //$NON-NLS-1$

}
