/*
 * Returns the adapterId attribute of the iu item that ModelNavUtility.getNamedParent finds for the
 * element, or null when it finds none.
 */
package com.ibm.cic.dev.core.internal.rules;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

public class AdapterUtils {

	public static String getAdapterId(IXMLTextModelItem adapterData) {
		IXMLTextModelItem iu = ModelNavUtility.getNamedParent("iu", adapterData);
		if (iu != null) { 
			return iu.getAttributeValue("adapterId");
		}
		return null;
	}

}
