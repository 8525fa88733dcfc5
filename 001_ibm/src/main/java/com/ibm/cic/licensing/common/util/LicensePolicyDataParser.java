/*
 * Reads a license policy XML document into a LicensePolicyData, acting as its own SAX content and
 * error handler. The two public entry points open a file or URL and pass the stream to
 * parse(String, InputStream), which runs a SAX parser with external entities turned off.
 * startElement pushes one entry per open element and dispatches on the element name. The stack
 * depth and the parent entry decide whether an element sits where it belongs, and an accepted
 * element's data is stored on its entry so that its children can attach to it. Problems are logged
 * and the faulty element is dropped; only a fatal SAX error stops the parse, and the result is
 * read afterwards with getLicensePolicyData.
 */
package com.ibm.cic.licensing.common.util;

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

/**
 * Reads a license policy file into a {@link LicensePolicyData}. A missing file gives an empty
 * policy; elements in error are reported to the log and left out.
 */
public class LicensePolicyDataParser extends DefaultHandler {
	/**
	 * Set just before each parse and put at the front of every SAX error message built by
	 * getMessage.
	 */
	private String location;

	/**
	 * Created once and never replaced, so a second parse on the same instance fills the same
	 * object again.
	 */
	private LicensePolicyData licensePolicyData = new LicensePolicyData();

	/**
	 * Holds one entry per open element: depth 1 is the root and depth 2 a top-level element.
	 */
	private ElemStack elemStack = new ElemStack();

