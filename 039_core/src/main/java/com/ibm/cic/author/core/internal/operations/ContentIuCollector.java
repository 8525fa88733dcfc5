package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.model.utils.FilterCollectionUtil;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;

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

	/**
	 * @param ms for the problems of collecting (the collection reports none)
	 * @param props the predefined selector properties that choose the units, or null
	 * @return the installable units that the content selects
	 */
	public static Collection collectIUs(MultiStatus ms, IOfferingOrFix content, LinkedProperties props, IProgressMonitor monitor) {
		return FilterCollectionUtil.filter(new ContentCollection(content, props, ContentCollection.FLAG_RESOLVE_NORMAL, true, monitor),
				IInstallableUnit.class);
	}
}
