/*
 * Works in three steps: read a template from a stream, bind it to a root object, then expand that
 * binding into an XML model.
 */
package com.ibm.cic.common.xml.core.template;

import com.ibm.cic.common.xml.core.model.IXMLModel;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;

public interface ITemplateEngine {
	
	ITemplate getTemplate(InputStream stream, String templateName) throws CoreException;
	
	ITemplateBinding createBinding(ITemplate template, Object rootBinding);
	
	IXMLModel expand(ITemplateBinding binding) throws CoreException;

}
