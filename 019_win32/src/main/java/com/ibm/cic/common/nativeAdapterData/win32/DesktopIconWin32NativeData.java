package com.ibm.cic.common.nativeAdapterData.win32;

import com.ibm.cic.common.commonNativeAdapterData.CommonDesktopEntyNativeData;

/**
 * Data for a desktopIcon_win32 element: a desktop or start menu icon, in a folder, for all users
 * (context ALL_USER) or the current user (CURR_USER).
 */
public class DesktopIconWin32NativeData extends CommonDesktopEntyNativeData {

	public DesktopIconWin32NativeData(String folder, String name, String workingDirectory, String command,
			String arguments, String iconPath, int iconIndex, String context, String description) {
		setFolder(folder);
		setName(name);
		setWorkingDirectory(workingDirectory);
		setCommand(command);
		setArguments(arguments);
		setIconPath(iconPath);
		setIconIndex(iconIndex);
		setContext(context);
		setDescription(description);
	}

	protected String getElementName() {
		return "desktopIcon_win32"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		return new String[] { "folder", getFolder(), "name", getName(), "workingDirectory", getWorkingDirectory(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"command", getCommand(), "arguments", getArguments(), "iconPath", getIconPath(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"iconIndex", String.valueOf(getIconIndex()), "context", getContext(), "description", getDescription() }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
