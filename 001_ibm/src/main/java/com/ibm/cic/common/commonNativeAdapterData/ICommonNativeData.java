package com.ibm.cic.common.commonNativeAdapterData;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

import org.eclipse.core.runtime.Assert;

public abstract class ICommonNativeData extends CommonAdapterData implements IXMLConstants {
	
	// Subclasses that support children override this; here any non-null child fails the assertion.
	public void addChild(ICommonNativeData child) {

		Assert.isTrue(child == null, "Adding a child to an adapter data class that does not support children.");  //$NON-NLS-1$
	}

}
