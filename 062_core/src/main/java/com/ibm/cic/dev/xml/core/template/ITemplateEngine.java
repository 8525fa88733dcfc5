package com.ibm.cic.dev.xml.core.template;

import com.ibm.cic.dev.xml.core.model.IXMLModel;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;

/**
 * Interface to template engines.
 */
public interface ITemplateEngine {
	/**
	 * Return a template instance from the indicated input stream.
	 * 
	 * @param input InputStream the template input
	 * @param systemID String system ID for the eventual model.
	 * @return ITemplate
	 * @exception CoreException if the template cannot be read or is malformed.
	 */
	public ITemplate getTemplate(InputStream input, String systemID) throws CoreException;

	/**
	 * Bind the template to an object. This bindings can be used by expanders to
	 * derive the expanded model.
	 * 
	 * @param template ITemplate
	 * @param rootObject Object
	 * @return ITemplateBinding
	 */
	public ITemplateBinding createBinding(ITemplate template, Object rootObject);

	/**
	 * Expands the template to a model.
	 * 
	 * @param binding ITemplateBinding
	 * @return IXMLModel the model of the template
	 * @exception CoreException if the model cannot be expanded.
	 */
	public IXMLModel expand(ITemplateBinding binding) throws CoreException;
}
