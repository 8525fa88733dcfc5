package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.ros.ui.model.IContentItem;
import com.ibm.cic.ros.ui.model.IContentSource;
import com.ibm.cic.ros.ui.model.IContentVersion;
import com.ibm.cic.ros.ui.model.IServiceContent;

/**
 *
 * A Version item is a node which represents a version of a {@link IContentSource}. It will represent
 * either an offering or a fix.
 */
public class ServiceContent extends ContentVersion implements IServiceContent {

	private IContentVersion fServiced;
	
	/**
	 * Passes the service both to the superclass and to fSource directly, so fSource holds the
	 * service once construction ends.
	 */
	public ServiceContent(IContentSource service, IOfferingOrFix offering, IContentItem parent) {
		super(service, offering, parent);
		fSource = service;
	}

	/**
	 * Equality is delegated unchanged to ContentVersion; fServiced plays no part in it.
	 */
	@Override
	public boolean equals(Object other) {
		return super.equals(other);
	}


	@Override
	public IContentVersion getServiced() {
		return fServiced;
	}
	
	@Override
	public void setServiced(IContentVersion ver) {
		fServiced = ver;
	}

}
