/*
 * Builds the Solaris desktop icon data from ten constructor arguments, folder first, and stores
 * each through its setter. getAttrNameValuePairs reads the values back through the getters in the
 * same order, so a field added to the constructor also needs an add call here to be serialized.
 */
package com.ibm.cic.common.nativeAdapterData.solaris;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

/**
 * Holds the settings of a Solaris desktop icon and serializes them as attributes of a
 * desktopIcon_solaris element.
 */
public class DesktopIconSolarisNativeData extends INativeSolarisData {

	public DesktopIconSolarisNativeData(String folder, String name, String workingDirectory, String command, String arguments, String iconPath, boolean installForAllUsers, String categories, String description, String desktopFile) {
		setFolder(folder);
		setName(name);
		setWorkingDirectory(workingDirectory);
		setCommand(command);
		setArguments(arguments);
		setIconPath(iconPath);
		// Like the OS/400 icon data, the boolean installForAllUsers is stored as the context value
		// and written back as the context attribute.
		setContext(installForAllUsers);
		setCategories(categories);
		setDescription(description);
		setDesktopFile(desktopFile);
	}

	public String getElementName() {
		return DESKTOP_SOLARIS_ELEMENT_NAME;
	}

	protected CommonAdapterData.NameValuePairs getAttrNameValuePairs() {
		// The folder attribute comes first. Arguments and desktopFile are the only ones given an
		// empty string as a third argument to add.
		return new CommonAdapterData.NameValuePairs()
				.add(DESKTOP_SOLARIS_FOLDER_NAME, getFolder())
				.add(DESKTOP_SOLARIS_NAME_NAME, getName())
				.add(DESKTOP_SOLARIS_WORKING_DIRECTORY_NAME, getWorkingDirectory())
				.add(DESKTOP_SOLARIS_COMMAND_NAME, getCommand())
				.add(DESKTOP_SOLARIS_ARGUMENTS_NAME, getArguments(), "") //$NON-NLS-1$
				.add(DESKTOP_SOLARIS_ICON_PATH_NAME, getIconPath())
				.add(DESKTOP_SOLARIS_CONTEXT_NAME, getContext())
				.add(DESKTOP_SOLARIS_CATEGORIES_NAME, getCategories())
				.add(DESKTOP_SOLARIS_DESCRIPTION_NAME, getDescription())
				.add(DESKTOP_SOLARIS_DESKTOP_FILE_NAME, getDesktopFile(), ""); //$NON-NLS-1$
	}
}
