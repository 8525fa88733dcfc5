package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.dev.core.model.IAuthorBuildDataContainer;
import com.ibm.cic.dev.core.model.buildtime.IPDBuilderData;

import java.util.ArrayList;

/**
 * The builder data an authoring item carries.
 */
public abstract class AuthorBuildDataContainer implements IAuthorBuildDataContainer {

	private final ArrayList fBuildData = new ArrayList();

	public IPDBuilderData[] getBuildData() {
		return (IPDBuilderData[]) fBuildData.toArray(new IPDBuilderData[fBuildData.size()]);
	}
}
