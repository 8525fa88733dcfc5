/*
 * Parses an XML input file into a tree of XMLElement objects, checking each element against
 * XMLRule objects as it goes. parse stores the root rule and fetches a SAX parser from a factory
 * that a static OSGi service tracker supplies, and this class is the handler for that parse.
 * startDocument creates a root placeholder, and startElement saves the current rule and element on
 * two parallel stacks before it descends into a child. endElement pops both stacks back. Problems
 * that the rules report collect in a status that is new for each parse and is merged into the
 * caller's status. Parse errors are rethrown with the file path and line number.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Encapsulates xml parsing logic
 * 
 */
public class InputParser extends DefaultHandler implements IParseMessageFormatter {

	/**
	 * The tracker is created on first use and shared by every parser instance;
	 * releaseXMLParsing closes it and resets the field, so a later acquire opens a new tracker.
	 */
	private static ServiceTracker xmlTracker = null;

	/**
	 * Opens the shared tracker on the first call and reuses it after that; returns null when no
	 * SAXParserFactory service is registered, which getParser turns into an error.
	 */
	public static SAXParserFactory acquireXMLParsing(BundleContext context) {
		if (xmlTracker == null) {
			xmlTracker = new ServiceTracker(context, "javax.xml.parsers.SAXParserFactory", null); //$NON-NLS-1$
			xmlTracker.open();
		}
		return (SAXParserFactory) xmlTracker.getService();
	}

	/**
	 * Closing and clearing the field lets the next acquireXMLParsing start a fresh tracker.
	 */
	public static void releaseXMLParsing() {
		if (xmlTracker != null) {
			xmlTracker.close();
			xmlTracker = null;
		}
	}

	private final BundleContext context;
	private final String path;
	/**
	 * Pushed in startElement and popped in endElement together with elementStack, so the two
	 * stacks always have the same depth.
	 */
	private final Stack ruleStack = new Stack();
	private XMLRule currentRule;
	private final Stack elementStack = new Stack();
	private XMLElement currentElement;
	/**
	 * Supplied by the SAX parser before parsing starts; formatMessage uses it for the current line
	 * number.
	 */
	private Locator locator = null;
	/**
	 * Replaced with a new multistatus at the start of each parse, so problems from an earlier
	 * parse are not carried over.
	 */
	private CicMultiStatus parserStatus = null;

	public InputParser(String path) {
		this.path = path;
		this.context = AgentActivator.getDefault().getContext();
	}

	/**
	 * Returns the first top-level element that was attached to the root, or null if none was
	 * attached, for example when every top-level element had an undefined rule.
	 */
	public XMLElement parse(InputStream input, XMLRule rule, CicMultiStatus status) throws IOException, SAXException,
			ParserConfigurationException {
		this.currentRule = rule;
		parserStatus = Statuses.ST.createMultiStatus();

		try {
			getParser().parse(input, this);
		} catch (SAXException e) {
			// The message is prefixed with the path and line so the caller can locate the problem.
			throw new SAXException(formatMessage(e.getMessage()));
		}
		if (!parserStatus.isOK()) {
			status.add(parserStatus);
		}
		// Once the parse finishes, every end tag has popped the stacks back, so currentElement is
		// the root placeholder again.
		if (!currentElement.isEmpty()) {
			return currentElement.getChild(0);
		}
		return null;
	}

	private SAXParser getParser() throws ParserConfigurationException, SAXException {
		// The shared factory is configured again for every parser it creates.
		final SAXParserFactory factory = acquireXMLParsing(context);
		if (factory == null) {
			throw new SAXException(Messages.InputParser_No_SAX_Parser_Found);
		}
		// Namespace aware, string interning, non-validating parser
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/string-interning", true); //$NON-NLS-1$
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setValidating(false);
		return factory.newSAXParser();
	}

	@Override
	public void startDocument() {
		// The root placeholder takes the root rule's element name, and real top-level elements
		// become its children.
		currentElement = new XMLElement(currentRule.getElementName());
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		// The parent's rule and element are saved first so that endElement can restore them when
		// this child closes.
		ruleStack.push(currentRule);
		elementStack.push(currentElement);
		try {
			// The returned rule governs this child and everything nested in it.
			currentRule = currentRule.validateChildElement(localName, attrs, parserStatus, this);
		} catch (MissingRequiredAttrException e) {
			throw new SAXException(NLS.bind(Messages.HeadlessApplication_Missing_Required_Attribute, e.getAttribute()));
		}
		// The new element becomes current so that nested elements attach to it.
		currentElement = createElement(currentElement, currentRule, localName, attrs);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The closing tag has to match the rule chosen when the element opened.
		if (!currentRule.isValidElementName(localName)) {
			throw new SAXException(Messages.InputParser_Unexpected_EndOfElement);
		}
		currentRule = (XMLRule) ruleStack.pop();
		currentElement = (XMLElement) elementStack.pop();
	}

