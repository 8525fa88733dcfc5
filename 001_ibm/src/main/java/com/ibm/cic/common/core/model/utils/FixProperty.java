package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IFix;

/**
 * Properties of fixes.
 */
public class FixProperty {

	/** Fix property that marks a fix recommended for every install of its offering. */
	public static final String RECOMMENDED = "recommended"; //$NON-NLS-1$

	public static boolean isRecommended(IFix fix) {
		return fix != null && Boolean.valueOf(fix.getProperty(RECOMMENDED)).booleanValue();
	}

	private FixProperty() {
		// static access only
	}
}
