package com.ibm.cic.agent.internal.adapters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cic.common.nativeAdapterData.linux.DesktopIconLinuxNativeData;

import org.junit.jupiter.api.Test;

/**
 * The Linux desktop icon data written back as XML: values equal to their default and null values
 * are left out, and the context says whether the icon is for all users or the current user.
 */
class DesktopIconLinuxNativeDataTest {

	@Test
	void writesAttributesInOrder() {
		DesktopIconLinuxNativeData data = new DesktopIconLinuxNativeData("Tools", "Editor", "${installLocation}", "bin/edit", "-n", //$NON-NLS-1$
				"icons/edit.png", true, "Development;", "An editor", "edit.desktop"); //$NON-NLS-1$
		assertEquals("<desktopIcon_linux folder='Tools' name='Editor' workingDirectory='${installLocation}' command='bin/edit'" //$NON-NLS-1$
				+ " arguments='-n' iconPath='icons/edit.png' context='ALL_USER' categories='Development;' description='An editor'" //$NON-NLS-1$
				+ " desktopFile='edit.desktop'/>", data.toXML(false)); //$NON-NLS-1$
	}

	@Test
	void leavesOutDefaultAndMissingValuesAndKeepsTheUserContext() {
		DesktopIconLinuxNativeData data = new DesktopIconLinuxNativeData(null, "Editor", ".", "bin/edit", "", null, false, //$NON-NLS-1$
				"Development;", null, ""); //$NON-NLS-1$
		assertEquals("<desktopIcon_linux name='Editor' workingDirectory='.' command='bin/edit' context='CURR_USER'" //$NON-NLS-1$
				+ " categories='Development;'/>", data.toXML(false)); //$NON-NLS-1$
	}
}
