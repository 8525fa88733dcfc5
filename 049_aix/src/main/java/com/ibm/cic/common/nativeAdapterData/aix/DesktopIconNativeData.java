/*
 * Holds one AIX desktop icon entry that the parser builds from a desktop icon element, and turns
 * it back into that element's name and attribute list. The constructor stores all nine values
 * through inherited setters. The getters then feed getAttrNameValuePairs, which uses the same
 * attribute keys the parser reads.
 */
package com.ibm.cic.common.nativeAdapterData.aix;

import com.ibm.cic.common.commonNativeAdapterData.CommonDesktopEntyNativeData;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.nativeAdapterData.aix.internal.IXMLConstants;

public class DesktopIconNativeData extends  CommonDesktopEntyNativeData  implements IXMLConstants {

	/**
	 * The parser passes the current access-rights admin mode as installForAllUsers.
	 */
	public DesktopIconNativeData( String name, String workingDirectory, String command, String arguments,
			 String iconPath,  boolean installForAllUsers, String categories, String description, String desktopFile) {
		setName(name);
		setWorkingDirectory(workingDirectory);
		setCommand(command);
		setArguments(arguments);
		setIconPath(iconPath);
		setContext(installForAllUsers);
		setCategories(categories);
		setDescription(description);
		setDesktopFile(desktopFile);
		
	}

	public String getElementName() {
		return DESKTOP_ELEMENT_NAME;
	}

	
	/**
	 * Serialized attributes. Context is written as "ALL_USER" or "CURR_USER", from the flag the
	 * constructor received.
	 */
	protected CommonAdapterData.NameValuePairs getAttrNameValuePairs() {
		CommonAdapterData.NameValuePairs nvPairs = new CommonAdapterData.NameValuePairs();
		// Only arguments and desktopFile get a third argument, an empty string, when added.
		return nvPairs.add(DESKTOP_NAME_NAME, getName())
		.add(DESKTOP_WORKING_DIRECTORY_NAME, getWorkingDirectory())
		.add(DESKTOP_COMMAND_NAME, getCommand())
		.add(DESKTOP_ARGUMENTS_NAME, getArguments(), "")
		.add(DESKTOP_ICON_PATH_NAME, getIconPath())
		.add(DESKTOP_CONTEXT_NAME, getContext())
		.add(DESKTOP_CATEGORIES_NAME, getCategories())
		.add(DESKTOP_DESCRIPTION_NAME, getDescription())
		.add(DESKTOP_DESKTOP_FILE_NAME, getDesktopFile(), "");
	}
}
