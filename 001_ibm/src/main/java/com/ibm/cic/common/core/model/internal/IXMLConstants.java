package com.ibm.cic.common.core.model.internal;

/**
 * Element and attribute names of the model metadata.
 */
public interface IXMLConstants {

	String OFFERING = "offering"; //$NON-NLS-1$
	String FIX = "fix"; //$NON-NLS-1$
	String ASSEMBLY = "assembly"; //$NON-NLS-1$
	String SHAREABLE_UNIT = "su"; //$NON-NLS-1$
	String INSTALLABLE_UNIT = "iu"; //$NON-NLS-1$
	String INFORMATION = "information"; //$NON-NLS-1$
	String PROPERTY = "property"; //$NON-NLS-1$
	String SELECTED_BY = "selectedBy"; //$NON-NLS-1$
	String ATTR_ID = "id"; //$NON-NLS-1$
	String ATTR_VERSION = "version"; //$NON-NLS-1$
	String ATTR_NAME = "name"; //$NON-NLS-1$
	String ATTR_VALUE = "value"; //$NON-NLS-1$
}
