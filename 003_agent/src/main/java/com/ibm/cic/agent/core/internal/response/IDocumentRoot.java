package com.ibm.cic.agent.core.internal.response;

/**
 * <p>
 * A representation of the model object '<em><b>Document Root</b></em>'.
 * </p>
 * 
 */
public interface IDocumentRoot extends IElement {

	/**
	 * Root wrapper holding the single config element.
	 */
	IConfigElement getConfig();

	void setConfig(IConfigElement config);

}
