package com.ibm.cic.common.core.pa.internal.model;

import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;

/**
 * The vendor's site repository, which serves the packages a user is entitled to.
 */
public class SiteRepository {

	private static IRepositoryGroup tempGroup;

	/**
	 * @return the group the site repository is opened in for a short while; callers empty it
	 *         when they are done
	 */
	public static synchronized IRepositoryGroup getTempGroup() {
		if (tempGroup == null) {
			tempGroup = new RepositoryGroup(SiteRepository.class.getName());
		}
		return tempGroup;
	}

	private SiteRepository() {
	}
}
