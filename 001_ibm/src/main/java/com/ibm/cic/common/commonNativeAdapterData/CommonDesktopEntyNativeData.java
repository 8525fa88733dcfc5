package com.ibm.cic.common.commonNativeAdapterData;

/**
 * Base of the desktop icon data of the platforms: where the entry goes (folder, for all users or
 * the current user), what it starts (command, arguments, working directory) and how it shows
 * (name, icon, categories, description, desktop file name). The context is kept as ALL_USER or
 * CURR_USER.
 */
public abstract class CommonDesktopEntyNativeData extends ICommonNativeData {

	public static final String ALL_USER = "ALL_USER"; //$NON-NLS-1$
	public static final String CURR_USER = "CURR_USER"; //$NON-NLS-1$

	private String folder;
	private String name;
	private String workingDirectory;
	private String command;
	private String arguments;
	private String iconPath;
	private int iconIndex;
	private String context = CURR_USER;
	private String categories;
	private String description;
	private String desktopFile;

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}

	public void setWorkingDirectory(String workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getArguments() {
		return arguments;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getIconIndex() {
		return iconIndex;
	}

	public void setIconIndex(int iconIndex) {
		this.iconIndex = iconIndex;
	}

	/**
	 * ALL_USER or CURR_USER.
	 */
	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setContext(boolean installForAllUsers) {
		this.context = installForAllUsers ? ALL_USER : CURR_USER;
	}

	public boolean installForAllUsers() {
		return ALL_USER.equals(getContext());
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDesktopFile() {
		return desktopFile;
	}

	public void setDesktopFile(String desktopFile) {
		this.desktopFile = desktopFile;
	}
}
