/*
 * String constants for XML handling: marker values for special elements, and the property element
 * with its name and value attributes.
 */
package com.ibm.cic.common.core.utils;

public interface IXMLConstants
{
    String IGNORED_ELEMENT = "IGNORED"; //$NON-NLS-1$
    String NO_CONTENT = "NO CONTENT"; //$NON-NLS-1$
    String INITIAL = "INITIAL"; //$NON-NLS-1$
    String PROPERTY = "property"; //$NON-NLS-1$
    String PROPERTY_NAME_ATTR = "name"; //$NON-NLS-1$
    String PROPERTY_VALUE_ATTR = "value";//$NON-NLS-1$
    String EMPTY_ATTR = "";//$NON-NLS-1$
}
