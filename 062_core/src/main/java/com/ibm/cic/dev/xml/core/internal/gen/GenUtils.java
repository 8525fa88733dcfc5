/*
 * Static helpers that append pieces of XML to a StringBuffer. XMLGenerator calls them for each
 * element in the order padToDepth, startElement, nested elements, then endElement or
 * endSingleLineElement. startElement leaves the start tag unclosed when there is neither a simple
 * value nor any child definition, so the caller must finish it with endSingleLineElement.
 */
package com.ibm.cic.dev.xml.core.internal.gen;

import com.ibm.cic.dev.xml.core.XMLString;
import com.ibm.cic.dev.xml.core.model.IProcessingInstruction;
import com.ibm.cic.dev.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.dev.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;

public class GenUtils {

	private static final char CHAR_START = '<';

	private static final char CHAR_SPACE = ' ';

	private static final char CHAR_EQUALS = '=';

	private static final char CHAR_QUOTE = '\'';

	private static final char CHAR_END = '>';

	private static final char CHAR_SLASH = '/';

	private static final char CHAR_TAB = '\t';

	private static final char CHAR_Q = '?';

	/**
	 * Writes an attribute when it is required or when the provider has a value for it. Example:
	 * element a with a required attribute id defaulting to 1, no value and no child definitions
	 * gives <a id='1' with no closing bracket. With a simple value x it gives <a id='1'>, then
	 * delim, then x, so the text starts on the next line.
	 */
	public static void startElement(IElementDefinition item, IGeneratorValueProvider provider, StringBuffer buffer,
			String delim) {
		buffer.append(CHAR_START);
		buffer.append(item.getName());
		IAttributeDefinition[] attrs = item.getAttributes();
		for (int i = 0; i < attrs.length; i++) {
			if (attrs[i].isRequired() || provider.getAttributeValue(attrs[i].getName()) != null) {
				appendAttribute(item, attrs[i], provider, buffer);
			}
		}

		if (provider.hasSimpleValue() || item.getChildElementCount() > 0) {
			closeStartTag(buffer, delim);
		}
		if (provider.hasSimpleValue()) {
			buffer.append(XMLString.encode(provider.getSimpleValue()));
		}
	}

	public static void endSingleLineElement(StringBuffer buffer, String delim) {
		buffer.append(CHAR_SPACE);
		buffer.append(CHAR_SLASH);
		buffer.append(CHAR_END);
		buffer.append(delim);
	}

	/**
	 * Values are single-quoted. A provider value is XML-encoded, a default is appended unchanged,
	 * and with neither the result is an empty value such as id=''.
	 */
	public static void appendAttribute(IElementDefinition parent, IAttributeDefinition attr,
			IGeneratorValueProvider provider, StringBuffer buffer) {
		buffer.append(CHAR_SPACE);
		buffer.append(attr.getName());
		buffer.append(CHAR_EQUALS);
		buffer.append(CHAR_QUOTE);
		if (provider != null) {
			String val = provider.getAttributeValue(attr.getName());
			if (val != null) {
				val = XMLString.encode(val);
				buffer.append(val);
			} else if (attr.getDefault() != null) {
				buffer.append(attr.getDefault());
			}
		} else if (attr.getDefault() != null) {
			buffer.append(attr.getDefault());
		}
		buffer.append(CHAR_QUOTE);
	}

	public static void closeStartTag(StringBuffer buffer, String delim) {
		buffer.append(CHAR_END);
		buffer.append(delim);
	}

	public static void endElement(IElementDefinition item, StringBuffer buffer, String delim) {
		buffer.append(CHAR_START);
		buffer.append(CHAR_SLASH);
		buffer.append(item.getName());
		buffer.append(CHAR_END);
		buffer.append(delim);
	}

	public static void addProcessingInstruction(IProcessingInstruction instruction, StringBuffer buffer, String delim) {
		buffer.append(CHAR_START);
		buffer.append(CHAR_Q);
		buffer.append(instruction.getTarget());
		buffer.append(CHAR_SPACE);
		buffer.append(instruction.getData());
		buffer.append(CHAR_Q);
		buffer.append(CHAR_END);
		buffer.append(delim);
	}

	/**
	 * Each level adds one tab or five spaces, so depth 2 without tabs gives ten spaces; a depth of
	 * 0 or less adds nothing.
	 */
	public static void padToDepth(int depth, boolean tabs, StringBuffer buffer) {
		for (int i = 0; i < depth; i++) {
			if (tabs) {
				buffer.append(CHAR_TAB);
			} else {
				buffer.append(CHAR_SPACE);
				buffer.append(CHAR_SPACE);
				buffer.append(CHAR_SPACE);
				buffer.append(CHAR_SPACE);
				buffer.append(CHAR_SPACE);
			}
		}
	}
}
