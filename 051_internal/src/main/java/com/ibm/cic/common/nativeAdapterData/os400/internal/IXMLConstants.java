package com.ibm.cic.common.nativeAdapterData.os400.internal;

public interface IXMLConstants {

	/**
	 * Element name matched by the parser in startElement; serialized entries use the same name.
	 */
	public static final String DESKTOP_ELEMENT_NAME 			= "desktopIcon_os400"; //$NON-NLS-1$
	
	/**
	 * Attribute names accepted on desktopIcon. Adding one here also means adding it to the allowed
	 * list in handleDesktopIconAttributes of NativeAdapterDataParser, or it is reported as unexpected.
	 */
	public static final String DESKTOP_NAME_NAME 				= "name"; //$NON-NLS-1$
	public static final String DESKTOP_WORKING_DIRECTORY_NAME 	= "workingDirectory"; //$NON-NLS-1$
	public static final String DESKTOP_COMMAND_NAME 			= "command"; //$NON-NLS-1$
	public static final String DESKTOP_ARGUMENTS_NAME 			= "arguments"; //$NON-NLS-1$
	public static final String DESKTOP_CONTEXT_NAME = "context"; //$NON-NLS-1$
	public static final String DESKTOP_ICON_PATH_NAME 			= "iconPath"; //$NON-NLS-1$
	public static final String DESKTOP_CATEGORIES_NAME			= "categories"; //$NON-NLS-1$
	public static final String DESKTOP_DESCRIPTION_NAME			= "description"; //$NON-NLS-1$
	public static final String DESKTOP_DESKTOP_FILE_NAME		= "desktopFile"; //$NON-NLS-1$


}
