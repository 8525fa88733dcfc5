/*
 * Turns an XML model tree into text by appending to a StringBuffer. serialize sets the indent
 * depth to 0, rejects models that are not well formed, and writes the XML declaration, the
 * processing instructions, then each top-level child. serializeElement writes one element subtree;
 * if the indent depth is still -1, it first derives the depth from the element's ancestors.
 * writeElement recurses through children and raises fIndentDepth around them, so that field is
 * state shared across the whole walk. Line delimiters and indentation are controlled by the
 * setters and the fFormat, fNoWhiteSpace and fTabs flags.
 */
package com.ibm.cic.dev.xml.core.serial.internal;

import com.ibm.cic.dev.xml.core.XMLString;
import com.ibm.cic.dev.xml.core.internal.Messages;
import com.ibm.cic.dev.xml.core.model.IProcessingInstruction;
import com.ibm.cic.dev.xml.core.model.IXMLComment;
import com.ibm.cic.dev.xml.core.model.IXMLModel;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.xml.core.serial.IXMLSerializer;

import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class XMLModelSerializer implements IXMLSerializer {

	private static final String XMLNS = "xmlns:"; //$NON-NLS-1$

	private static final String EQ_SINGLE_Q = "='"; //$NON-NLS-1$

	private static final String END_ELEMENT_START = "</"; //$NON-NLS-1$

	private static final String XML_END = "/>"; //$NON-NLS-1$

	private static final String COMM_END = "-->"; //$NON-NLS-1$

	private static final String COMM_START = "<!--"; //$NON-NLS-1$

	private static final String PROC_END = "?>"; //$NON-NLS-1$

	private static final String PROC_START = "<?"; //$NON-NLS-1$

	private boolean fFormat;

	private boolean fNoWhiteSpace;

	private boolean fTabs;

	private int fSpaces = 4;

	/**
	 * -1 means no depth is set yet, so serializeElement computes one from the element's ancestors;
	 * serialize and setInitialTabDepth overwrite it.
	 */
	private int fIndentDepth = -1;

	private String fDelim = "\r"; //$NON-NLS-1$

	/**
	 * Cached run of fSpaces spaces used for one indent level; it is built lazily and cleared by
	 * setSpaceSize when the size changes.
	 */
	private StringBuffer fIndentBuffer;

	private boolean fNoComments;

	private boolean fOldHashOrder;

	@Override
	public String serializeElement(IXMLTextModelItem element) {
		if (fIndentDepth == -1)
			determineIndentDepth(element);
		StringBuffer buf = new StringBuffer();
		writeElement(element, buf, IXMLSerializer.DEPTH_INIFINITE);
		return buf.toString();
	}

	/**
	 * Adds one for each ancestor, starting from -1. For example, an element whose parent's parent
	 * has no parent ends at 1. An element without a parent stays at -1, so indent writes nothing
	 * for it.
	 */
	private void determineIndentDepth(IXMLTextModelItem element) {
		while ((element = element.getParent()) != null) {
			fIndentDepth++;
		}
	}

	@Override
	public void setNoComments(boolean val) {
		fNoComments = val;
	}
	
	/**
	 * When true, attributes are written in the order the model returns them
	 * instead of being sorted by name.
	 * 
	 * @param val
	 */
	public void setOldHashOrder(boolean val) {
		fOldHashOrder = val;
	}

	public String serialize(IXMLModel root) throws CoreException {
		fIndentDepth = 0;
		if (!root.isWellFormed()) {
			IStatus err = new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", //$NON-NLS-1$
					Messages.err_malformed_document);
			throw new CoreException(err);
		}
		IXMLTextModelItem[] children = root.getChildren();
		IProcessingInstruction[] inst = root.getProcessingInstructions();

		// Each processing instruction carries its own trailing delimiter from makeString, so the
		// instructions need no separator here.
		final StringBuffer doc = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>"); //$NON-NLS-1$
		delim(doc);
		for (int i = 0; i < inst.length; i++) {
			String pInst = makeString(inst[i]);
			doc.append(pInst);
		}
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof IXMLComment)
				writeElement((IXMLComment) children[i], doc);
			else
				writeElement(children[i], doc,
					IXMLSerializer.DEPTH_INIFINITE);
		}
		return doc.toString();
	}

	public String serializeElement(IXMLTextModelItem element, int elementDepth) {
		if (fIndentDepth == -1)
			determineIndentDepth(element);
		StringBuffer buf = new StringBuffer();
		writeElement(element, buf, elementDepth);
		return buf.toString();
	}

	String makeString(IProcessingInstruction instr) {
		final StringBuffer buffer = new StringBuffer(PROC_START);
		buffer.append(instr.getTarget());
		buffer.append(' ');
		buffer.append(instr.getData());
		buffer.append(PROC_END);
		delim(buffer);
		return buffer.toString();
	}

	void indent(StringBuffer buffer) {

		// Without doFormatting(true), nothing is indented, because fFormat starts false;
		// fNoWhiteSpace overrides formatting.
		if (!fFormat || fNoWhiteSpace)
			return;
		if (!fTabs && fIndentBuffer == null) {
			fIndentBuffer = new StringBuffer(fSpaces);
			for (int i = 0; i < fSpaces; i++)
				fIndentBuffer.append(' ');
		}
		// With four spaces and a depth of 2, this appends 8 spaces; with tabs it appends one tab
		// per level.
		for (int i = 0; i < fIndentDepth; i++) {
			if (!fTabs)
				buffer.append(fIndentBuffer.toString());
			else
				buffer.append('\t');
		}
	}

	void writeElement(IXMLComment comment, StringBuffer buffer) {
		if (fNoComments)
			return;
		indent(buffer);
		buffer.append(COMM_START);
		buffer.append(comment.getBody());
		buffer.append(COMM_END);
		delim(buffer);
	}

	void writeElement(IXMLTextModelItem item, StringBuffer buffer, int serDepth) {

		indent(buffer);
		buffer.append('<');
		buffer.append(item.getName());
		writeAttributes(item, buffer);
		// A finite depth drops by one per level. With a depth of 1 it becomes 0, so the element's
		// children are skipped, but an element that has children still gets an open tag and a
		// close tag.
		if (serDepth != IXMLSerializer.DEPTH_INIFINITE)
			serDepth--;

		IXMLTextModelItem[] children = item.getChildren();
		// An element with no children and no CDATA is written as a self-closing tag.
		if (children.length == 0 && item.getElementCDATA() == null) {
			buffer.append(XML_END);
			delim(buffer);
			return;
		}
		if (item.getElementCDATA() != null
				|| item.getChildren().length > 0) {
			buffer.append('>');
			delim(buffer);

			if (item.getElementCDATA() != null) {
				// When formatting, CDATA goes on its own line at the element's depth, because
				// fIndentDepth has not yet been increased; whitespace-only text is dropped.
				if (fFormat)
					formatCDATA(item.getElementCDATA(), buffer);
				else if (fNoWhiteSpace)
					buffer.append(XMLString.encode(item.getElementCDATA().trim()));
				else
					buffer.append(XMLString.encode(item.getElementCDATA()));
			}
		}
		// This must be balanced by the decrement below, so the close tag and the following
		// siblings indent at this element's level.
		fIndentDepth++;
		if (serDepth == IXMLSerializer.DEPTH_INIFINITE || serDepth > 0)
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof IXMLComment)
					writeElement((IXMLComment) children[i], buffer);
				else
					writeElement(children[i], buffer, serDepth);
			}
		fIndentDepth--;
		indent(buffer);
		buffer.append(END_ELEMENT_START);
		buffer.append(item.getName());
		buffer.append('>');
		delim(buffer);
	}

	private void delim(StringBuffer buffer) {
		if (!fNoWhiteSpace)
			buffer.append(fDelim);
	}

	private String[] newOrderSort(String[] attrs) {
		// The TreeSet sorts names in natural String order, so {"b","a"} becomes {"a","b"}.
		TreeSet set = new TreeSet<String>();
		for (int i = 0; i < attrs.length; i++) {
			set.add(attrs[i]);
		}
		String[] ret = new String[set.size()];
		ret = (String[]) set.toArray(ret);
		set.clear();
		return ret;
	}

	void writeNS(IXMLTextModelItem item, StringBuffer buffer) {
		String[] ns = item.getDefinedNamespaces();
		for (int i = 0; i < ns.length; i++) {
			buffer.append(' ');
			buffer.append(XMLNS);
			buffer.append(ns[i]);
			buffer.append(EQ_SINGLE_Q);
			// The namespace URI is written without XMLString.encode, unlike attribute values.
			buffer.append(item.getDeclaredNamespaceURI(ns[i]));
			buffer.append('\'');
		}
	}

	void writeAttributes(IXMLTextModelItem item, StringBuffer buffer) {
		// Namespace declarations always come before ordinary attributes.
		if (item.getDefinedNamespaces().length > 0) {
			writeNS(item, buffer);
		}
		String[] attrs = item.getAttributeNames();
		if (attrs.length == 0)
			return;
		if (!fOldHashOrder) {
			attrs = newOrderSort(attrs);
		}
		
		for (int i = 0; i < attrs.length; i++) {
			buffer.append(' ');
			buffer.append(attrs[i]);
			String value = XMLString.encode(item.getAttributeValue(attrs[i]));
			buffer.append(EQ_SINGLE_Q);
			// When the encoded value is null, only the empty quotes are written.
			if (value != null) {
				buffer.append(value);
			}
			buffer.append('\'');
		}
	}

	public void doFormatting(boolean value) {
		fFormat = value;
	}

	/**
	 * Sets the same flag as setUseTabs.
	 */
	public void setTabs(boolean value) {
		fTabs = value;
	}

	private void formatCDATA(String cdata, StringBuffer buffer) {
		if (isWhitespace(cdata))
			return;
		indent(buffer);
		buffer.append(XMLString.encode(cdata.trim()));
		delim(buffer);
	}

	/**
	 * An empty string counts as whitespace, so formatCDATA writes nothing for it.
	 */
	private boolean isWhitespace(String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '\r':
			case '\n':
			case '\t':
			case ' ':
				continue;
			default:
				return false;
			}
		}
		return true;
	}

	/**
	 * The cache is cleared only when the size actually changes, so the next indent rebuilds it at
	 * the new width.
	 */
	public void setSpaceSize(int size) {
		if (fSpaces != size) {
			fSpaces = size;
			fIndentBuffer = null;
		}
	}

	public void setUseTabs(boolean tabs) {
		fTabs = tabs;
	}

	public void setInitialTabDepth(int val) {
		fIndentDepth = val;
	}

	public void setLineDelimiter(String delim) {
		fDelim = delim;
	}

	public void setNoWhiteSpace(boolean value) {
		fNoWhiteSpace = value;
	}
}
