/*
 * Rebuilds a FlexUsageData tree from usage XML read from a file path, a URL or a stream, using
 * SAX. Each start tag pushes a stack entry named after the element. The handler for flexuse,
 * offering or lastuse then checks where the element sits and which attributes it has, creates the
 * matching node and attaches it to the node stored in the parent's entry. Root and offering nodes
 * are also stored in their own entry so their children can find them, and endElement pops the
 * entry. Problems are logged rather than thrown, and the result is read through getFlexUsageData
 * after parse returns. A second parse on the same instance adds to the same tree.
 */
package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.cic.licensing.common.util.Messages;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class FlexUsageDataParser extends DefaultHandler {
	private String location;

	FlexUsageData flexUsageData = new FlexUsageData();

	private ElemStack elemStack = new ElemStack();

	/**
	 * A missing file leaves the tree empty and is only traced when debug tracing is on; any other
	 * failure is logged.
	 */
	public void parse(String loc) {
		try {
			InputStream stream = new FileInputStream(loc);
			parse(loc, stream);
		} catch (FileNotFoundException e) {
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				// no usage file yet; this is not an error.
				Logger.trace(loc + " does not exist, no previous Flexlm usage record"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			Logger.logNtrace(NLS.bind(
					Messages.parse_error, loc), e);
		}
	}

	public void parse(URL url) {
		String loc = url.toString();
		try {
			InputStream stream = url.openStream();
			parse(loc, stream);
		} catch (Exception e) {
			Logger.logNtrace(NLS.bind(
					Messages.parse_error, loc), e);
		}
	}

	/**
	 * External general and parameter entities are turned off before parsing. location is set
	 * before parsing starts so that getMessage can prefix SAX errors with it. A fatal SAX error,
	 * or any exception thrown from the handlers, ends the parse and is logged here.
	 */
	public void parse(String loc, InputStream stream) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the usage file needs no external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			SAXParser parser = factory.newSAXParser();
			location = loc;
			parser.parse(stream, this);
		} catch (Exception e) {
			Logger.logNtrace(NLS.bind(
					Messages.parse_error, loc), e);
		}
	}

	public FlexUsageData getFlexUsageData() {
		return flexUsageData;
	}

	// SAX DefaultHandler methods

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// qName is the raw (prefixed) name; localName is the unprefixed name
		// uri is the namespace name

		elemStack.push(new ElemStackEntry(qName));

		// Matching uses the raw qName, so a prefixed name is not recognized. For an unknown
		// element the entry's data stays null, so any offering or lastuse inside it finds no
		// parent node and is not attached.
		if (qName.equals(FlexUsageData.ROOT_ELEMENT_NAME)) {
			handleRootElementAttributes(attributes);
			return;
		}
		
		if (qName.equals(FlexUsageData.OfferingTagData.ELEMENT_NAME)) {
			handleOfferingTagAttributes(attributes);
			return;
		}

		if (qName.equals(FlexUsageData.LastUseTagData.ELEMENT_NAME)) {
			handleLastUseTagAttributes(attributes);
			return;
		}

		unexpectedElement(qName, attributes);
	}

	private void handleRootElementAttributes(Attributes attributes) {
		// Stack size 1 means this is the document element. If a flexuse element appears deeper, it
		// is reported but still bound to the same root.
		if (!isRootElement()) {
			unexpectedElement(FlexUsageData.ROOT_ELEMENT_NAME, attributes);
		}
		
		// flexuse takes no attributes, so every attribute present is reported. This check does not
		// stop the root from being bound.
		hasUnexpectedAttributes(attributes, FlexUsageData.ROOT_ELEMENT_NAME,
				new String[] {});

		FlexUsageData.RootData rootdata = 
			(FlexUsageData.RootData) flexUsageData.getRoot();

		ElemStackEntry entry = (ElemStackEntry) elemStack.top();
		entry.data = rootdata;
	}

	private void handleOfferingTagAttributes(Attributes attributes) {

		boolean hasErrors = false;

		// Valid only at stack depth 2, just under the document element; the parent's name is not
		// checked. On any error no node is created and the entry's data stays null, so lastuse
		// elements inside are dropped.
		if (!isTopLevelElement()) {
			unexpectedElement(FlexUsageData.OfferingTagData.ELEMENT_NAME, attributes);
			hasErrors = true;
		}

		if (hasUnexpectedAttributes(attributes,
				FlexUsageData.OfferingTagData.ELEMENT_NAME, new String[] {
						FlexUsageData.OfferingTagData.ID_ATTR,
				FlexUsageData.OfferingTagData.VERSION_ATTR})) {
			hasErrors = true;
		}

		String idStr = attributes.getValue(FlexUsageData.OfferingTagData.ID_ATTR);

		if (idStr == null) {
			checkRequiredAttribute(FlexUsageData.OfferingTagData.ELEMENT_NAME,
					FlexUsageData.OfferingTagData.ID_ATTR, idStr);
			hasErrors = true;
		}

		String versionStr = attributes.getValue(FlexUsageData.OfferingTagData.VERSION_ATTR);

		if (versionStr == null) {
			checkRequiredAttribute(FlexUsageData.OfferingTagData.ELEMENT_NAME,
					FlexUsageData.OfferingTagData.VERSION_ATTR, versionStr);
			hasErrors = true;
		}
		
		// Version parsing throws on a malformed string. That ends the whole parse, and the failure
		// is logged by parse(String, InputStream).
		Version version = versionStr == null ? null : new Version(versionStr);

		if (!hasErrors) {
			FlexUsageData.OfferingTagData data = 
				new FlexUsageData.OfferingTagData(idStr, version);

			// attach the new data to its parent
			ElemStackEntry parentEntry = (ElemStackEntry) elemStack.top(-1);
			// With no errors the depth is 2, so top(-1) is the document element's entry. Its data
			// is null only when that element is not flexuse.
			FlexUsageData.AbstractData parent = parentEntry.data;
			if (parent != null) {
				parent.addChild(data);
			}

			ElemStackEntry entry = (ElemStackEntry) elemStack.top();
			entry.data = data;
		}
	}

	private void handleLastUseTagAttributes(Attributes attributes) {

		boolean hasErrors = false;

		// Accepted only when the direct parent element is named offering; depth is not checked.
		// The new node is not stored in the stack entry, so nothing can nest under a lastuse.
		if (!isOfferingTagSubElement()) {
			unexpectedElement(FlexUsageData.LastUseTagData.ELEMENT_NAME, attributes);
			hasErrors = true;
		}

		if (hasUnexpectedAttributes(attributes,
				FlexUsageData.LastUseTagData.ELEMENT_NAME, new String[] {
						FlexUsageData.LastUseTagData.TIMESTAMP_ATTR})
						 ) {
			hasErrors = true;
		}

		String ts = attributes.getValue(FlexUsageData.LastUseTagData.TIMESTAMP_ATTR);

		if (ts == null) {
			checkRequiredAttribute(FlexUsageData.LastUseTagData.ELEMENT_NAME,
					FlexUsageData.LastUseTagData.TIMESTAMP_ATTR, ts);
			hasErrors = true;
		}
		
		if (!hasErrors) {
			FlexUsageData.LastUseTagData data = 
				new FlexUsageData.LastUseTagData(ts);

			// attach the new data to its parent
			ElemStackEntry parentEntry = (ElemStackEntry) elemStack.top(-1);
			FlexUsageData.AbstractData parent = parentEntry.data;
			if (parent != null) {
				parent.addChild(data);
			}
		}
	}

	public void endElement(String uri, String localName, String qName) {
		elemStack.pop();
	}

	/**
	 * SAX may deliver text in several pieces. Any piece that is not all whitespace is reported
	 * against the current element, and text is never stored in the tree.
	 */
	public void characters(char[] chars, int start, int length) {
		String text = new String(chars, start, length);

		if (text.trim().length() != 0) { // not all whitespace?
			unexpectedCharacterData(text);
		}
	}

	// SAX ErrorHandler methods

	public void warning(SAXParseException e) {
		log(IStatus.WARNING, e);
	}

	public void error(SAXParseException e) {
		log(IStatus.ERROR, e);
	}

	/**
	 * Unlike warning and error, which log and let parsing continue, this rethrows so the parser
	 * stops.
	 */
	public void fatalError(SAXParseException e) throws SAXException {
		log(IStatus.ERROR, e);
		throw e;
	}

	private void log(int severity, SAXParseException e) {
		String message = getMessage(e);
		Logger.logNtrace(severity, message, e);
	}

	private String getMessage(SAXParseException e) {
		StringBuffer sb = new StringBuffer();
		sb.append(location).append(": "); //$NON-NLS-1$
		String systemId = e.getSystemId();
		if (systemId != null) {
			sb.append(systemId).append(':');
		}
		sb.append(e.getLineNumber()).append(':').append(e.getColumnNumber());
		sb.append(": ").append(e.getMessage()); //$NON-NLS-1$
		return sb.toString();
	}

	// utility methods

	public void error(String msg) {
		Logger.logNtrace(Logger.ERROR, msg);
	}

	/**
	 * Logs only when value is null; the callers have already tested for null before calling.
	 */
	public void checkRequiredAttribute(String element, String name, String value) {
		if (value == null) {
			error(NLS.bind(
					Messages.missing_required_attribute, element, name));
		}
	}

	public void unexpectedAttribute(String element, String attribute, String value) {
		error(NLS.bind(
				Messages.unexpected_attribute, new Object[] { element, attribute, value }));
	}

	public void invalidAttributeValue(String element, String attribute, String value) {
		error(NLS.bind(
				Messages.illegal_value_for_attribute, new Object[] { attribute, element,
						value }));
	}

	/**
	 * Called from startElement after the push, so elemStack.top() here is the offending element's
	 * own entry and the first argument is that element's name.
	 */
	public void unexpectedElement(String element, Attributes attributes) {
		error(NLS.bind(Messages.unexpected_element, new Object[] {
				elemStack.top().toString(), element, toString(attributes) }));
	}

	public void unexpectedCharacterData(String cdata) {
		error(NLS.bind(Messages.unexpected_character_data, elemStack.top()
				.toString(), cdata.trim()));
	}

	private static String toString(Attributes attributes) {
		StringBuffer result = new StringBuffer();
		toString(result, attributes);
		return result.toString();
	}

	private static void toString(StringBuffer sb, Attributes attributes) {
		for (int i = 0; i < attributes.getLength(); ++i) {
			String name = attributes.getQName(i);
			// Values are trimmed and written without escaping, for use in log messages only.
			String value = attributes.getValue(i).trim();
			sb.append(' ').append(name);
			sb.append('=').append('"');
			sb.append(value);
			sb.append('"');
		}
	}

	// log an error for attributes that are not in expectedAttributes[];
	// returns
	// true if there was an error
	private boolean hasUnexpectedAttributes(Attributes attributes,
			String elemName, String[] expectedAttributes) {
		// Each attribute not in expectedAttributes is logged separately, and the result is true if
		// any was found. Example: an offering with id, version and an extra attribute logs the
		// extra one and returns true, so no node is built.
		boolean result = false;

		int len = attributes.getLength();
		for (int i = 0; i < len; ++i) {
			String name = attributes.getQName(i);

			boolean foundit = false;
			for (int j = 0; j < expectedAttributes.length; ++j) {
				String expectedAttribute = expectedAttributes[j];
				if (name.equals(expectedAttribute)) {
					foundit = true;
					break;
				}
			}

			if (!foundit) {
				String value = attributes.getValue(i).trim();
				unexpectedAttribute(elemName, name, value);
				result = true;
			}
		}

		return result;
	}

	private boolean isRootElement() {
		if (elemStack.size() == 1) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isTopLevelElement() {
		if (elemStack.size() == 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * top(-1) is the parent's entry, or null when the current element is the document element.
	 */
	private boolean isOfferingTagSubElement() {
		ElemStackEntry entry = (ElemStackEntry) elemStack.top(-1);
		if (entry == null) {
			return false;
		} else {
			return entry.name.equals(FlexUsageData.OfferingTagData.ELEMENT_NAME);
		}
	}

	/**
	 * data stays null until a handler attaches a node; only root and offering entries ever receive
	 * one.
	 */
	private static class ElemStackEntry {

		public String name;
		public FlexUsageData.AbstractData data = null;

		public ElemStackEntry(String name) {
			this.name = name;
		}
		
		public String toString() {
			return name;
		}
	}

	/**
	 * top() throws EmptyStackException on an empty stack. Example for top(int): with size 3,
	 * top(-1) reads index 1, top(-3) gives null, and any positive offset gives null.
	 */
	private static class ElemStack extends Stack {

		public ElemStackEntry top() {
			return (ElemStackEntry) peek();
		}

		// if topRelativeIndex == 0, same as top();
		// if topRelativeIndex == -1, the one that was pushed last but one
		// if topRelativeIndex > 0 : return null;
		public ElemStackEntry top(int topRelativeIndex) {
			int topIndex = size() - 1;
			int index = topIndex + topRelativeIndex;
			if (index < 0 || index > topIndex) {
				return null;
			}

			return (ElemStackEntry) get(index);
		}
	}

}
