package com.ibm.cic.dev.xml.core.internal.template;

import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.internal.Messages;
import com.ibm.cic.dev.xml.core.model.IProcessingInstruction;
import com.ibm.cic.dev.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.dev.xml.core.model.IXMLModel;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.xml.core.template.ITemplateBinding;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Visitor that takes a template and transforms it given a TemplateBinding.
 * 
 */
public class TemplateProcessingVisitor implements IXMLElementVisitor {

	private IXMLModel fDoc;
	private TemplateBinding fBinding;
	private IXMLModel fTarget;
	private MultiStatus fStatus;
	/** Mapping of template item to output item */ 
	private HashMap fTemplateToOutput;
	/* Stores the templates that we should skip when we get to them, e.g. an else following an if */
	private ArrayList fSkip;
	
	/**
	 * Construct a new instance given a binding to a template and a target output.
	 * Element visits will be performed against the given template document.
	 * @param binding
	 * @param target
	 */
	public TemplateProcessingVisitor(ITemplateBinding binding, IXMLModel target) {
		fBinding = (TemplateBinding)binding;
		fTarget = target;
		fDoc = binding.getTemplate().getModel();
		fTemplateToOutput = new HashMap();
		fTemplateToOutput.put(fDoc, target);
		fSkip = new ArrayList();
		fStatus = new MultiStatus("com.ibm.cic.dev.xml.core", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	
	/**
	 * Shares the caller's template-to-output map and skip list, so nested visitors see output
	 * parents registered by outer ones and honour pending else skips.
	 */
	private TemplateProcessingVisitor(ITemplateBinding binding, IXMLModel target, HashMap elementMap, ArrayList skip) {
		this(binding, target);
		fTemplateToOutput = elementMap;
		fSkip = skip;
	}
	
	
	public boolean visit(IXMLTextModelItem item) {
		if (fSkip.contains(item))
			return false;
		// if item's parent is not in fTemplateToOutput, check if item's grand parents are. 
		IXMLTextModelItem parent = (IXMLTextModelItem)fTemplateToOutput.get(item.getParent());
		if (parent == null) {
			IXMLTextModelItem cP = item.getParent();
			while (cP != null) {
				parent = (IXMLTextModelItem)fTemplateToOutput.get(cP);
				if (parent != null)
					break;
				cP = cP.getParent();
			}
		}
		// No ancestor maps to output, so this item has nowhere to be written and its subtree is
		// not visited.
		if (parent == null) {
				return false;
		}
		String name = item.getName();
		try {
			// Elements whose names start with "T:" are template functions. Every other element is
			// copied through with its attribute values and CDATA processed by the binding.
			if  (name .startsWith("T:")) { //$NON-NLS-1$
				return doTemplate(name.substring("T:".length()), item, parent); //$NON-NLS-1$
			} else {
				//do the copy
				shallowWrite(item, parent);
				return true;
			}

		} catch (CoreException e) {
			// Records both the original status and a second status that adds the item text and
			// start line. Returning false stops the visit from descending into a failed item.
			String msg = e.getMessage() + MessageFormat.format(Messages.TemplateProcessingVisitor_formattedError, new String[]{item.toString(), String.valueOf(item.getStartLineNumber())});
			IStatus err = new Status(e.getStatus().getSeverity(), e.getStatus().getPlugin(), msg, e.getCause());
			fStatus.add(e.getStatus());
			fStatus.add(err);
			return false;
		}
	}

	/**
	 * Perform template functions.
	 * @param tFunction
	 * @param item
	 * @param targetParent
	 * @return
	 */
	private boolean doTemplate(String tFunction, IXMLTextModelItem item, IXMLTextModelItem targetParent) throws CoreException {
		// For for-each, for, emit and select, the children are processed here with their own
		// bindings. Returning false keeps the outer visit from copying those children a second
		// time under the outer binding.
		if ("for-each".equals(tFunction)) { //$NON-NLS-1$
			String select = item.getAttributeValue("select"); //$NON-NLS-1$
			checkField("select", select, item); //$NON-NLS-1$
			Iterator iter = fBinding.forEachTemplate(select, item.getAttributeValue("args")); //$NON-NLS-1$
			doForEach(item, iter);
			return false;
		} else if ("for".equals(tFunction)) { //$NON-NLS-1$
			String select = item.getAttributeValue("select"); //$NON-NLS-1$
			checkField("select", select, item); //$NON-NLS-1$
			TemplateBinding[] forBindings = fBinding.forTemplate(select, item.getAttributeValue("args")); //$NON-NLS-1$
			doFor(item, forBindings);
			return false;
		} else if ("emit".equals(tFunction)) { //$NON-NLS-1$
			String select = item.getAttributeValue("select"); //$NON-NLS-1$
			checkField("select", select, item); //$NON-NLS-1$
			doEmit(item, targetParent);
			return false;
		} else if ("processing-instruction".equals(tFunction)) { //$NON-NLS-1$
			String target = item.getAttributeValue("target"); //$NON-NLS-1$
			checkField("target", target, item); //$NON-NLS-1$
			target = fBinding.processScriptString(target);
			String[] attrs = item.getAttributeNames();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < attrs.length; i++) {
				if (!"target".equals(attrs[i])) { //$NON-NLS-1$
					String val = item.getAttributeValue(attrs[i]);
					val = fBinding.processScriptString(val);
					buf.append(attrs[i]);
					buf.append('=');
					buf.append('\'');
					buf.append(val);
					buf.append('\'');
					// This is true for every index, so a space follows each pair, including the
					// last one.
					if (i < attrs.length+1)
						buf.append(' ');
				}
			}
			// Processing instructions always go on the target model, whatever targetParent is.
			IProcessingInstruction procInst = CicXMLCore.getDefault().createProcessionInstruction(target, buf.toString());
			fTarget.addProcessingInstruction(procInst);
			return false;
		} else if ("if".equals(tFunction)) { //$NON-NLS-1$
			String test = item.getAttributeValue("test"); //$NON-NLS-1$
			checkField("test", test, item); //$NON-NLS-1$
			// look for an "else" template
			IXMLTextModelItem elseItem = null;
			IXMLTextModelItem parent = item.getParent();
			IXMLTextModelItem[] children = parent.getChildren();
			// An else only counts when it is the sibling that comes straight after this if.
			for (int i = 0; i < children.length - 1; i++) {
				if (children[i] == item) {
					if (i+1 < children.length) {
						// next to if
						if (children[i+1].getName().equals("T:else")) { //$NON-NLS-1$
							elseItem = children[i+1];
							break;
						}
					} 
				}
			}
			if (fBinding.doIf(test, item.getAttributeValue("args"))) { //$NON-NLS-1$
				// if is true - we won't do the else
				if (elseItem != null) {
					// The else is a later sibling that the outer traversal will still reach, so it
					// is marked to be skipped rather than reported as a misplaced else.
					fSkip.add(elseItem);
				}
				
				return true; // do children
			} else {
				// do else if available
				if (elseItem != null) {				
					// do the thing in the else template but skip the else
					fSkip.add(elseItem);
					// The else children run right away in a nested visitor. The else element
					// itself stays in fSkip so the outer traversal does not then reject it.
					doElse(elseItem);
					return false;
				} else 
					return false;				
			}
		} else if ("else".equals(tFunction) ) { //$NON-NLS-1$
			// An else is reached here only when no immediately preceding if put it in fSkip.
			throw new CoreException( new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", //$NON-NLS-1$
					Messages.bind(Messages.TemplateProcessingVisitor_errMisplacedElse, item.getName())));
		} else if ("select".equals(tFunction)) { //$NON-NLS-1$
			// do a child template
			String select = item.getAttributeValue("select"); //$NON-NLS-1$
			checkField("select", select, item); //$NON-NLS-1$
			TemplateBinding binding = fBinding.selectTemplate(select, item.getAttributeValue("args")); //$NON-NLS-1$
			doSelect(item, binding);
			return false;
		} else if ("attribute".equals(tFunction)) { //$NON-NLS-1$
            // attribute
		    String name = fBinding.processScriptString(item.getAttributeValue("name")); //$NON-NLS-1$
		    // This is checked after script processing, so a value that evaluates to an empty
		    // string is rejected too.
		    checkField("name", name, item); //$NON-NLS-1$
		    String val = fBinding.processScriptString(item
		            .getAttributeValue("value")); //$NON-NLS-1$
		    checkField("value", val, item); //$NON-NLS-1$
		    // Sets the attribute on the output parent, not on a new element, so it must sit inside
		    // a copied element.
		    targetParent.setAttributeValue(name, val);
		    return false;
		} else {
			throw new CoreException( new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", //$NON-NLS-1$
					Messages.bind(Messages.TemplateProcessingVisitor_errUnknownFunc, item.getName())));
		}
	}

	private void doEmit(IXMLTextModelItem emitItem, IXMLTextModelItem targetParent) throws CoreException {		
		// The emitted item is attached as returned by the binding, not visited, so T: elements
		// inside it are not processed.
		IXMLTextModelItem item = fBinding.emitTemplate(emitItem.getAttributeValue("select"), emitItem.getAttributeValue("args")); //$NON-NLS-1$ //$NON-NLS-2$
		// add to target
		targetParent.addChild(item);
		item.setParent(targetParent);
	}
	
	private void doElse(IXMLTextModelItem elseItem) throws CoreException {
		TemplateProcessingVisitor v = new TemplateProcessingVisitor(fBinding, fTarget, fTemplateToOutput, fSkip);
		IXMLTextModelItem[] children = elseItem.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].visit(v);
			IStatus s = v.getStatus();
			// The first failing child stops the else. Its status becomes the exception, and visit
			// then records it on the outer status.
			if (!s.isOK())
				throw new CoreException(s);
		}
	}
	
	private void checkField(String attrName, String value, IXMLTextModelItem templateItem) throws CoreException {
		// Null and empty values are both treated as missing.
		if (value == null || value.length() == 0)
			throw new CoreException( new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", //$NON-NLS-1$
					Messages.bind(Messages.TemplateProcessingVisitor_errMissingAttr, attrName, templateItem.getName())));
	}

	/**
	 * Do for-each processing
	 * @param item
	 */
	private void doForEach(IXMLTextModelItem item, Iterator iter) throws CoreException {
		//	children are templates
		IXMLTextModelItem[] children = item.getChildren();
		while (iter.hasNext()) {
			ITemplateBinding binding = (ITemplateBinding)iter.next();
			for (int i = 0; i < children.length; i++) {
				// A new visitor is made per child per iteration, so each one starts with an empty
				// status and checks only that child's failures. The shared map lets it find the
				// output parent.
				TemplateProcessingVisitor v = new TemplateProcessingVisitor(binding, fTarget, fTemplateToOutput, fSkip);
				children[i].visit(v);
				IStatus s = v.getStatus();
				if (!s.isOK())
					throw new CoreException(s);
			}
		}
	}
	
	/**
	 * Do for processing
	 * @param item
	 */
	private void doFor(IXMLTextModelItem item, TemplateBinding[] bindings) throws CoreException {
		//	children are templates
		IXMLTextModelItem[] children = item.getChildren();
		// Every child is processed once for each binding, in array order. An empty array produces
		// no output.
		for (int x = 0; x < bindings.length; x++) {
			ITemplateBinding binding = bindings[x];
			for (int i = 0; i < children.length; i++) {
				TemplateProcessingVisitor v = new TemplateProcessingVisitor(binding, fTarget, fTemplateToOutput, fSkip);
				children[i].visit(v);
				IStatus s = v.getStatus();
				if (!s.isOK())
					throw new CoreException(s);
			}
		}
	}
	
	private void doSelect(IXMLTextModelItem item, TemplateBinding selection) throws CoreException {
		// process children
		IXMLTextModelItem[] children = item.getChildren();
		for (int i = 0; i < children.length; i++) {
			TemplateProcessingVisitor v = new TemplateProcessingVisitor(selection, fTarget, fTemplateToOutput, fSkip);
			children[i].visit(v);
			IStatus s = v.getStatus();
			if (!s.isOK())
				throw new CoreException(s);
		}
	}

	/**
	 * Write out the item to the target model and make the results available for child processors.
	 * @param item
	 */
	private IXMLTextModelItem shallowWrite(IXMLTextModelItem item, IXMLTextModelItem targetParent) throws CoreException {
		IXMLTextModelItem newItem = CicXMLCore.getDefault().createItem(item.getName());
		String[] attrs = item.getAttributeNames();
		for (int i = 0; i < attrs.length; i++) {
			String val = item.getAttributeValue(attrs[i]);
			val = fBinding.processScriptString(val);
			newItem.setAttributeValue(attrs[i], val);
		}
		if (item.getElementCDATA() != null) {
		    newItem.setElementCDATA( fBinding.processScriptString(item.getElementCDATA()));
		}
		// add to target
		targetParent.addChild(newItem);
		newItem.setParent(targetParent);
		// make available for child processing
		fTemplateToOutput.put(item, newItem);
		return newItem;
	}
		
	public IStatus getStatus() {
		return fStatus;
	}

}
