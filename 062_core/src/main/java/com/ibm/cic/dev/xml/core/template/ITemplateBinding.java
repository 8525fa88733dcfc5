package com.ibm.cic.dev.xml.core.template;

/**
 * Interface for object --> template bindings.
 */
public interface ITemplateBinding {
	/**
	 * Returns the template
	 * 
	 * @return ITemplate
	 */
	public ITemplate getTemplate();
}
