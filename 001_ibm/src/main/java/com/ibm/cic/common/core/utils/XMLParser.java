package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX handlers that read the metadata files: a stack of parse states, the collected
 * problems as a status, and the common attribute and error helpers.
 */
public abstract class XMLParser extends DefaultHandler {

	protected BundleContext context;
	protected final String bundleId;

	/** The problems found by the current parse; null while there are none. */
	protected MultiStatus status;

	protected StateStack stateStack;

	private SAXParser parser;

	private Locator locator;

	private final StringBuffer characters = new StringBuffer();

	public XMLParser(BundleContext context, String bundleId) {
		this.context = context;
		this.bundleId = bundleId;
	}

	protected abstract Logger getLogger();

	/** The object the parse builds, used in messages. */
	protected abstract Object getRootObject();

	/**
	 * Takes the trimmed character data of the element that ends; returns what remains unused,
	 * null when the element takes no text.
	 */
	protected abstract String processCharacters(String trimmedChars);

	/** The message heading the problems of a parse. */
	protected String getErrorMessage() {
		return "Errors parsing XML"; //$NON-NLS-1$
	}

	/**
	 * A namespace-aware (so the handlers get the local names), non-validating SAX parser, made
	 * once per handler.
	 */
	protected SAXParser getParser() throws ParserConfigurationException, SAXException {
		if (parser == null) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			parser = factory.newSAXParser();
		}
		return parser;
	}

	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	/** OK while no problem was found. */
	public IStatus getStatus() {
		return status != null ? status : Status.OK_STATUS;
	}

	public boolean isValidXML() {
		return status == null || !status.matches(IStatus.ERROR);
	}

	public void characters(char[] ch, int start, int length) {
		characters.append(ch, start, length);
	}

	/**
	 * The character data gathered since the last element boundary, trimmed and passed through
	 * processCharacters; null when there is none. The gathered data is dropped.
	 */
	protected String finishCharacters() {
		String text = characters.toString().trim();
		characters.setLength(0);
		return text.length() == 0 ? null : processCharacters(text);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String text = characters.toString().trim();
		characters.setLength(0);
		if (text.length() > 0) {
			String rest = processCharacters(text);
			if (rest != null && rest.length() > 0)
				addError(NLS.bind(Messages.XMLParser_unexpected_character_data, qName, rest));
		}
	}

	public void warning(SAXParseException e) {
		addProblem(IStatus.WARNING, e.getMessage(), e);
	}

	public void error(SAXParseException e) {
		addProblem(IStatus.ERROR, e.getMessage(), e);
	}

	public void fatalError(SAXParseException e) throws SAXException {
		addProblem(IStatus.ERROR, e.getMessage(), e);
		throw e;
	}

	protected void addError(String msg) {
		addProblem(IStatus.ERROR, msg, null);
	}

	protected void addWarning(String msg) {
		addProblem(IStatus.WARNING, msg, null);
	}

	protected void addProblem(int severity, String msg, Throwable e) {
		if (status == null)
			status = new MultiStatus(bundleId, 0, getErrorMessage(), null);
		if (locator != null && locator.getLineNumber() > 0)
			msg = NLS.bind(Messages.XMLParser_error_at_line_column, new Object[] { msg, new Integer(locator.getLineNumber()), new Integer(locator.getColumnNumber()) });
		status.add(new Status(severity, bundleId, 0, msg, e));
	}

	/**
	 * Adds an error when a required attribute has no value.
	 */
	protected void checkRequiredAttribute(String element, String attribute, Object value) {
		if (value == null)
			addError(NLS.bind(Messages.XMLParser_missing_required_attribute, element, attribute));
	}

	/**
	 * The value of a required attribute; an error is added when it is missing.
	 */
	protected String parseRequiredAttribute(String element, Attributes attributes, String name) {
		String value = attributes.getValue(name);
		checkRequiredAttribute(element, name, value);
		return value;
	}

	/**
	 * The values of the required attributes, in the order of the names.
	 */
	protected String[] parseRequiredAttributes(String element, Attributes attributes, String[] required) {
		return parseAttributes(element, attributes, required, new String[0]);
	}

	/**
	 * The values of the required attributes then of the optional ones, in the order of the names;
	 * a missing optional attribute gives null, a missing required one also adds an error.
	 */
	protected String[] parseAttributes(String element, Attributes attributes, String[] required, String[] optional) {
		String[] values = new String[required.length + optional.length];
		for (int i = 0; i < required.length; i++)
			values[i] = parseRequiredAttribute(element, attributes, required[i]);
		for (int i = 0; i < optional.length; i++)
			values[required.length + i] = attributes.getValue(optional[i]);
		return values;
	}

	/**
	 * Adds an error when the element now open (the top of the state stack) does not sit inside
	 * an element of the given state.
	 */
	protected void checkParentState(int parentState, String element) {
		if (stateStack.size() < 2 || stateStack.peekState(1) != parentState)
			addError(NLS.bind(Messages.XMLParser_element_not_allowed, element, stateStack.toString()));
	}

	protected void error(String msg) {
		addError(msg);
	}

	protected void unexpectedCharacterData(String chars) {
		addError(NLS.bind(Messages.XMLParser_unexpected_character_data, stateStack == null ? null : stateStack.toString(), chars));
	}

	protected void invalidAttributeValue(String element, String attribute, String value) {
		addError(NLS.bind(Messages.XMLParser_illegal_value_for_attribute, new Object[] { element, attribute, value }));
	}

	protected void unexpectedAttribute(String element, String attribute, String value) {
		addWarning(NLS.bind(Messages.XMLParser_unexpected_attribute, new Object[] { element, attribute, value }));
	}

	/**
	 * An element that may be skipped: reported as a warning.
	 */
	protected void unexpectedElement(String name, Attributes attributes) {
		unexpectedElementWarning(name, attributes);
	}

	/**
	 * The element and its children are ignored: they get the ignored state (0) of the parsers.
	 */
	protected void unexpectedElementError(String name, Attributes attributes) {
		addError(NLS.bind(Messages.XMLParser_unexpected_element, name));
		if (stateStack != null)
			stateStack.push(0, name);
	}

	protected void unexpectedElementWarning(String name, Attributes attributes) {
		addWarning(NLS.bind(Messages.XMLParser_unexpected_element, name));
		if (stateStack != null)
			stateStack.push(0, name);
	}

	/**
	 * Reads the name and value attributes of a property element.
	 */
	protected PropertyPair parseProperty(Attributes attributes) {
		return new PropertyPair(attributes.getValue("name"), attributes.getValue("value")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Logs the element at debug level: its name, then its attributes; a null attributes means
	 * the end of the element.
	 */
	protected void trace(String name, Attributes attributes) {
		Logger log = getLogger();
		if (log == null || !log.isDebugLoggable())
			return;
		StringBuffer sb = new StringBuffer(attributes == null ? "</" : "<").append(name); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; attributes != null && i < attributes.getLength(); i++)
			sb.append(' ').append(attributes.getQName(i)).append("=\"").append(attributes.getValue(i)).append('"'); //$NON-NLS-1$
		log.debug(sb.append('>').toString());
	}

	/**
	 * The name and value of a property element; it is valid when both are there.
	 */
	public static class PropertyPair {
		public final String name;
		public final String value;

		public PropertyPair(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public boolean isValid() {
			return name != null && value != null;
		}
	}

	/**
	 * The states of the open elements, each with its object; the names are used in messages.
	 */
	public static class StateStack {
		private final List states = new ArrayList();
		private final List objects = new ArrayList();
		private final String[] names;

		public StateStack(String[] names) {
			this.names = names;
		}

		public StateStack(XMLParser parser, String[] names) {
			this(names);
		}

		public void clear() {
			states.clear();
			objects.clear();
		}

		public void push(int state, Object object) {
			states.add(new Integer(state));
			objects.add(object);
		}

		public void pop() {
			states.remove(states.size() - 1);
			objects.remove(objects.size() - 1);
		}

		public int peekState() {
			return peekState(0);
		}

		/**
		 * The state depth levels below the top.
		 */
		public int peekState(int depth) {
			return ((Integer) states.get(states.size() - 1 - depth)).intValue();
		}

		public Object peekObject() {
			return peekObject(0);
		}

		public Object peekObject(int depth) {
			return objects.get(objects.size() - 1 - depth);
		}

		public int size() {
			return states.size();
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < states.size(); i++) {
				int state = ((Integer) states.get(i)).intValue();
				if (i > 0)
					sb.append(" > "); //$NON-NLS-1$
				sb.append(names != null && state >= 0 && state < names.length ? names[state] : String.valueOf(state));
			}
			return sb.toString();
		}
	}

	/**
	 * Thrown when an element arrives in a state that cannot take it.
	 */
	public static class BadStateError extends Error {
		private static final long serialVersionUID = 1L;

		public BadStateError() {
			super();
		}

		public BadStateError(XMLParser parser) {
			super(parser.stateStack == null ? null : parser.stateStack.toString());
		}

		public BadStateError(XMLParser parser, String element) {
			super(NLS.bind(Messages.XMLParser_element_not_allowed, element,
					parser.stateStack == null ? null : parser.stateStack.toString()));
		}

		public BadStateError(String message) {
			super(message);
		}
	}
}
