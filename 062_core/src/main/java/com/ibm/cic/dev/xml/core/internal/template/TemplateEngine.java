/*
 * Turns an XML stream into a template and expands templates into new XML documents. getTemplate
 * parses the stream with the XML processor obtained from CicXMLCore and rejects a model that is
 * not well formed. createBinding wraps a root object in a binding with no parent. expand copies
 * the template's processing instructions into a fresh document, then runs one
 * TemplateProcessingVisitor, holding the binding and that document, over each top-level child.
 */
package com.ibm.cic.dev.xml.core.internal.template;

import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.IXMLProcessor;
import com.ibm.cic.dev.xml.core.internal.Messages;
import com.ibm.cic.dev.xml.core.model.IProcessingInstruction;
import com.ibm.cic.dev.xml.core.model.IXMLModel;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.xml.core.template.ITemplate;
import com.ibm.cic.dev.xml.core.template.ITemplateBinding;
import com.ibm.cic.dev.xml.core.template.ITemplateEngine;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Template engine implementation.
 * <h6>Internal implementation class - do not use</h6>
 */
public class TemplateEngine implements ITemplateEngine {

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.template.ITemplateEngine#getTemplate(java.io.InputStream, java.lang.String)
	 */
	public ITemplate getTemplate(InputStream stream, String name) throws CoreException {
		IXMLProcessor processsor = CicXMLCore.getDefault().getXMLProcessor();
		try {
			// The processor's root is read only after parsing; a parse failure surfaces as an IO
			// or SAX error, wrapped in a CoreException that carries the underlying message.
			processsor.process(new InputSource(stream));
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", e.getMessage(), e)); //$NON-NLS-1$
		} catch (SAXException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", e.getMessage(), e)); //$NON-NLS-1$
		}
		IXMLModel model = processsor.getRoot();
		// A model parsed without an exception may still be malformed; name is used only in this
		// error message.
		if (!model.isWellFormed()) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateEngine_errMalformedTemplate, name))); //$NON-NLS-1$
		}
		return new Template(model);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.template.ITemplateEngine#createBinding(com.ibm.cic.dev.xml.core.template.ITemplate, java.lang.Object)
	 */
	public ITemplateBinding createBinding(ITemplate template, Object root) {
		return new TemplateBinding(template, root, null);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.template.ITemplateEngine#expand(com.ibm.cic.dev.xml.core.template.ITemplateBinding)
	 */
	public IXMLModel expand(ITemplateBinding binding) throws CoreException {
		IXMLModel templateModel = binding.getTemplate().getModel();
		IXMLModel ret = CicXMLCore.getDefault().newDocument();

		IProcessingInstruction[] procs = templateModel.getProcessingInstructions();
		for (int i = 0; i < procs.length; i++) {
			// Each instruction is copied, so the result does not share instruction objects with
			// the template model.
			ret.addProcessingInstruction(procs[i].copy());
		}

		IXMLTextModelItem[] children = templateModel.getChildren();

		// One visitor serves all the children, and its status is checked after each one. Expansion
		// stops at the first child that reports a problem, and no document is returned.
		TemplateProcessingVisitor v = new TemplateProcessingVisitor(binding, ret);
		for (int i = 0; i < children.length; i++) {
			children[i].visit(v);
			IStatus s = v.getStatus();
			if (!s.isOK()) {
				throw new CoreException(s);
			}
		}
		return ret;
	}
}
