/*
 * Names, as string constants, the Solaris desktop icon XML element and the attributes that element
 * takes.
 */
package com.ibm.cic.common.nativeAdapterData.solaris.internal;

public interface IXMLConstants {
	
	/**
	 * Interface fields are implicitly public, static and final, so these are public constants even
	 * without the modifier.
	 */
	static final String DESKTOP_SOLARIS_ELEMENT_NAME = "desktopIcon_solaris"; //$NON-NLS-1$
	
	/**
	 * The attribute names match the os400 desktop icon's, except folder, which only this list has.
	 */
	static final String DESKTOP_SOLARIS_FOLDER_NAME = "folder"; //$NON-NLS-1$
	static final String DESKTOP_SOLARIS_NAME_NAME = "name"; //$NON-NLS-1$
	static final String DESKTOP_SOLARIS_WORKING_DIRECTORY_NAME = "workingDirectory"; //$NON-NLS-1$
	static final String DESKTOP_SOLARIS_COMMAND_NAME = "command"; //$NON-NLS-1$
	static final String DESKTOP_SOLARIS_ARGUMENTS_NAME ="arguments"; //$NON-NLS-1$
	static final String DESKTOP_SOLARIS_CONTEXT_NAME ="context"; //$NON-NLS-1$
	static final String DESKTOP_SOLARIS_ICON_PATH_NAME = "iconPath"; //$NON-NLS-1$
	static final String DESKTOP_SOLARIS_CATEGORIES_NAME ="categories"; //$NON-NLS-1$
	static final String DESKTOP_SOLARIS_DESCRIPTION_NAME ="description"; //$NON-NLS-1$
	static final String DESKTOP_SOLARIS_DESKTOP_FILE_NAME ="desktopFile"; //$NON-NLS-1$

}