	/**
	 * A missing file leaves the policy empty and is only traced at debug level, never logged as an
	 * error.
	 */
	public void parse(String loc) {
		InputStream stream = null;
		try {
			stream = new FileInputStream(loc);
			parse(loc, stream);
		} catch (FileNotFoundException e) {
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.trace(loc + " does not exist, no license policy"); //$NON-NLS-1$
			}
		} finally {
			// The stream is still null when opening failed, and close skips null.
			close(stream);
		}
	}

	/**
	 * Unlike the file variant, any failure here, including a URL that cannot be opened, is logged
	 * as a parse error.
	 */
	public void parse(URL url) {
		String loc = url.toString();
		InputStream stream = null;
		try {
			stream = url.openStream();
			parse(loc, stream);
		} catch (Exception e) {
			Logger.logNtrace(NLS.bind(Messages.parse_error, loc), e);
		} finally {
			close(stream);
		}
	}

	/**
	 * Configuration and parse failures are caught and logged, so callers never see an exception,
	 * and whatever was read before the failure stays in the result.
	 */
	public void parse(String loc, InputStream stream) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the policy file needs no external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			SAXParser parser = factory.newSAXParser();
			location = loc;
			// Passing this makes the same object receive the content callbacks and the
			// warning/error callbacks below.
			parser.parse(stream, this);
		} catch (Exception e) {
			Logger.logNtrace(NLS.bind(Messages.parse_error, loc), e);
		}
	}

	private static void close(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				// nothing more to do
			}
		}
	}

	public LicensePolicyData getLicensePolicyData() {
		return licensePolicyData;
	}

	// SAX DefaultHandler methods

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// The push comes before any check, so the pop in endElement always matches it, even for
		// rejected elements.
		elemStack.push(new ElemStackEntry(qName));

		if (qName.equals(LicensePolicyData.ROOT_ELEMENT_NAME)) {
			if (!isRootElement()) {
				unexpectedElement(qName, attributes);
			}
			// The empty expected list means every attribute on the root is reported.
			hasUnexpectedAttributes(attributes, qName, new String[] {});
			return;
		}
		if (qName.equals(LicensePolicyData.FlexData.ELEMENT_NAME)) {
			handleTopLevelElement(licensePolicyData.getFlexData(), qName, attributes,
					new String[] { LicensePolicyData.FlexData.ENABLED_ATTR, LicensePolicyData.AbstractTopLevelData.READONLY_ATTR });
			String enabled = attributes.getValue(LicensePolicyData.FlexData.ENABLED_ATTR);
			// Checked again because handleTopLevelElement only reports a misplaced element;
			// without this, a flex element nested at depth 3 would still change the flag.
			if (isTopLevelElement() && enabled != null) {
				licensePolicyData.getFlexData().setEnabled(Boolean.valueOf(enabled).booleanValue());
			}
			return;
		}
		if (qName.equals(LicensePolicyData.OfferingMapData.ELEMENT_NAME)) {
			handleTopLevelElement(licensePolicyData.getOfferingMapData(), qName, attributes,
					new String[] { LicensePolicyData.AbstractTopLevelData.READONLY_ATTR });
			return;
		}
		if (qName.equals(LicensePolicyData.ComponentMapData.ELEMENT_NAME)) {
			handleTopLevelElement(licensePolicyData.getComponentMapData(), qName, attributes,
					new String[] { LicensePolicyData.AbstractTopLevelData.READONLY_ATTR });
			return;
		}
		// These three elements are checked by the name of their parent rather than by depth.
		if (qName.equals(LicensePolicyData.ServerData.ELEMENT_NAME)) {
			handleServerAttributes(attributes);
			return;
		}
		if (qName.equals(LicensePolicyData.ComponentData.ELEMENT_NAME)) {
			handleComponentAttributes(attributes);
			return;
		}
		if (qName.equals(LicensePolicyData.OfferingData.ELEMENT_NAME)) {
			handleOfferingAttributes(attributes);
			return;
		}

		// An unknown element keeps a null data entry, so anything nested inside it finds no parent
		// data in attach and is dropped.
		unexpectedElement(qName, attributes);
	}

	private void handleTopLevelElement(LicensePolicyData.AbstractTopLevelData data, String elemName,
			Attributes attributes, String[] expectedAttributes) {
		if (!isTopLevelElement()) {
			unexpectedElement(elemName, attributes);
			return;
		}
		hasUnexpectedAttributes(attributes, elemName, expectedAttributes);
		String readonly = attributes.getValue(LicensePolicyData.AbstractTopLevelData.READONLY_ATTR);
		if (readonly != null) {
			data.setReadonly(Boolean.valueOf(readonly).booleanValue());
		}
		// Stored only when the element is at depth 2; nested server, component or offering
		// elements then attach to this object.
		elemStack.top().data = data;
	}

	private void handleServerAttributes(Attributes attributes) {
		String elemName = LicensePolicyData.ServerData.ELEMENT_NAME;
		// Problems are collected rather than returned early, so one element can log several
		// messages before being dropped.
		boolean hasErrors = !isSubElementOf(LicensePolicyData.FlexData.ELEMENT_NAME);
		if (hasErrors) {
			unexpectedElement(elemName, attributes);
		}
		if (hasUnexpectedAttributes(attributes, elemName, new String[] {
				LicensePolicyData.ServerData.NAME_ATTR, LicensePolicyData.ServerData.PORT_ATTR })) {
			hasErrors = true;
		}
		String name = attributes.getValue(LicensePolicyData.ServerData.NAME_ATTR);
		String port = attributes.getValue(LicensePolicyData.ServerData.PORT_ATTR);
		// Both attributes are checked so each missing one gets its own message;
		// checkRequiredAttribute stays silent for present values.
		if (name == null || port == null) {
			checkRequiredAttribute(elemName, LicensePolicyData.ServerData.NAME_ATTR, name);
			checkRequiredAttribute(elemName, LicensePolicyData.ServerData.PORT_ATTR, port);
			hasErrors = true;
		}
		if (!hasErrors) {
			// Server data is attached to its parent but not kept on its own entry, so nothing can
			// attach under a server.
			attach(new LicensePolicyData.ServerData(name, port));
		}
	}

	private void handleComponentAttributes(Attributes attributes) {
		String elemName = LicensePolicyData.ComponentData.ELEMENT_NAME;
		boolean hasErrors = !isSubElementOf(LicensePolicyData.ComponentMapData.ELEMENT_NAME);
		if (hasErrors) {
			unexpectedElement(elemName, attributes);
		}
		if (hasUnexpectedAttributes(attributes, elemName, new String[] {
				LicensePolicyData.ComponentData.ID_ATTR, LicensePolicyData.ComponentData.VERSION_ATTR })) {
			hasErrors = true;
		}
		String id = attributes.getValue(LicensePolicyData.ComponentData.ID_ATTR);
		// getVersion reports a missing or malformed version itself, so only the id is checked
		// below.
		Version version = getVersion(elemName, attributes);
		if (id == null || version == null) {
			checkRequiredAttribute(elemName, LicensePolicyData.ComponentData.ID_ATTR, id);
			hasErrors = true;
		}
		if (!hasErrors) {
			LicensePolicyData.ComponentData data = new LicensePolicyData.ComponentData(id, version);
			attach(data);
			// Kept on the entry so that offering elements nested in this component attach to it.
			elemStack.top().data = data;
		}
	}

	private void handleOfferingAttributes(Attributes attributes) {
		String elemName = LicensePolicyData.OfferingData.ELEMENT_NAME;
		// An offering is accepted under either an offering map or a component.
		boolean hasErrors = !isSubElementOf(LicensePolicyData.OfferingMapData.ELEMENT_NAME)
				&& !isSubElementOf(LicensePolicyData.ComponentData.ELEMENT_NAME);
		if (hasErrors) {
			unexpectedElement(elemName, attributes);
		}
		if (hasUnexpectedAttributes(attributes, elemName, new String[] {
				LicensePolicyData.OfferingData.ID_ATTR, LicensePolicyData.OfferingData.VERSION_ATTR,
				LicensePolicyData.OfferingData.NAME_ATTR })) {
			hasErrors = true;
		}
		String id = attributes.getValue(LicensePolicyData.OfferingData.ID_ATTR);
		Version version = getVersion(elemName, attributes);
		if (id == null || version == null) {
			checkRequiredAttribute(elemName, LicensePolicyData.OfferingData.ID_ATTR, id);
			hasErrors = true;
		}
		if (!hasErrors) {
			// The name attribute is optional and may be passed on as null.
			attach(new LicensePolicyData.OfferingData(id, version,
					attributes.getValue(LicensePolicyData.OfferingData.NAME_ATTR)));
		}
	}

	/** Reads the version attribute; a missing or malformed one is reported and gives null. */
	private Version getVersion(String elemName, Attributes attributes) {
		String versionStr = attributes.getValue(LicensePolicyData.OfferingData.VERSION_ATTR);
		checkRequiredAttribute(elemName, LicensePolicyData.OfferingData.VERSION_ATTR, versionStr);
		if (versionStr == null) {
			return null;
		}
		try {
			// The OSGi Version constructor throws IllegalArgumentException on a malformed string
			// such as "1.x".
			return new Version(versionStr);
		} catch (IllegalArgumentException e) {
			invalidAttributeValue(elemName, LicensePolicyData.OfferingData.VERSION_ATTR, versionStr);
			return null;
		}
	}

	/** Attaches the data to the data of the parent element, when that one was accepted. */
	private void attach(LicensePolicyData.AbstractData data) {
		// The current element is already on top, so its parent is one below. When the parent was
		// rejected, its data is null and the child is dropped without a further message.
		ElemStackEntry parentEntry = elemStack.top(-1);
		if (parentEntry != null && parentEntry.data != null) {
			parentEntry.data.addChild(data);
		}
	}

	public void endElement(String uri, String localName, String qName) {
		// Every start pushes and every end pops, keeping stack depth equal to element nesting even
		// for rejected elements.
		elemStack.pop();
	}

	public void characters(char[] chars, int start, int length) {
		// SAX may deliver one run of text in several chunks, so a single run can be reported more
		// than once.
		String text = new String(chars, start, length);

		// Whitespace between elements is ignored; any other text is reported but not stored.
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

	public void fatalError(SAXParseException e) throws SAXException {
		log(IStatus.ERROR, e);
		// Rethrowing stops the parse; warnings and recoverable errors are only logged.
		throw e;
	}

	private void log(int severity, SAXParseException e) {
		String message = getMessage(e);
		Logger.logNtrace(severity, message, e);
	}

	/**
	 * Example result: "policy.xml: 12:5: message", with the system id and a colon inserted after
	 * "policy.xml: " when the exception has one.
	 */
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
	 * Logs only when the value is null; present values pass without a message.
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
	 * During startElement the top entry is the element being reported, so that name fills the
	 * first placeholder.
	 */
	public void unexpectedElement(String element, Attributes attributes) {
		error(NLS.bind(Messages.unexpected_element, new Object[] {
				elemStack.top().toString(), element, toString(attributes) }));
	}

	public void unexpectedCharacterData(String cdata) {
		// During characters the top entry is the element that encloses the text.
		error(NLS.bind(Messages.unexpected_character_data, elemStack.top()
				.toString(), cdata.trim()));
	}

	private static String toString(Attributes attributes) {
		StringBuffer result = new StringBuffer();
		toString(result, attributes);
		return result.toString();
	}

	/**
	 * Each attribute becomes a leading space plus name="value" with the value trimmed, e.g. id="a"
	 * version="1.0" gives ' id="a" version="1.0"'; no attributes give an empty string.
	 */
	private static void toString(StringBuffer sb, Attributes attributes) {
		for (int i = 0; i < attributes.getLength(); ++i) {
			String name = attributes.getQName(i);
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
		// Every unexpected attribute is reported, not only the first, and an empty expected list
		// rejects all of them.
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

	/**
	 * The depth includes the element just pushed, so the root is at size 1.
	 */
	private boolean isRootElement() {
		return elemStack.size() == 1;
	}

	private boolean isTopLevelElement() {
		return elemStack.size() == 2;
	}

	/**
	 * Returns false at the root, where top(-1) is null.
	 */
	private boolean isSubElementOf(String parentName) {
		ElemStackEntry entry = elemStack.top(-1);
		return entry != null && entry.name.equals(parentName);
	}

	private static class ElemStackEntry {

		public String name;
		/**
		 * Stays null for rejected elements and for the root, server and offering elements, which
		 * never store data here.
		 */
		public LicensePolicyData.AbstractData data = null;

		public ElemStackEntry(String name) {
			this.name = name;
		}
		
		public String toString() {
			return name;
		}
	}

	private static class ElemStack extends Stack {

		public ElemStackEntry top() {
			return (ElemStackEntry) peek();
		}

		// if topRelativeIndex == 0, same as top();
		// if topRelativeIndex == -1, the one that was pushed last but one
		// if topRelativeIndex > 0 : return null;
		public ElemStackEntry top(int topRelativeIndex) {
			// Example: with size 3, top(-1) gives index 1, while top(-3) gives -1 and so null.
			int topIndex = size() - 1;
			// Relative offsets: 0 is the top, -1 the one below; anything outside the stack yields
			// null instead of throwing.
			int index = topIndex + topRelativeIndex;
			if (index < 0 || index > topIndex) {
				return null;
			}

			return (ElemStackEntry) get(index);
		}
	}

}
