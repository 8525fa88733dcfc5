/*
 * Writes an XML model or a single item as text by recursing through writeElement into one
 * StringBuffer. The mutable field fIndentDepth holds the current nesting level and is shared by
 * every call: serialize resets it to 0, serializeElement derives it from the item's ancestors only
 * while it is still -1, and writeElement raises it around the children and lowers it again
 * afterwards. Indentation and line breaks depend on fFormat, fTabs, fSpaces, fDelim and
 * fNoWhiteSpace, so set these before serializing.
 */
package com.ibm.cic.common.xml.core.serial.internal;

import com.ibm.cic.common.xml.core.XMLString;
import com.ibm.cic.common.xml.core.internal.Messages;
import com.ibm.cic.common.xml.core.model.IProcessingInstruction;
import com.ibm.cic.common.xml.core.model.IXMLComment;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.serial.IXMLSerializer;

import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class XMLModelSerializer implements IXMLSerializer {

	/**
	 * Attributes are written sorted by name unless the old hash order (as the item holds them) is
	 * asked for.
	 */
	private boolean fOldHashOrder;

	public void setOldHashOrder(boolean val) {
		fOldHashOrder = val;
	}

	
	private static final String XMLNS = "xmlns:"; //$NON-NLS-1$
  private static final String EQ_SINGLE_Q = "='"; //$NON-NLS-1$
  private static final String END_ELEMENT_START = "</"; //$NON-NLS-1$
  private static final String XML_END = "/>"; //$NON-NLS-1$ 
  private static final String COMM_END = "-->"; //$NON-NLS-1$
	private static final String COMM_START = "<!--"; //$NON-NLS-1$
	private static final String PROC_END = "?>"; //$NON-NLS-1$
	private static final String PROC_START = "<?"; //$NON-NLS-1$

	// Output values
	private int fSpaces = 4;
	private boolean fFormat;
	private boolean fTabs;
	/**
	 * -1 means unset, so serializeElement calls determineIndentDepth to work the level out; any
	 * other value is used as it is.
	 */
	private int fIndentDepth = -1;
	private String fDelim = DEFAULT_LINE_DELIMITER;
	/**
	 * Cached run of fSpaces spaces for one indent level. indent builds it lazily, and setSpaceSize
	 * drops it when the width changes.
	 */
	private StringBuffer fIndentBuffer;
	private boolean fNoWhiteSpace;
	private boolean fNoComments;

	public String serializeElement(IXMLTextModelItem element) {
		if(fIndentDepth == -1){
			determineIndentDepth(element);
		}
		StringBuffer buf = new StringBuffer();
		writeElement(element, buf, DEPTH_INIFINITE);
		return buf.toString();
	}

	/**
	 * Starts from -1 and adds one for each ancestor. An item whose parent has no parent takes one
	 * step and ends at depth 0, so it is not indented.
	 */
	private void determineIndentDepth(IXMLTextModelItem element) {
		while((element = element.getParent()) != null){
			fIndentDepth++;
		}
	}

	
	
	public void setNoComments(boolean val) {
		fNoComments = val;
	}



	public String serialize(IXMLModel root) throws CoreException {
		// Top-level elements of a whole document start at column zero, whatever an earlier call
		// left here.
		fIndentDepth = 0;
		if (!root.isWellFormed()) {
			IStatus err = new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.err_malformed_document); //$NON-NLS-1$
			throw new CoreException(err);
		}
		IXMLTextModelItem[] children = root.getChildren();
		IProcessingInstruction[] inst = root.getProcessingInstructions();
		StringBuffer doc = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>"); //$NON-NLS-1$
		this.delim(doc);
		// Processing instructions always come directly after the declaration and before any
		// element or comment.
		for(IProcessingInstruction element : inst){
			String pInst = this.makeString(element);
			doc.append(pInst);
		}
		for(IXMLTextModelItem element : children){
			if(element instanceof IXMLComment){
				this.writeElement((IXMLComment) element, doc);
			} else {
				this.writeElement(element, doc, -1);
			}
		}
		return doc.toString();
	}

	public String serializeElement(IXMLTextModelItem element, int elementDepth) {
		if(fIndentDepth == -1){
			determineIndentDepth(element);
		}
		StringBuffer buf = new StringBuffer();
		writeElement(element, buf, elementDepth);
		return buf.toString();
	}

	String makeString(IProcessingInstruction instr) {
		StringBuffer buffer = new StringBuffer(PROC_START);
		buffer.append(instr.getTarget());
		buffer.append(' ');
		buffer.append(instr.getData());
		buffer.append(PROC_END);
		this.delim(buffer);
		return buffer.toString();
	}

	/**
	 * Writes one unit per level. At depth 2 with 4 spaces this gives 8 spaces; with tabs it gives
	 * 2 tabs. It writes nothing unless formatting is on and whitespace is allowed.
	 */
	void indent(StringBuffer buffer) {
		if (!fFormat || fNoWhiteSpace) return;
		if(!fTabs && (fIndentBuffer == null)){
			fIndentBuffer = new StringBuffer(fSpaces);
			for(int i = 0; i < fSpaces; i ++){
				fIndentBuffer.append(' ');
			}
		}
		for (int i = 0; i < (fIndentDepth); i++) {
			if(!fTabs){
				buffer.append(fIndentBuffer.toString());
			}else{
				buffer.append('\t');
			}
		}
	}

	void writeElement(IXMLComment comment, StringBuffer buffer) {
		// With fNoComments set, a comment adds neither an indent nor a line delimiter.
		if(fNoComments) return;
		indent(buffer);
		buffer.append(COMM_START);
		buffer.append(comment.getBody());
		buffer.append(COMM_END);
		this.delim(buffer);
	}

	void writeElement(IXMLTextModelItem item, StringBuffer buffer, int serDepth) {
		indent(buffer);
		buffer.append('<');
		buffer.append(item.getName());
		writeAttributes(item, buffer);
		// The limit counts down one level per element. With 2, the element drops to 1 and its
		// children get 1; they drop to 0 and their own children are skipped. -1 stays unlimited.
		if(serDepth != -1){
			serDepth -= 1;
		}
		IXMLTextModelItem[] children = item.getChildren();
		// An element with no children and no text closes itself and returns before fIndentDepth
		// changes.
		if (children.length == 0 && item.getElementCDATA() == null) {
			buffer.append(XML_END);
			this.delim(buffer);
			return;
		} else {
			if (item.getElementCDATA() != null || item.getChildren().length > 0) {
				buffer.append('>');
				// Unformatted text stays on the same line as its opening tag; every other case
				// breaks the line after '>'.
				if (fFormat || item.getElementCDATA() == null) {
					this.delim(buffer);
				}
				if (item.getElementCDATA() != null) {
					// Formatted text is trimmed, encoded and placed on its own indented line. With
					// no whitespace allowed it is only trimmed; otherwise it is written unchanged.
					if (fFormat) {
						formatCDATA(item.getElementCDATA(), buffer);
					} else if (fNoWhiteSpace) {
						buffer.append(item.getElementCDATA().trim());
					} else{
						buffer.append(item.getElementCDATA());
					}
				}
			}
		}
		// Children sit one level deeper, and the level is restored before the closing tag so that
		// tag lines up with its opening tag.
		fIndentDepth++;
		// Once the limit reaches 0 the children are skipped, but the closing tag is still written.
		if (serDepth == -1 || serDepth > 0) {
			for(IXMLTextModelItem element : children){
				if(element instanceof IXMLComment){
					this.writeElement((IXMLComment) element, buffer);
				} else {
					this.writeElement(element, buffer, serDepth);
				}
			}
		}
		fIndentDepth--;
		indent(buffer);
		buffer.append(END_ELEMENT_START);
		buffer.append(item.getName());
		buffer.append('>');
		this.delim(buffer);
	}
	
	/**
	 * With no whitespace allowed, every line break is dropped and the output is a single line.
	 */
	private void delim(StringBuffer buffer){
		if(!fNoWhiteSpace){
			buffer.append( fDelim);
		}
	}

	/**
	 * A TreeSet sorts names in natural String order and removes duplicates; for example, b, a, b
	 * becomes a, b.
	 */
	private String [] newOrderSort(String[] attrs){
		TreeSet set = new TreeSet();
		for(String attr : attrs){
			set.add(attr);
		}
		String[] ret = new String[set.size()];
		ret = (String[]) set.toArray(ret);
		set.clear();
		return ret;
	}
	
	/**
	 * Writes each declared prefix as xmlns:prefix='uri'. The URI is not encoded.
	 */
	void writeNS(IXMLTextModelItem item, StringBuffer buffer){
		for(String element : item.getDefinedNamespaces()){
			buffer.append(' ');
			buffer.append(XMLNS);
			buffer.append(element);
			buffer.append(EQ_SINGLE_Q);
			buffer.append(item.getDeclaredNamespaceURI(element));
			buffer.append('\'');
		}
		return;
	}
	
	void writeAttributes(IXMLTextModelItem item, StringBuffer buffer) {
		// Namespace declarations always come before ordinary attributes and are written even when
		// the element has no attributes.
		if(item.getDefinedNamespaces().length > 0){
			writeNS(item, buffer);
		}
		String[] attrs = item.getAttributeNames();
		if (attrs.length == 0) return;
		if (!fOldHashOrder) {
			attrs = this.newOrderSort(attrs);
		}
		for(String attr : attrs){
			buffer.append(' ');
			buffer.append(attr);
			// Values are encoded and single-quoted; if encoding gives null, the quotes are left
			// empty.
			String value = XMLString.encode(item.getAttributeValue(attr));
			buffer.append(EQ_SINGLE_Q);
			if(value != null){
				buffer.append(value);
			}
			buffer.append('\'');
		}
	}

	/**
	 * Turns on indentation and puts text content on its own lines.
	 */
	public void doFormatting(boolean b) {
		fFormat = b;
	}

	public void setTabs(boolean b) {
		fTabs = b;
	}

	private void formatCDATA(String cdata, StringBuffer buffer) {
		// Text made only of whitespace, or empty text, is dropped entirely.
		if (isWhitespace(cdata))
			return;
		indent(buffer);
		buffer.append(XMLString.encode(cdata.trim()));
		this.delim(buffer);
	}
	
	/**
	 * Only space, tab, LF and CR count, so an empty string returns true.
	 */
	private boolean isWhitespace(String str){
		for(int i = 0; i < str.length(); i++){
			char c = str.charAt(i);
			switch(c){
			case ' ':
			case '\t':
			case '\n':
			case '\r':
				continue;
			default : 
				return false;
			}
		}
		return true;
	}

	public void setSpaceSize(int size){
		if(fSpaces != size){
			fSpaces = size;
			// Drops the cached indent so the next indent call rebuilds it at the new width.
			fIndentBuffer = null;
		}
	}
	
	public void setUseTabs(boolean tabs){
		fTabs = tabs;
	}
	
	public void setInitialTabDepth(int val){
		fIndentDepth = val;
	}
	
	public void setLineDelimiter(String delim) {
		fDelim = delim;
	}
	
	public void setNoWhiteSpace(boolean value){
		fNoWhiteSpace = value;
	}
}
