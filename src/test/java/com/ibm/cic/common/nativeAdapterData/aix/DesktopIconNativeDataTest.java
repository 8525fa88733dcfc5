package com.ibm.cic.common.nativeAdapterData.aix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The AIX desktop icon data written back as XML keeps whether the icon is for all users or the current user. */
class DesktopIconNativeDataTest {

	@Test
	void keepsTheUserContext() {
		String xml = new DesktopIconNativeData("Editor", ".", "bin/edit", "", null, false, "Development;", null, "").toXML(false); //$NON-NLS-1$
		assertTrue(xml.contains(" context='CURR_USER' "), xml); //$NON-NLS-1$
	}
}
