/*
 * Holds a Windows shortcut: the constructor sets all seven fields, and with no setters they keep
 * those values. getElementName and getAttrNameValuePairs give the element name and the alternating
 * name and value pairs that go through pairs of the INativeData base.
 */
package com.ibm.cic.common.nativeAdapterData.win32;

import com.ibm.cic.common.nativeAdapterData.INativeData;

/**
 * Data for a shortcut element: the shortcut file and what it starts.
 */
public class ShortcutNativeData extends INativeData {

	private String path;

	private String targetPath;

	private String arguments;

	private String iconPath;

	/**
	 * A plain int, so it always has a value, 0 when the caller passes 0.
	 */
	private int iconIndex;

	private String description;

	private String workingDirectory;

	public ShortcutNativeData(String path, String targetPath, String arguments, String iconPath, int iconIndex,
			String description, String workingDirectory) {
		this.path = path;
		this.targetPath = targetPath;
		this.arguments = arguments;
		this.iconPath = iconPath;
		this.iconIndex = iconIndex;
		this.description = description;
		this.workingDirectory = workingDirectory;
	}

	public String getPath() {
		return path;
	}

	public String getTargetPath() {
		return targetPath;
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

	public String getDescription() {
		return description;
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}

	protected String getElementName() {
		return "shortcut"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		// iconIndex is always written as decimal text, so an index of 0 still appears; the other
		// fields are passed through even when null.
		return pairs(new String[] { "path", path, "targetPath", targetPath, "arguments", arguments, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"iconPath", iconPath, "iconIndex", String.valueOf(iconIndex), //$NON-NLS-1$ //$NON-NLS-2$
				"description", description, "workingDirectory", workingDirectory }); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
