package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

/**
 * Base of the elements of the eclipse adapter data (bundle, feature, agentBundle, restart, setvm,
 * vmargs, programargs, property, preference). The kind of an element is its element name.
 */
public abstract class IEclipseData extends CommonAdapterData {

	public String getDataKind() {
		return getElementName();
	}
}
