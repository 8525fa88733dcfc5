package com.ibm.cic.dev.xml.core.internal.template;

import com.ibm.cic.dev.xml.core.model.IXMLModel;
import com.ibm.cic.dev.xml.core.template.ITemplate;

/**
 * Template
 * <p>
 * Internal implementation class - do not use
 */
public class Template implements ITemplate {

	/**
	 * The parsed template model is held as passed in; this class stores the reference and hands
	 * that same instance back from getModel.
	 */
	private IXMLModel fDoc;

	/**
	 * @param doc the template model document must not be <code>null</code>
	 */
	public Template(IXMLModel doc) {
		this.fDoc = doc;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.template.ITemplate#getModel()
	 */
	public IXMLModel getModel() {
		return fDoc;
	}

}