	@Override
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	/**
	 * Attributes are stored under their local names. An element with an undefined rule is still
	 * built so that its children have a parent, but because it is never attached, its whole
	 * subtree is left out of the result.
	 */
	private XMLElement createElement(XMLElement parentElement, XMLRule rule, String elmName, Attributes attrs) {
		final XMLElement element = createElement(rule, elmName);
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				element.addAttribute(attrs.getLocalName(i), attrs.getValue(i));
			}
		}

		// elements of an undefined rule are not attached to their parent
		if (rule.getId() != InputModel.ELEMENT_UNDEFINED) {
			parentElement.addChild(element);
		}
		return element;
	}

	/**
	 * Chooses a command class from the rule id; any id without a case gets a plain XMLElement with
	 * the tag name.
	 */
	private XMLElement createElement(XMLRule rule, String elmName) {
		XMLElement element;
		switch (rule.getId()) {
		case InputModel.ELEMENT_INSTALL_ID:
			element = new InstallCommand();
			break;
		case InputModel.ELEMENT_INSTALLALL_ID:
			element = new InstallAllCommand();
			break;
		case InputModel.ELEMENT_UNINSTALL_ID:
			element = new UninstallCommand();
			break;
		case InputModel.ELEMENT_UNINSTALLALL_ID:
			element = new UninstallAllCommand();
			break;
		case InputModel.ELEMENT_ROLLBACK_ID:
			element = new RollbackCommand();
			break;
		case InputModel.ELEMENT_UPDATE_ID:
			element = new UpdateCommand();
			break;
		case InputModel.ELEMENT_UPDATEALL_ID:
			element = new UpdateAllCommand();
			break;
		case InputModel.ELEMENT_MODIFY_ID:
			element = new ModifyCommand();
			break;
		case InputModel.ELEMENT_VALIDATE_ID:
			element = new ValidateCommand();
			break;
		case InputModel.ELEMENT_VALIDATEALL_ID:
			element = new ValidateAllCommand();
			break;
		case InputModel.ELEMENT_SERVER_ID:
			element = new ServerCommand();
			break;
		case InputModel.ELEMENT_IMPORT_ID:
			element = new ImportCommand();
			break;
		case InputModel.ELEMENT_PREFERENCE_ID:
			element = new PreferenceCommand();
			break;
		case InputModel.ELEMENT_PROFILE_ID:
			element = new ProfileCommand();
			break;
		case InputModel.ELEMENT_INSTALLCONTEXT_ID:
			// currentElement is still the parent at this point, so a nested install context takes
			// the profile id from an enclosing profile, or takes both ids from an enclosing
			// install context.
			if (currentElement instanceof ProfileCommand) {
				ProfileCommand profileCmd = (ProfileCommand) currentElement;
				element = new InstallContextCommand(profileCmd.getProfileId(), null);
			} else if (currentElement instanceof InstallContextCommand) {
				InstallContextCommand installContextCmd = (InstallContextCommand) currentElement;
				element = new InstallContextCommand(installContextCmd.getProfileId(), installContextCmd.getContextId(), null);
			} else {
				element = new InstallContextCommand();
			}
			break;
		case InputModel.ELEMENT_LICENSE_ID:
			element = new LicenseCommand();
			break;
		case InputModel.ELEMENT_VARIABLES_ID:
			element = new VariablesCommand();
			break;
		case InputModel.ELEMENT_DATA_ID:
			element = new DataElement();
			break;
		default:
			element = new XMLElement(elmName);
		}
		return element;
	}

	@Override
	public String formatMessage(String msg) {
		// Without a locator the line is -1, and any non-positive line uses the message form that
		// has no line number.
		final int line = locator == null ? -1 : locator.getLineNumber();
		if (line <= 0) {
			return NLS.bind(Messages.InputParser_problem_at_name, path, msg);
		}
		return NLS.bind(Messages.InputParser_problem_at_name_line, new Object[] { path, line, msg });
	}

}
