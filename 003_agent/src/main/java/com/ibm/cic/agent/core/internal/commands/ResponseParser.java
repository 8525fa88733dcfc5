/*
 * Builds a tree of response elements from XML through SAX callbacks, starting from a document root
 * node. A parse call gets a SAX parser from a factory obtained through one OSGi service tracker
 * shared by all instances, and the parser then invokes the start and end handlers on this object.
 * The handlers use a stack of parent elements so that each new node is attached to the element
 * that encloses it. Each parse call replaces the root, and the stack and current element are
 * instance state, so one instance should not run two parses at the same time.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.internal.response.IDocumentRoot;
import com.ibm.cic.agent.core.internal.response.IElement;
import com.ibm.cic.agent.core.internal.response.IResponseFactory;
import com.ibm.cic.agent.core.internal.response.impl.ResponseFactory;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings({ "rawtypes" })
public class ResponseParser extends DefaultHandler {

    // Shared by every parser instance; it is created on first acquire and stays open until
    // releaseXMLParsing closes it.
    private static ServiceTracker xmlTracker = null;

    // The context matters only when the tracker is first created; later calls reuse the existing
    // tracker and ignore the argument. The result is null when no SAXParserFactory service is
    // registered.
    public static SAXParserFactory acquireXMLParsing(BundleContext context) {
        if (xmlTracker == null) {
            xmlTracker = new ServiceTracker(context, SAXParserFactory.class.getName(), null);
            xmlTracker.open();
        }
        return (SAXParserFactory) xmlTracker.getService();
    }

    public static void releaseXMLParsing() {
        // Closes the tracker and drops the reference, so a later acquire opens a new one.
        if (xmlTracker != null) {
            xmlTracker.close();
            xmlTracker = null;
        }
    }

    private final BundleContext context;
    // Holds the enclosing elements of the node being built; it grows by one per start tag and
    // shrinks by one per end tag.
    private final Stack elementStack = new Stack();
    private IElement currentElement;
    private final IResponseFactory nodeFactory = ResponseFactory.getInstance();

    private final CicMultiStatus parserStatus = Statuses.ST.createMultiStatus();
    // Stays null until the first document starts; it is then replaced at the start of each parse.
    private IDocumentRoot root = null;

    private static final Logger log = Logger.getLogger(ResponseParser.class, AgentActivator.getDefault());

    public ResponseParser(BundleContext context) {
        this.context = context;
    }

    // The stream is not closed here; closing it is the caller's job, as the file overload does.
    // Problems are copied into the caller's status and logged only when parserStatus is not OK.
    public IDocumentRoot parse(InputStream input, CicMultiStatus status) throws IOException, SAXException, ParserConfigurationException {

        getParser().parse(input, this);

        if (!parserStatus.isOK()) {
            log.status(parserStatus);
            status.add(parserStatus);
        }

        return root;
    }

    /**
     * Parses the specified file.
     * 
     * @param xmlFile the file to parse
     * @param status collects problems reported while parsing
     * @return the document root
     */
    public IElement parse(File xmlFile, CicMultiStatus status) throws IOException, SAXException, ParserConfigurationException {

        // The canonical form resolves relative parts and links before the file is opened.
        InputStream input = new BufferedInputStream(new FileInputStream(xmlFile.getCanonicalFile()));

        try {
            return parse(input, status);
        } finally {
            // A failure while closing is ignored so that it cannot replace the parse result or the
            // exception thrown by parse.
            try {
                input.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private SAXParser getParser() throws ParserConfigurationException, SAXException {
        SAXParserFactory saxFactory = acquireXMLParsing(context);

        // An absent factory service becomes a SAXException, matching the exceptions that parse
        // already declares.
        if (saxFactory == null)
            throw new SAXException(Messages.InputParser_No_SAX_Parser_Found);

        // Namespace awareness is needed for SAX to fill localName, which the element handlers use
        // as the node and attribute name. External general and parameter entities are turned off,
        // so the input cannot pull in outside content.
        saxFactory.setNamespaceAware(true);
        saxFactory.setFeature("http://xml.org/sax/features/string-interning", true); //$NON-NLS-1$
        saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        saxFactory.setValidating(false);

        return saxFactory.newSAXParser();
    }

    /**
     * {@inheritDoc}
     */
    public void startDocument() {
        // The root becomes the current element, so top-level tags become its children.
        root = nodeFactory.createDocumentRoot();
        currentElement = root;
    }

    /**
     * {@inheritDoc}
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // For <a><b/></a>, the root is pushed and a becomes current; then a is pushed and b
        // becomes its child; b's end tag restores a, and a's end tag restores the root.
        elementStack.push(currentElement);
        currentElement = createElement(currentElement, localName, attributes);
    }

    /**
     * {@inheritDoc}
     */
    public void endElement(String uri, String localName, String qName) {
        // SAX reports balanced tags, so each pop matches the push made by the corresponding start
        // tag.
        currentElement = (IElement) elementStack.pop();
    }

    /**
     * Create a Node, set its attributes and add it to its Parent
     */
    private IElement createElement(IElement parentElement, String elmName, Attributes attributes) {
        IElement element = createElement(elmName);
        if (attributes != null) {
            int size = attributes.getLength();
            for (int i = 0; i < size; i++) {
                // Local names are used, so a prefixed attribute such as x:id is stored as id.
                element.setAttribute(attributes.getLocalName(i), attributes.getValue(i));
            }
        }
        parentElement.addChild(element);
        return element;
    }

    private IElement createElement(String elmName) {
        return nodeFactory.createNode(elmName);
    }
}
