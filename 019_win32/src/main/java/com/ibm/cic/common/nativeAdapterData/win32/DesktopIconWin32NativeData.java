package com.ibm.cic.common.nativeAdapterData.win32;

import com.ibm.cic.common.nativeAdapterData.INativeData;

/**
 * Data for a desktopIcon_win32 element: a desktop or start menu icon, in a folder, for all users
 * (context ALL_USER) or the current user (CURR_USER).
 */
public class DesktopIconWin32NativeData extends INativeData {

	private String folder;

	private String name;

	private String workingDirectory;

	private String command;

	private String arguments;

	private String iconPath;

	private int iconIndex;

	private String context;

	private String description;

	public DesktopIconWin32NativeData(String folder, String name, String workingDirectory, String command,
			String arguments, String iconPath, int iconIndex, String context, String description) {
		this.folder = folder;
		this.name = name;
		this.workingDirectory = workingDirectory;
		this.command = command;
		this.arguments = arguments;
		this.iconPath = iconPath;
		this.iconIndex = iconIndex;
		this.context = context;
		this.description = description;
	}

	public String getFolder() {
		return folder;
	}

	public String getName() {
		return name;
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}

	public String getCommand() {
		return command;
	}

	public String getArguments() {
		return arguments;
	}

	public String getIconPath() {
		return iconPath;
	}

	public int getIconIndex() {
		return iconIndex;
	}

	public String getContext() {
		return context;
	}

	public String getDescription() {
		return description;
	}

	protected String getElementName() {
		return "desktopIcon_win32"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		return pairs(new String[] { "folder", folder, "name", name, "workingDirectory", workingDirectory, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"command", command, "arguments", arguments, "iconPath", iconPath, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"iconIndex", String.valueOf(iconIndex), "context", context, "description", description }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
