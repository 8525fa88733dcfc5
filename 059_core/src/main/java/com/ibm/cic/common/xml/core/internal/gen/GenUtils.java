/*
 * Static helpers that append pieces of XML markup to a StringBuffer: start and end tags,
 * attributes, processing instructions and indentation. startElement leaves a tag open when the
 * element has neither a simple value nor schema children, so the caller must then finish it with
 * endSingleLineElement. Otherwise the caller closes it with endElement. XMLGenerator.writeElement
 * drives these in that order.
 */
package com.ibm.cic.common.xml.core.internal.gen;

import com.ibm.cic.common.xml.core.XMLString;
import com.ibm.cic.common.xml.core.model.IProcessingInstruction;
import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

/**
 * @see IGeneratorValueProvider
 * @see IElementGenerator
 * @see ISkeleton
 */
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
	 * @param item
	 * @param provider
	 * @param buffer
	 */
	public static void startElement(IElementDefinition item, 
			IGeneratorValueProvider provider, StringBuffer buffer, String delim) {
		// The provider is used without a null check here, so callers must pass one.
		buffer.append(CHAR_START);
		buffer.append(item.getName());
		IAttributeDefinition[] attrs = item.getAttributes();
		for (IAttributeDefinition attr : attrs) {

			// Required attributes are always written, falling back to the default or to an empty
			// value. Optional ones are written only when the provider returns a value for them.
			if (attr.isRequired()) {
				appendAttribute(item, attr, provider, buffer);
			} else {
				if(provider.getAttributeValue(attr.getName()) != null) {
					appendAttribute(item, attr, provider, buffer);
				}
			}
		}
		// Only a simple value or schema child elements produce the '>' and delim here. An empty
		// element is left as "<name attrs" for endSingleLineElement to close as " />".
		if(provider.hasSimpleValue() || item.getChildElementCount() > 0) {
			closeStartTag(buffer, delim);
		}
		// The text value goes straight after the delim that ended the start tag, so it starts a
		// new line with no indentation.
		if(provider.hasSimpleValue()) {
			String val = XMLString.encode(provider.getSimpleValue());
			buffer.append(val);
		}
	}

	/**
	 * @param buffer
	 */
	public static void endSingleLineElement(StringBuffer buffer, String delim) {
		// Completes a start tag that startElement left open, giving for example "<item id='1' />"
		// followed by delim.
		buffer.append(CHAR_SPACE);
		buffer.append(CHAR_SLASH);
		buffer.append(CHAR_END);
		buffer.append(delim);
	}
	
	/**
	 * @param parent
	 * @param attr
	 * @param provider
	 */
	public static void appendAttribute(IElementDefinition parent, 
			IAttributeDefinition attr, IGeneratorValueProvider provider, StringBuffer buffer) {
		buffer.append(CHAR_SPACE);
		buffer.append(attr.getName());
		buffer.append(CHAR_EQUALS);
		buffer.append(CHAR_QUOTE);
		// Provider values pass through XMLString.encode, but default values from the schema are
		// appended exactly as declared. With neither value present, the result is name=''.
		if(provider != null) {
			String val = provider.getAttributeValue(attr.getName());
			if(val != null) {
				val = XMLString.encode(val);
				buffer.append(val);
			} else {
				if(attr.getDefault() != null) {
					buffer.append(attr.getDefault());
				} 
			}
		} else {
			if(attr.getDefault() != null) {
				buffer.append(attr.getDefault());
			}
		}
		buffer.append(CHAR_QUOTE);
	}

	/**
	 * @param buffer
	 */
	public static void closeStartTag(StringBuffer buffer, String delim) {
		buffer.append(CHAR_END);
		buffer.append(delim);
	}
	
	/**
	 * @param item
	 * @param buffer
	 */
	public static void endElement(IElementDefinition item, StringBuffer buffer, String delim) {
		buffer.append(CHAR_START);
		buffer.append(CHAR_SLASH);
		buffer.append(item.getName());
		buffer.append(CHAR_END);
		buffer.append(delim);
	}

	/**
	 * @param instruction
	 * @param buffer
	 */
	public static void addProcessingInstruction(
			IProcessingInstruction instruction, StringBuffer buffer, String delim) {
		// Writes "<?target data?>" and then delim. A single space always separates target and
		// data, even when data is empty.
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
	 * @param depth
	 * @param tabs
	 * @param buffer
	 */
	public static void padToDepth(int depth, boolean tabs, StringBuffer buffer) {
		// Each level adds one tab, or five spaces when tabs is false. For example, depth 2 without
		// tabs gives 10 spaces, and depth 0 or less adds nothing.
		for(int i = 0; i < depth; i++) {
			if(tabs) {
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
