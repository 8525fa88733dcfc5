package com.ibm.cic.common.nativeAdapterData.linux;

import com.ibm.cic.common.commonNativeAdapterData.CommonDesktopEntyNativeData;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.nativeAdapterData.linux.internal.IXMLConstants;

/**
 * Holds the settings of a Linux desktop icon and serializes them as attributes of a
 * desktopIcon_linux element. All values are kept through the setters and getters inherited from
 * the common desktop entry base class.
 */
public class DesktopIconLinuxNativeData extends CommonDesktopEntyNativeData implements IXMLConstants {

	/**
	 * Creates a DesktopIconLinuxNativeData with required values
	 * @param folder  A folder 
	 * @param name  A name
	 * @param workingDirectory  A working directory 
	 * @param command  A command
	 * @param arguments  Arguments
	 * @param iconPath  An icon path
	 * @param installForAllUsers  Whether the icon is installed for all users
	 * @param categories  Categories
	 * @param description  A description
	 * @param desktopFilePath  A desktop file
	 */
	public DesktopIconLinuxNativeData(String folder, String name, String workingDirectory, String command, String arguments, String iconPath, boolean installForAllUsers, String categories, String description, String desktopFilePath) {
		super();
		this.setFolder(folder);
		this.setName(name);
		this.setWorkingDirectory(workingDirectory);
		this.setCommand(command);
		this.setArguments(arguments);
		this.setIconPath(iconPath);
		this.setContext(installForAllUsers);
		this.setCategories(categories);
		this.setDescription(description);
		this.setDesktopFile(desktopFilePath);
	}

	/**
	 * @return The XML element to represent this object.
	 */
	public String getElementName() {
		return DESKTOP_LINUX_ELEMENT_NAME;
	}

	/**
	 * 
	 * @return A NameValuePairs holding all required XML elements for serialization.
	 */
	protected CommonAdapterData.NameValuePairs getAttrNameValuePairs() {
		// Every key comes from IXMLConstants. Renaming a constant changes the attribute name
		// written out, so data written under the old name will no longer match.
		CommonAdapterData.NameValuePairs nvps = new CommonAdapterData.NameValuePairs();
		
		nvps.add(DESKTOP_LINUX_FOLDER_NAME,getFolder());
		nvps.add(DESKTOP_LINUX_NAME_NAME,getName());
		nvps.add(DESKTOP_LINUX_WORKING_DIRECTORY_NAME,getWorkingDirectory());
		nvps.add(DESKTOP_LINUX_COMMAND_NAME,getCommand());
		// Arguments and desktop file are the only attributes added with a third argument to add;
		// the others use the two-argument form.
		nvps.add(DESKTOP_LINUX_ARGUMENTS_NAME,getArguments(),"");
		nvps.add(DESKTOP_LINUX_ICON_PATH_NAME,getIconPath());
		nvps.add(DESKTOP_LINUX_CONTEXT_NAME,getContext());
		nvps.add(DESKTOP_LINUX_CATEGORIES_NAME,getCategories());
		nvps.add(DESKTOP_LINUX_DESCRIPTION_NAME,getDescription());
		nvps.add(DESKTOP_LINUX_DESKTOP_FILE_NAME,getDesktopFile(),"");

		return nvps;
	}

}
