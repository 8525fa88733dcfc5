package com.ibm.cic.common.xml.core.internal.template;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.internal.Messages;
import com.ibm.cic.common.xml.core.model.IProcessingInstruction;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.template.ITemplateBinding;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Walks a template model and writes its output into the target model; T:-prefixed elements are
 * template functions, all others are copied with script strings expanded.
 */
public class TemplateProcessingVisitor implements IXMLElementVisitor {

	//The model of the template
	private final IXMLModel fDoc;

	//The binding that this visit represents.
	private final TemplateBinding fBinding;

	//The doc we are merging the model into
	private final IXMLModel fTarget;

	//collects the errors found while visiting
	private final MultiStatus fStatus;

	/**
	 * Maps template items to the output items written for them, seeded with the template doc
	 * mapped to the target; child visitors share this map.
	 */
	private HashMap fTemplateToOutput;
	private ArrayList fSkip;

	//init a top level visitor
	public TemplateProcessingVisitor(ITemplateBinding binding, IXMLModel target) {
		fBinding = (TemplateBinding) binding;
		fTarget = target;
		//our context is the doc this binding applies to, and this visit
		//should always start here
		fDoc = binding.getTemplate().getModel();
		fTemplateToOutput = new HashMap();
		//init the doc to the target
		fTemplateToOutput.put(fDoc, target);
		fSkip = new ArrayList();
		fStatus = new MultiStatus("com.ibm.cic.common.xml.core", IStatus.OK, "", null); //$NON-NLS-1$
	}

	/**
	 * Child visitors share the parent's map and skip list so output written by one is seen by the
	 * others, but each gets its own status.
	 */
	private TemplateProcessingVisitor(ITemplateBinding binding, IXMLModel target, HashMap elementMap, ArrayList skip) {
		this(binding, target);
		fTemplateToOutput = elementMap;
		fSkip = skip;
	}

	public boolean visit(IXMLTextModelItem item) {

		if (fSkip.contains(item)) {
			return false;
		}

		//see if we just ignore this guy, or stick him in the output
		IXMLTextModelItem parent = (IXMLTextModelItem) fTemplateToOutput.get(item.getParent());
		//otherwise use the nearest ancestor that was written out
		if (parent == null) {
			IXMLTextModelItem cP = item.getParent();
			while (cP != null) {
				parent = (IXMLTextModelItem) fTemplateToOutput.get(cP);
				if (parent != null) {
					break;
				}
				cP = cP.getParent();
			}
		}
		if (parent == null) {
			return false;
		}

		String name = item.getName();
		try {
			//template functions are written as T:{option}
			if (name.startsWith("T:")) { //$NON-NLS-1$
				return doTemplate(name.substring("T:".length()), item, parent); //$NON-NLS-1$
			} else {
				// the item is just a write ahead.
				shallowWrite(item, parent);
				return true;
			}
		} catch (CoreException e) {
			// The item text and start line are formatted into the message; both the original
			// status and the located one are added.
			String msg = e.getMessage() + MessageFormat.format(Messages.TemplateProcessingVisitor_formattedError,
					new Object[] { item.toString(), String.valueOf(item.getStartLineNumber()) });
			//make the message include the item and line info
			IStatus err = new Status(e.getStatus().getSeverity(), e.getStatus().getPlugin(), msg, e.getCause());
			fStatus.add(e.getStatus());
			fStatus.add(err);
			return false;
		}
	}

