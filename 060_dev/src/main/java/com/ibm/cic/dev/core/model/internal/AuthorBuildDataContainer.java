package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorBuildDataContainer;
import com.ibm.cic.dev.core.model.buildtime.IPDBuilderData;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

/**
 * The builder data an authoring item carries: the elements of the build namespace among the
 * children of its metadata element, read by their providers.
 */
public abstract class AuthorBuildDataContainer implements IAuthorBuildDataContainer {

	private final ArrayList fBuildData = new ArrayList();

	public IPDBuilderData[] getBuildData() {
		return (IPDBuilderData[]) fBuildData.toArray(new IPDBuilderData[fBuildData.size()]);
	}

	/** Reads the builder data among the children of the element, replacing what was held. */
	protected void checkXMLForData(IXMLTextModelItem item) {
		fBuildData.clear();
		if (item == null)
			return;
		IXMLTextModelItem[] children = item.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (BuilderDataFactory.isBuilderData(children[i])) {
				try {
					IPDBuilderData data = BuilderDataFactory.process(children[i]);
					if (data != null)
						fBuildData.add(data);
				} catch (CoreException e) {
					CICDevCore.getDefault().logException(e);
				}
			}
		}
	}
}
