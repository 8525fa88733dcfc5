/*
 * Parses template XML into a model, binds templates to root objects, and expands a binding into a
 * new XML document. getTemplate feeds the stream to the processor taken from CicXMLCore and
 * rejects models that are not well-formed. createBinding makes a parentless TemplateBinding.
 * expand copies the template's processing instructions, then runs one TemplateProcessingVisitor
 * over each top-level child, writing into the new document.
 */
package com.ibm.cic.common.xml.core.internal.template;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.IXMLProcessor;
import com.ibm.cic.common.xml.core.internal.Messages;
import com.ibm.cic.common.xml.core.model.IProcessingInstruction;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.ITemplateBinding;
import com.ibm.cic.common.xml.core.template.ITemplateEngine;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TemplateEngine implements ITemplateEngine {

	public ITemplate getTemplate(InputStream stream, String name) throws CoreException {
		IXMLProcessor processsor = CicXMLCore.getDefault().getXMLProcessor();
		try {
			// IO and SAX failures are rewrapped as a CoreException that keeps the original message
			// and cause.
			processsor.process(new InputSource(stream));
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", e.getMessage(), e)); //$NON-NLS-1$
		} catch (SAXException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", e.getMessage(), e)); //$NON-NLS-1$
		}
		IXMLModel model = processsor.getRoot();
		// A completed parse can still leave a model that is not well-formed; the name given is
		// used only in this error message.
		if (!model.isWellFormed())
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateEngine_errMalformedTemplate, name))); //$NON-NLS-1$
		return new Template(model);
	}

	public ITemplateBinding createBinding(ITemplate template, Object root) {
		// The root has no parent, so a path from it that starts with '^' fails.
		return new TemplateBinding(template, root, null);
	}

	public IXMLModel expand(ITemplateBinding binding) throws CoreException {
		IXMLModel templateModel = binding.getTemplate().getModel();
		IXMLModel ret = CicXMLCore.getDefault().newDocument();
		IProcessingInstruction[] procs =templateModel.getProcessingInstructions();
		for (IProcessingInstruction proc : procs) {
			ret.addProcessingInstruction(proc.copy());
		}
		IXMLTextModelItem[] children = templateModel.getChildren();
		// One visitor writes into ret for every child. Its status is checked after each child, and
		// the first status that is not OK is thrown, leaving later children unvisited.
		TemplateProcessingVisitor v = new TemplateProcessingVisitor(binding, ret);
		for (IXMLTextModelItem element : children) {
			element.visit(v);
			IStatus s = v.getStatus();
			if (!s.isOK())
				throw new CoreException(s);
		}
		return ret;
	}

}
