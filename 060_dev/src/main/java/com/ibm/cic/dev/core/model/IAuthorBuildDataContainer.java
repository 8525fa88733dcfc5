package com.ibm.cic.dev.core.model;

import com.ibm.cic.dev.core.model.buildtime.IPDBuilderData;

/**
 * An item that carries builder data (elements of the build namespace).
 */
public interface IAuthorBuildDataContainer {

	public IPDBuilderData[] getBuildData();
}
