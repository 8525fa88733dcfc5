package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.LinkedProperties;

/**
 * Collects the installable units of content.
 */
public class ContentIuCollector {

	/**
	 * @return a copy of the offering's properties, whose predefined selector properties (os, ws,
	 *         arch, nl) choose the installable units of the offering
	 */
	public static LinkedProperties getOfferingNLProperties(IOffering offering) {
		LinkedProperties props = new LinkedProperties();
		props.putAll(offering.getProperties());
		return props;
	}
}
