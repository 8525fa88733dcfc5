package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.internal.Offering;

import org.osgi.framework.Version;

/**
 * Stands for an offering that a repository's fixes apply to but that the repository does not hold, so that the
 * fixes have a version to be shown under.
 */
public class PhantomOffering extends Offering {

	public PhantomOffering(IIdentity id, Version version) {
		super(id, version);
	}
}
