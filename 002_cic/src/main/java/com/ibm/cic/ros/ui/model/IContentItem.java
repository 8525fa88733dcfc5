package com.ibm.cic.ros.ui.model;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

/**
 * A package of a content source: its versions (IContentVersion) under one id.
 */
public interface IContentItem extends IUIItem {

	public String getId();

	public IContentVersion addVersion(IOfferingOrFix offering);

	public IContentVersion addVersion(IContentSource source, IOffering offering);

	public IContentVersion[] getVersions();

	public IContentSource getParent();
}