	//Returning false here stops the children of this element from being visited. True causes them to be.
	private boolean doTemplate(String tFunction, IXMLTextModelItem item, IXMLTextModelItem targetParent) throws CoreException {
		//for each does nothing to the output
		if ("for-each".equals(tFunction)) { //$NON-NLS-1$
			String select = item.getAttributeValue("select"); //$NON-NLS-1$
			checkField("select", select, item); //$NON-NLS-1$
			Iterator iter = fBinding.forEachTemplate(select, item.getAttributeValue("args")); //$NON-NLS-1$
			doForEach(item, iter);
			return false;
		}
		//for writes stuff and adds a new context
		else if ("for".equals(tFunction)) { //$NON-NLS-1$
			String select = item.getAttributeValue("select"); //$NON-NLS-1$
			checkField("select", select, item); //$NON-NLS-1$
			//might be selecting more then one
			TemplateBinding[] forBindings = fBinding.forTemplate(select, item.getAttributeValue("args")); //$NON-NLS-1$
			doFor(item, forBindings);
			return false;
		}
		//the emit method writes the results right to the output
		else if ("emit".equals(tFunction)) { //$NON-NLS-1$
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
					// This test is always true, so a space follows every pair, including the last.
					if (i < attrs.length + 1) {
						buf.append(' ');
					}
				}
			}
			IProcessingInstruction procInst = CicXMLCore.getDefault().createProcessionInstruction(target, buf.toString());
			fTarget.addProcessingInstruction(procInst);
			return false;
		} else if ("if".equals(tFunction)) { //$NON-NLS-1$
			String test = item.getAttributeValue("test"); //$NON-NLS-1$
			checkField("test", test, item); //$NON-NLS-1$

			//if the immediately following element is T:else then assume that is associated with this if
			// search for an else.
			IXMLTextModelItem elseItem = null;
			IXMLTextModelItem parent = item.getParent();
			IXMLTextModelItem[] children = parent.getChildren();
			// The bound stops one short of the end, so an if that is the last child is never found
			// and gets no else.
			for (int i = 0; i < children.length - 1; i++) {
				if (children[i] == item) {
					//found the if element
					if (i + 1 < children.length) {
						if (children[i + 1].getName().equals("T:else")) { //$NON-NLS-1$
							elseItem = children[i + 1];
						}
					}
					break;
				}
			}

			// When true, the else is skipped and the if's children are visited in the current
			// context; when false, only the else's children are written.
			if (fBinding.doIf(test, item.getAttributeValue("args"))) { //$NON-NLS-1$
				if (elseItem != null) {
					fSkip.add(elseItem);
				}
				return true;
			} else if (elseItem != null) {
				fSkip.add(elseItem);
				doElse(elseItem);
				return false;
			} else {
				return false;
			}
		} else if ("else".equals(tFunction)) { //$NON-NLS-1$
			// A T:else reached on its own was not directly after an if, or its if is the last
			// child, so it is an error.
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateProcessingVisitor_errMisplacedElse, item.getName()))); //$NON-NLS-1$
		} else if ("select".equals(tFunction)) { //$NON-NLS-1$
			//selects a single binding and processes the children with it
			String select = item.getAttributeValue("select"); //$NON-NLS-1$
			checkField("select", select, item); //$NON-NLS-1$
			TemplateBinding binding = fBinding.selectTemplate(select, item.getAttributeValue("args")); //$NON-NLS-1$
			doSelect(item, binding);
			return false;
		} else if ("attribute".equals(tFunction)) { //$NON-NLS-1$
			//this sets an attribute on the output parent
			String name = fBinding.processScriptString(item.getAttributeValue("name")); //$NON-NLS-1$
			checkField("name", name, item); //$NON-NLS-1$
			String val = fBinding.processScriptString(item.getAttributeValue("value")); //$NON-NLS-1$
			checkField("value", val, item); //$NON-NLS-1$
			//just write out the object
			targetParent.setAttributeValue(name, val);
			return false;
		} else {
			//possibly unknown function
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateProcessingVisitor_errUnknownFunc, item.getName()))); //$NON-NLS-1$
		}
	}

	/**
	 * The emitted item is attached as is; the template-to-output map is not updated for it.
	 */
	private void doEmit(IXMLTextModelItem emitItem, IXMLTextModelItem targetParent) throws CoreException {
		//this just writes out the resulting xml from this script
		IXMLTextModelItem item = fBinding.emitTemplate(emitItem.getAttributeValue("select"), emitItem.getAttributeValue("args")); //$NON-NLS-1$ //$NON-NLS-2$
		targetParent.addChild(item);
		item.setParent(targetParent);
	}

	private void doElse(IXMLTextModelItem elseItem) throws CoreException {
		//go visit the else items and write them out
		TemplateProcessingVisitor v = new TemplateProcessingVisitor(fBinding, fTarget, fTemplateToOutput, fSkip);
		// Stops at the first child whose visit records a problem, even a non-error one, since any
		// status not OK is thrown.
		for (IXMLTextModelItem element : elseItem.getChildren()) {
			element.visit(v);
			IStatus s = v.getStatus();
			if (!s.isOK()) {
				throw new CoreException(s);
			}
		}

	}

	/**
	 * Null and empty values are both rejected.
	 */
	private void checkField(String attrName, String value, IXMLTextModelItem templateItem) throws CoreException {
		if (value == null || value.length() == 0) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateProcessingVisitor_errMissingAttr, attrName, templateItem.getName()))); //$NON-NLS-1$
		}
	}

	private void doForEach(IXMLTextModelItem item, Iterator iter) throws CoreException {
		//each new context needs to be able to parse ${var}
		//and binding adds some stuff to the stack.
		IXMLTextModelItem[] children = item.getChildren();
		// Every binding reruns all children with a fresh visitor; output for later bindings is
		// appended after earlier ones under the same parent.
		while (iter.hasNext()) {
			//for each object found create a new binding and process all of the children of the element
			ITemplateBinding binding = (ITemplateBinding) iter.next();
			for (IXMLTextModelItem element : children) {
				TemplateProcessingVisitor v = new TemplateProcessingVisitor(binding, fTarget, fTemplateToOutput, fSkip);
				element.visit(v);
				IStatus s = v.getStatus();
				if (!s.isOK()) {
					throw new CoreException(s);
				}
			}
		}
	}

	private void doFor(IXMLTextModelItem item, TemplateBinding[] bindings) throws CoreException {
		IXMLTextModelItem[] children = item.getChildren();
		for (TemplateBinding binding : bindings) {
			for (IXMLTextModelItem element : children) {
				TemplateProcessingVisitor v = new TemplateProcessingVisitor(binding, fTarget, fTemplateToOutput, fSkip);
				element.visit(v);
				IStatus s = v.getStatus();
				if (!s.isOK()) {
					throw new CoreException(s);
				}
			}
		}
	}

	private void doSelect(IXMLTextModelItem item, TemplateBinding selection) throws CoreException {
		//process the children with the selected binding
		IXMLTextModelItem[] children = item.getChildren();
		for (IXMLTextModelItem element : children) {
			TemplateProcessingVisitor v = new TemplateProcessingVisitor(selection, fTarget, fTemplateToOutput, fSkip);
			element.visit(v);
			IStatus s = v.getStatus();
			if (!s.isOK()) {
				throw new CoreException(s);
			}
		}
	}

	/**
	 * Copies only the element itself, with attributes and CDATA expanded, and records the mapping
	 * so its children nest under the copy.
	 */
	private IXMLTextModelItem shallowWrite(IXMLTextModelItem item, IXMLTextModelItem targetParent) throws CoreException {
		IXMLTextModelItem newItem = CicXMLCore.getDefault().createItem(item.getName());
		String[] attrs = item.getAttributeNames();
		for (String attr : attrs) {
			String val = item.getAttributeValue(attr);
			val = fBinding.processScriptString(val);
			newItem.setAttributeValue(attr, val);
		}
		//also set the contents of the element
		if (item.getElementCDATA() != null) {
			newItem.setElementCDATA(fBinding.processScriptString(item.getElementCDATA()));
		}
		//and put this guy in the tree verbatim
		targetParent.addChild(newItem);
		newItem.setParent(targetParent);
		// Overwritten on each pass of a loop, so later children attach to the most recent copy.
		fTemplateToOutput.put(item, newItem);
		return newItem;
	}

	public IStatus getStatus() {
		return fStatus;
	}

}
