/*
 * SAX handler that builds a tree of XMLElement objects from an agent input file while checking
 * each element against XMLRule objects. Each start tag pushes the current rule and element, asks
 * the current rule to validate the child, and creates a node: a command subclass when the new
 * rule's id maps to one, otherwise a plain XMLElement. Each end tag checks the name and pops both
 * stacks. parse seeds a placeholder root in startDocument and returns its first child. The
 * SAXParserFactory comes from an OSGi service tracker that all instances share through static
 * state.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.internal.core.Messages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InputParser extends DefaultHandler {
    private final static String PARSER_FACTORY = "javax.xml.parsers.SAXParserFactory"; //$NON-NLS-1$

    /**
     * Static, so one tracker serves every InputParser; it stays open until releaseXMLParsing.
     */
    static private ServiceTracker xmlTracker = null;

    /**
     * Opens the tracker lazily with the first context given; later contexts are ignored until a
     * release. Returns null when no factory service is available, which getParser turns into a
     * SAXException.
     */
    public static SAXParserFactory acquireXMLParsing(BundleContext context) {
        if (xmlTracker == null) {
            xmlTracker = new ServiceTracker(context, PARSER_FACTORY, null);
            xmlTracker.open();
        }
        return (SAXParserFactory) xmlTracker.getService();
    }

    public static void releaseXMLParsing() {
        // The tracker is closed and reset to null, so a later acquire opens a new tracker.
        if (xmlTracker != null) {
            xmlTracker.close();
            xmlTracker = null;
        }
    }

    private BundleContext context;

    /**
     * Parallel stacks: each start tag pushes the parent rule and parent element, and each end tag
     * pops them, so both depths follow the element nesting.
     */
    private Stack ruleStack = new Stack();
    private XMLRule currentRule;
    private Stack elementStack = new Stack();
    private XMLElement currentElement;
    private int currentLineNum;
    private int currentColNum;;

    public InputParser(BundleContext context) {
        this.context = context;
    }

    /**
     * After parsing, the balanced pops leave currentElement at the placeholder root built in
     * startDocument, so its first child is the document's top element; a placeholder with no
     * children yields null.
     */
    public XMLElement parse(InputStream in, XMLRule rootRule) throws IOException, SAXException, ParserConfigurationException {
        currentRule = rootRule;
        getParser().parse(in, this);
        if (!currentElement.isEmpty())
            return currentElement.getChild(0);
        return null;
    }

    public XMLElement parse(File file, XMLRule rootRule) throws IOException, SAXException, ParserConfigurationException {
        // The canonical file is opened, and the stream is closed in the finally block whatever
        // parse does; a close failure is ignored so it cannot replace the parse result or
        // exception.
        InputStream in = new BufferedInputStream(new FileInputStream(file.getCanonicalFile()));
        try {
            return parse(in, rootRule);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                //ignore
            }
        }
    }

    private SAXParser getParser() throws ParserConfigurationException, SAXException {
        // Features are set on the shared factory each time a parser is made.
        SAXParserFactory factory = acquireXMLParsing(context);
        if (factory == null)
            throw new SAXException(Messages.InputParser_No_SAX_Parser_Found);
        // Namespace awareness makes SAX fill localName with the unprefixed name, which the rule
        // checks and node creation use.
        factory.setNamespaceAware(true);
        //FIXME: Is setFeature supported by provided SAX parser?
        factory.setFeature("http://xml.org/sax/features/string-interning", true); //$NON-NLS-1$
        // External general and parameter entities are turned off so the parser does not fetch
        // them, and DTD validation is off.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        factory.setValidating(false);
        return factory.newSAXParser();
    }

    public void startDocument() {
        // Placeholder root named after the root rule; the document's real top element becomes its
        // child.
        currentElement = new XMLElement(currentRule.getElementName());
    }

    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
        // Pushed before validation so endElement can restore the parent rule and element.
        ruleStack.push(currentRule);
        elementStack.push(currentElement);

        try {
            // validateChildElement returns the rule for the child; its attribute and element
            // exceptions become SAXExceptions with localized messages, which abort the parse.
            currentRule = currentRule.validateChildElement(localName, attrs);
        } catch (UnexpectedAttrException e) {
            throw new SAXException(NLS.bind(Messages.HeadlessApplication_Not_Recognized_Attribute, e.getAttribute()));
        } catch (MissingRequiredAttrException e) {
            throw new SAXException(NLS.bind(Messages.HeadlessApplication_Missing_Required_Attribute, e.getAttribute()));
        } catch (UnexpectedElmException e) {
            throw new SAXException(NLS.bind(Messages.InputParser_Unexpected_Element, localName, currentRule.getElementName()));
        }

        // createElement reads currentElement as the parent, so the assignment must come after the
        // call.
        currentElement = createElement(currentElement, currentRule, localName, attrs);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // A closing tag whose name the current rule does not accept fails the parse, reporting the
        // stored line and column.
        if (!currentRule.isValidElementName(localName)) {
            throw new SAXException(NLS.bind(Messages.InputParser_Unexpected_EndOfElement, new Object[]{localName,
                new Integer(currentLineNum), new Integer(currentColNum)}));
        }
        currentRule = (XMLRule) ruleStack.pop();
        currentElement = (XMLElement) elementStack.pop();
    }

    public void setDocumentLocator(Locator locator) {
        // Line and column are copied once here, when the parser supplies the locator, and are not
        // updated on later events.
        currentLineNum = locator.getLineNumber();
        currentColNum = locator.getColumnNumber();
    }

    private XMLElement createElement(XMLElement parentElement, XMLRule rule, String elmName, Attributes attrs) {
        // Copies every attribute by its local name, then attaches the new element to its parent.
        XMLElement element = createElement(rule, elmName);

        if (attrs != null) {
            for (int i = 0; i < attrs.getLength(); i++) {
                element.addAttribute(attrs.getLocalName(i), attrs.getValue(i));
            }
        }

        parentElement.addChild(element);
        return element;
    }

    private XMLElement createElement(XMLRule rule, String elmName) {
        XMLElement element;
        // The rule id chooses the node class; ids with no case get a plain XMLElement named after
        // the tag.
        int elementId = rule.getId();

        switch (elementId) {
        case 2:
            element = new InstallCommand();
            break;
        case 3:
            element = new UninstallCommand();
            break;
        case 8:
            element = new ProfileCommand();
            break;
        case 20:
            // currentElement is still the parent here. Under a ProfileCommand the new context
            // takes its profile id, and under an InstallContextCommand it takes both the profile
            // and context ids. Elsewhere the no-argument constructor is used.
            if (currentElement != null && currentElement instanceof ProfileCommand) {
                ProfileCommand profileCmd = (ProfileCommand) currentElement;
                element = new InstallContextCommand(profileCmd.getProfileId(), null);
            } else if (currentElement instanceof InstallContextCommand) {
                InstallContextCommand installContextCmd = (InstallContextCommand) currentElement;
                element = new InstallContextCommand(installContextCmd.getProfileId(), installContextCmd.getContextId(), null);
            } else {
                element = new InstallContextCommand();
            }
            break;
        case 11:
            element = new PreferenceCommand();
            break;
        case 12:
            element = new ServerCommand();
            break;
        case 16:
            element = new ValidateCommand();
            break;
        case 18:
            element = new ValidateAllCommand();
            break;
        case 19:
            element = new RollbackCommand();
            break;
        case 21:
            element = new UpdateAllCommand();
            break;
        case 22:
            element = new InstallAllCommand();
            break;
        case 23:
            element = new LicenseCommand();
            break;  
        default:
            element = new XMLElement(elmName);
            break;
        }
        return element;
    }

}
