package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IHasProperties;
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
	 * @return a copy of the content's properties (none for content without properties), whose predefined selector properties (os, ws,
	 *         arch, nl) choose the installable units of the offering
	 */
	public static LinkedProperties getOfferingNLProperties(IContent content) {
		LinkedProperties props = new LinkedProperties();
		if (content instanceof IHasProperties)
			props.putAll(((IHasProperties) content).getProperties());
		return props;
	}

	/**
	 * @param ms for the problems of collecting (the collection reports none)
	 * @param props the predefined selector properties that choose the units, or null
	 * @return the installable units that the content selects (an offering's or fix's resolved, other
	 *         content's as they stand)
	 */
	public static Collection collectIUs(MultiStatus ms, IContent content, LinkedProperties props, IProgressMonitor monitor) {
		ContentCollection collection = content instanceof IOfferingOrFix
				? new ContentCollection((IOfferingOrFix) content, props, ContentCollection.FLAG_RESOLVE_NORMAL, true, monitor)
				: new ContentCollection(content, props, true, monitor);
		return FilterCollectionUtil.filter(collection, IInstallableUnit.class);
	}
}
