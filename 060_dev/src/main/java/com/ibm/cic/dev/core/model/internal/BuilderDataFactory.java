/*
 * Turns the root element of an XML model into builder data by asking the core plugin for a
 * matching provider, and tells whether a root element carries the "build" namespace prefix.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.buildtime.IPDBuilderData;
import com.ibm.cic.dev.core.model.buildtime.IPDBuilderDataProvider;

import org.eclipse.core.runtime.CoreException;

public class BuilderDataFactory {

	public static IPDBuilderData process(IXMLTextModelItem rootEle) throws CoreException {
		IPDBuilderDataProvider provider = CICDevCore.getDefault().getBuilderDataProvider(rootEle);
		// Returns null when no provider exists for the element.
		if (provider != null) {
			return provider.read(rootEle);
		}
		return null;
	}
	
	public static boolean isBuilderData(IXMLTextModelItem rootEle) {
		// Only the exact prefix "build" counts; a null prefix gives false.
		if (rootEle.getNSPrefix() != null) {
			if ("build".equals(rootEle.getNSPrefix())) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

}
