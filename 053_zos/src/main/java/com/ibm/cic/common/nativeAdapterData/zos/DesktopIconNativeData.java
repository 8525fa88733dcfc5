/*
 * Holds one desktop icon entry that the parser builds from a desktopIcon_zos element. Each value
 * is stored through setters inherited from the common desktop-entry base class and is read back as
 * name/value attribute pairs under the same element name.
 */
package com.ibm.cic.common.nativeAdapterData.zos;

import com.ibm.cic.common.commonNativeAdapterData.CommonDesktopEntyNativeData;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.nativeAdapterData.zos.internal.IXMLConstants;

public class DesktopIconNativeData extends CommonDesktopEntyNativeData implements IXMLConstants {

	/**
	 * Copies each argument into inherited state in parameter order. The installForAllUsers flag is
	 * kept as the context rather than as its own field, and the parser fills it from the current
	 * admin-mode setting.
	 */
	public DesktopIconNativeData( String name,
								  String workingDirectory,
								  String command,
								  String arguments,
								  String iconPath,
								  boolean installForAllUsers,	// TODO is this needed for zos?
								  String categories,
								  String description,
								  String desktopFile ) {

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

	/**
	 * This is the element name under which the entry is written, and the same name the parser
	 * matches to create one.
	 */
	public String getElementName() {
		return DESKTOP_ELEMENT_NAME;
	}
	
	
	
	/**
	 * The context attribute is written as "ALL_USER" or "CURR_USER", from the flag given to the
	 * constructor.
	 */
	protected CommonAdapterData.NameValuePairs getAttrNameValuePairs() {
		// The attribute keys come from IXMLConstants, the same keys the parser reads, so reading
		// and writing share one spelling per attribute. Only arguments and desktopFile use the
		// three-argument add, with an empty string as the third argument.
		return new CommonAdapterData.NameValuePairs()
				.add(DESKTOP_NAME_NAME, getName())
				.add(DESKTOP_WORKING_DIRECTORY_NAME, getWorkingDirectory())
				.add(DESKTOP_COMMAND_NAME,getCommand())
				.add(DESKTOP_ARGUMENTS_NAME,getArguments(),"")
				.add(DESKTOP_ICON_PATH_NAME,getIconPath())
				.add(DESKTOP_CONTEXT_NAME,getContext())
				.add(DESKTOP_CATEGORIES_NAME,getCategories())
				.add(DESKTOP_DESCRIPTION_NAME,getDescription())
				.add(DESKTOP_DESKTOP_FILE_NAME,getDesktopFile(), "");
	}

	

}
