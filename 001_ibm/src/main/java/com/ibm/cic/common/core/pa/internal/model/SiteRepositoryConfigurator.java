package com.ibm.cic.common.core.pa.internal.model;

import com.ibm.cic.common.core.definitions.CommonDef;

/**
 * Where the site repository is.
 */
public class SiteRepositoryConfigurator {

	/**
	 * @return the location of the site repository: the repository of entitled packages
	 */
	public static String getIbmPassportAdvantageSiteUrl() {
		return CommonDef.Urls.EntitledRepositoryUrl;
	}

	private SiteRepositoryConfigurator() {
	}
}
