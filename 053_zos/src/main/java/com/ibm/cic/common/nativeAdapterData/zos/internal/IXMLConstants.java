/*
 * Shared XML names for the desktop icon element and its nine attributes. The parser uses them to
 * read the element and DesktopIconNativeData uses them to write it back.
 */
package com.ibm.cic.common.nativeAdapterData.zos.internal;

public interface IXMLConstants {
	

	final static String DESKTOP_ELEMENT_NAME = "desktopIcon_zos";
	
		String  DESKTOP_NAME_NAME = "name";
		String  DESKTOP_WORKING_DIRECTORY_NAME = "workingDirectory";
		String  DESKTOP_COMMAND_NAME = "command";
		String  DESKTOP_ARGUMENTS_NAME = "arguments";
		String  DESKTOP_CONTEXT_NAME = "context";
		String  DESKTOP_ICON_PATH_NAME = "iconPath";
		String  DESKTOP_CATEGORIES_NAME = "categories";
		String  DESKTOP_DESCRIPTION_NAME = "description";
		String  DESKTOP_DESKTOP_FILE_NAME = "desktopFile";

}
