/*
 * Holds a parsed XML model as a template and returns the model given to the constructor from
 * getModel.
 */
package com.ibm.cic.common.xml.core.internal.template;

import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.template.ITemplate;

public class Template implements ITemplate {
	private final IXMLModel fDoc;

	public Template(IXMLModel doc) {
		fDoc = doc;
	}
	public IXMLModel getModel() {
		return fDoc;
	}

}
