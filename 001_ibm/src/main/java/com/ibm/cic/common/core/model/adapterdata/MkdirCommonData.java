/*
 * One directory to create, written through CommonAdapterData as a mkdir element with a single dir
 * attribute.
 */
package com.ibm.cic.common.core.model.adapterdata;

public class MkdirCommonData extends CommonAdapterData implements IMkDirCommonData, IXMLConstants {
	
	String directory;
	public MkdirCommonData(String dir) {
		directory = dir;
	}
	public String getDir() {
		return directory;
	}
	
	protected String getElementName() {
		return MKDIR_ELEMENT_NAME;
	}
	/**
	 * With no children and empty text, the inherited toXML closes the element with "/>".
	 */
	protected String[] getAttrNameValuePairs() {
		return new String[] { MKDIR_DIR_NAME, directory };
	}

}
