package com.ibm.cic.common.core.console.shared.manager.licensePanel;

import com.ibm.cic.common.core.console.manager.AConDataCtxt;
import com.ibm.cic.common.core.internal.LicenseFactory.License;

/**
 * Data context of the license pages: the licenses shown and whether they were accepted.
 */
public class LicensePageDataContext extends AConDataCtxt {

	private final LicensePageData m_licenseData;

	public LicensePageDataContext(License[] a_licenses) {
		m_licenseData = new LicensePageData(a_licenses);
	}

	public LicensePageData getLicenseData() {
		return m_licenseData;
	}
}
