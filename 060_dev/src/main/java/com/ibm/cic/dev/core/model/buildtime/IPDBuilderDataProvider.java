package com.ibm.cic.dev.core.model.buildtime;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.eclipse.core.runtime.CoreException;

/**
 * Reads and writes one kind of builder data (an element of the build namespace), contributed
 * through com.ibm.cic.dev.core.BuilderDataProvider under the element's local name.
 */
public interface IPDBuilderDataProvider {

	public IPDBuilderData read(IXMLTextModelItem item) throws CoreException;

	public IXMLTextModelItem toXML(IPDBuilderData data) throws CoreException;
}
