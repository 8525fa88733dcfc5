/*
 * Implemented by model objects that expose their properties as LinkedProperties.
 */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.utils.LinkedProperties;

public interface IHasProperties {

	LinkedProperties getProperties();
}
