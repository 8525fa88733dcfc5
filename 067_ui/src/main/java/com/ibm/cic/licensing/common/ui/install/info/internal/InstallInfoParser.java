package com.ibm.cic.licensing.common.ui.install.info.internal;

import com.ibm.cic.licensing.common.ui.Activator;
import com.ibm.cic.licensing.common.ui.install.info.IInstallInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for IM's installInfo.
 * 
 * NB: Not thread safe.
 */
public class InstallInfoParser extends DefaultHandler implements XmlConstants {

    private static final String PLUGIN_ID = Activator.getPluginId();

    /**
     * Captures the value of a version attribute that ends the instruction data, in single or
     * double quotes.
     */
    private static final String PI_VERSION_REGEX = "version=['\"]([\\w\\d][\\w\\d\\.]*)['\"]$"; //$NON-NLS-1$
    private static final Pattern PI_VERSION_PATTERN = Pattern.compile(PI_VERSION_REGEX);

    /**
     * Only this exact version is accepted; any other version, or none, is reported as an error on
     * the root element.
     */
    private static final Version EXPECTED_INSTALL_INFO_VERSION = new Version(0, 0, 3);

    /** IM installInfo version */
    private Version installInfoVersion = Version.emptyVersion;

    /** InstallInfo object */
    private InstallInfo installInfo = null;

    /** Elements currently open on the document tree */
    private ElemStack elemStack = new ElemStack();

    /** Collect all warnings/errors during parsing. */
    private MultiStatus status;

    /**
     * Parses IM's installInfo.
     * 
     * @return IStatus collecting all warnings and errors found while parsing.
     */
    public IStatus parse(File file) {
        String location;
        try {
            // Canonical path is used only for the status message.
            location = file.getCanonicalPath();
        }
        catch (IOException e) {
            // Something is really wrong with this file. Try using the original
            // file path.
            location = file.getPath();
        }

        // Severity starts at OK; every child added raises it, which is what parse's callers test.
        status = new MultiStatus(PLUGIN_ID, IStatus.OK, NLS.bind(Messages.InstallInfoParser_parseError, location), null);

        try (FileInputStream stream = new FileInputStream(file)) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Done before the parser is created, since features are read when newSAXParser runs.
            disableExternalEntities(factory);
            SAXParser parser = factory.newSAXParser();
            parser.parse(stream, this);
        }
        catch (Exception e) {
            IStatus excptStatus = exceptionStatus(e);
            status.add(excptStatus);
        }

        return status;
    }

    /**
     * Turns off resolving of external entities and DTDs, where the parser
     * supports it.
     */
    private static void disableExternalEntities(SAXParserFactory factory) {
        String[] features = new String[] {
                "http://xml.org/sax/features/external-general-entities", //$NON-NLS-1$
                "http://xml.org/sax/features/external-parameter-entities", //$NON-NLS-1$
                "http://apache.org/xml/features/nonvalidating/load-external-dtd" }; //$NON-NLS-1$
        for (int i = 0; i < features.length; i++) {
            try {
                factory.setFeature(features[i], false);
            }
            catch (Exception e) {
                // Feature not supported by this parser
            }
        }
    }

    /**
     * Returns IM's installInfo
     * @return IM's installInfo
     */
    public IInstallInfo getInstallInfo() {
        // Null when the root element failed its checks or parsing stopped before it, so callers
        // must check the returned status first.
        return installInfo;
    }

    //========================================
    // SAX ContentHandler/ErrorHandler methods
    //========================================

    public void processingInstruction(String target, String data) {
        if ("installInfo".equals(target)) { //$NON-NLS-1$
            // A malformed version makes the Version constructor throw, which ends the parse
            // through parse's catch.
            installInfoVersion = extractVersion(data);
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        // The processing instruction must precede the root element, so the version is checked
        // once, when the first element opens.
        if (elemStack.size() == 0) {
            checkVersion();
        }

        // Pushed before handling so that top() is the current element and top(-1) its parent in
        // the handlers.
        elemStack.push(new ElemStackEntry(qName));

        if (qName.equals("installInfo")) { //$NON-NLS-1$
            handleInstallInfoAttributes(attributes);
        }
        else if (qName.equals("location")) { //$NON-NLS-1$
            handleLocationAttributes(attributes);
        }
        else if (qName.equals("package")) { //$NON-NLS-1$
            handlePackageAttributes(attributes);
        }
        else if (qName.equals("property")) { //$NON-NLS-1$
            handlePropertyAttributes(attributes);
        }
        else {
            unexpectedElement(qName, attributes);
        }
    }

    public void endElement(String uri, String localName, String qName) {
        // Pops every element, including rejected ones, so the stack depth always matches the
        // document depth.
        elemStack.pop();
    }

    public void characters(char[] ch, int start, int length) {
        String text = new String(ch, start, length);
        // Whitespace between elements is ignored; any other text is an error because no element in
        // this format carries text.
        if (text.trim().length() != 0) {
            unexpectedCharacterData(text);
        }
    }

    public void warning(SAXParseException e) {
        addStatus(IStatus.WARNING, e);
    }

    public void error(SAXParseException e) {
        addStatus(IStatus.ERROR, e);
    }

    public void fatalError(SAXParseException e) throws SAXException {
        addStatus(IStatus.ERROR, e);
        // Rethrowing stops the parse after a fatal error.
        throw e;
    }

    /**
     * Checks the version from the <code>installInfo</code> processing
     * instruction. Creates an error if the version is not the expected one.
     */
    private void checkVersion() {
        if (!installInfoVersion.equals(EXPECTED_INSTALL_INFO_VERSION)) {
            addError(NLS.bind(Messages.InstallInfoParser_unexpectedVersion, EXPECTED_INSTALL_INFO_VERSION, installInfoVersion));
        }
    }

    /**
     * Processes the <code>installInfo</code> element attributes.
     * 
     * @param attributes
     */
    private void handleInstallInfoAttributes(Attributes attributes) {

        boolean hasErrors = false;

        // Sanity check
        if (!isRootElement()) {
            unexpectedElement("installInfo", attributes); //$NON-NLS-1$
            hasErrors = true;
        }

        // Unknown attributes are reported but do not stop the InstallInfo from being built.
        hasUnexpectedAttributes(attributes, "installInfo", new String[] {"xmlns:installed", "xmlns:xsi", "xsi:schemaLocation"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // Get all expected attributes

        String xmlnsXsi = attributes.getValue("xmlns:xsi"); //$NON-NLS-1$
        if (xmlnsXsi == null) {
            checkRequiredAttribute("installInfo", "xmlns:xsi", xmlnsXsi); //$NON-NLS-1$ //$NON-NLS-2$
            hasErrors = true;
        }

        String xmlnsInstalled = attributes.getValue("xmlns:installed"); //$NON-NLS-1$
        if (xmlnsInstalled == null) {
            checkRequiredAttribute("installInfo", "xmlns:installed", xmlnsInstalled); //$NON-NLS-1$ //$NON-NLS-2$
            hasErrors = true;
        }

        String xsiSchemaLocation = attributes.getValue("xsi:schemaLocation"); //$NON-NLS-1$
        if (xsiSchemaLocation == null) {
            checkRequiredAttribute("installInfo", "xsi:schemaLocation", xsiSchemaLocation); //$NON-NLS-1$ //$NON-NLS-2$
            hasErrors = true;
        }

        if (!hasErrors) {
            installInfo = new InstallInfo(xmlnsXsi, xmlnsInstalled, xsiSchemaLocation);
            // Children find the InstallInfo through this stack entry; if it is left null, their
            // data is dropped silently.
            elemStack.top().data = installInfo;
        }
    }

    /**
     * Processes the <code>location</code> element attributes.
     * 
     * @param attributes
     */
    private void handleLocationAttributes(Attributes attributes) {

        boolean hasErrors = false;

        // Sanity check
        if (!isTopLevelElement()) {
            unexpectedElement("location", attributes); //$NON-NLS-1$
            hasErrors = true;
        }

        hasUnexpectedAttributes(attributes, "location", new String[] {"id", "kind", "path"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // Get all expected attributes

        String id = attributes.getValue("id"); //$NON-NLS-1$
        if (id == null) {
            checkRequiredAttribute("location", "id", id); //$NON-NLS-1$ //$NON-NLS-2$
            hasErrors = true;
        }

        String kind = attributes.getValue("kind"); //$NON-NLS-1$
        if (kind == null) {
            checkRequiredAttribute("location", "kind", kind); //$NON-NLS-1$ //$NON-NLS-2$
            hasErrors = true;
        }

        String path = attributes.getValue("path"); //$NON-NLS-1$
        if (path == null) {
            checkRequiredAttribute("location", "path", path); //$NON-NLS-1$ //$NON-NLS-2$
            hasErrors = true;
        }

        if (!hasErrors) {
            Location loc = new Location(id, kind, path);

            // Add to install info.
            InstallInfo info = (InstallInfo) elemStack.top(-1 /* parent elem */).data;
            if (info != null) {
                // If info is null, then errors must have occurred processing
                // parent node elem, so we just go on blissfully.
                info.addLocation(loc);
            }

            // Set even if it could not be attached, so its packages and properties are still
            // parsed and then dropped.
            elemStack.top().data = loc;
        }
    }

    /**
     * Processes the <code>package</code> element attributes.
     * 
     * @param attributes
     */
    private void handlePackageAttributes(Attributes attributes) {

        boolean hasErrors = false;

        // Sanity check
        if (isTopLevelElement() || isRootElement() || isPropertySubElement()) {
            unexpectedElement("package", attributes); //$NON-NLS-1$
            hasErrors = true;
        }

        String[] otherAttributes = new String[] {"id", "kind", "name", "version" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        hasUnexpectedAttributes(attributes, "package", otherAttributes); //$NON-NLS-1$

        // Get all expected attributes

        String id = attributes.getValue("id"); //$NON-NLS-1$
        if (id == null) {
            checkRequiredAttribute("package", "id", id); //$NON-NLS-1$ //$NON-NLS-2$
            hasErrors = true;
        }

        String kind = attributes.getValue("kind"); //$NON-NLS-1$
        if (kind == null) {
            checkRequiredAttribute("package", "kind", kind); //$NON-NLS-1$ //$NON-NLS-2$
            hasErrors = true;
        }

        // Name is optional and may stay null.
        String name = attributes.getValue("name"); //$NON-NLS-1$

        Version version = null;
        String versionStr = attributes.getValue("version"); //$NON-NLS-1$
        // Missing or blank versions give a null version without error; an invalid one is reported
        // but does not block the package.
        if (versionStr != null && versionStr.trim().length() != 0) {
            try {
                version = new Version(versionStr);
            }
            catch (Throwable e) {
                invalidAttributeValue("package", "version", versionStr); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        if (!hasErrors) {
            Package pkg = new Package(id, kind, name, version);
            elemStack.top().data = pkg;

            // Add package to its parent container
            AbstractPackageContainer parent = (AbstractPackageContainer) elemStack.top(-1 /* parent elem */).data;
            if (parent != null) {
                // If parent is null, then errors must have occurred processing
                // parent node elem, so we just go on blissfully.
                parent.addPackage(pkg);
            }
        }
    }

    /**
     * Processes the <code>property</code> element attributes.
     * 
     * @param attributes
     */
    private void handlePropertyAttributes(Attributes attributes) {

        boolean hasErrors = false;

        // Sanity check
        if (isRootElement() || isPropertySubElement()) {
            unexpectedElement("property", attributes); //$NON-NLS-1$
            hasErrors = true;
        }

        hasUnexpectedAttributes(attributes, "property", new String[] {"name", "value"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Get all expected attributes

        String name = attributes.getValue("name"); //$NON-NLS-1$
        if (name == null) {
            checkRequiredAttribute("property", "name", name); //$NON-NLS-1$ //$NON-NLS-2$
            hasErrors = true;
        }

        String value = attributes.getValue("value"); //$NON-NLS-1$
        if (value == null) {
            checkRequiredAttribute("property", "value", value); //$NON-NLS-1$ //$NON-NLS-2$
            hasErrors = true;
        }

        if (!hasErrors) {
            // Properties may attach to the root, a location or a package; a null parent means that
            // parent was rejected.
            AbstractInfo info = elemStack.top(-1 /* parent elem */).data;
            if (info != null) {
                // If info is null, then errors must have occurred processing
                // parent node elem, so we make the blissful pretense.

                info.setProperty(name, value);
            }
        }
    }

    //=====================================
    // Reporting warnings, errors, and data
    //=====================================

    private IStatus exceptionStatus(Exception e) {
        return new Status(IStatus.ERROR, PLUGIN_ID, e.toString(), e);
    }

    private void addStatus(int severity, SAXParseException e) {
        String message = getMessage(e);
        status.add(new Status(severity, PLUGIN_ID, message));
    }

    private void addError(String msg) {
        status.add(new Status(IStatus.ERROR, PLUGIN_ID, msg));
    }

    private String getMessage(SAXParseException e) {
        StringBuffer sb = new StringBuffer();
        String systemId = e.getSystemId();
        if (systemId != null) {
            sb.append(systemId);
            sb.append(':');
        }
        sb.append(e.getLineNumber());
        sb.append(':');
        sb.append(e.getColumnNumber());
        sb.append(": "); //$NON-NLS-1$
        sb.append(e.getMessage());
        return sb.toString();
    }

    /**
     * The return value is unused by callers, which test for null themselves.
     */
    private boolean checkRequiredAttribute(String element, String name, String value) {
        if (value == null) {
            addError(NLS.bind(Messages.InstallInfoParser_missingRequiredAttribute, element, name));
            return false;
        }
        return true;
    }

    private void unexpectedAttribute(String element, String attribute, String value) {
        addError(NLS.bind(Messages.InstallInfoParser_unexpectedAttribute, new Object[] {element, attribute, value}));
    }

    private void invalidAttributeValue(String element, String attribute, String value) {
        // Argument order is attribute, element, value, which differs from unexpectedAttribute.
        addError(NLS.bind(Messages.InstallInfoParser_illegalValueForAttribute, new Object[] {attribute, element, value}));
    }

    private void unexpectedElement(String element, Attributes attributes) {
        addError(NLS.bind(Messages.InstallInfoParser_unexpectedElement, new Object[] {elemStack.top().toString(), element, toString(attributes)}));
    }

    private void unexpectedCharacterData(String cdata) {
        addError(NLS.bind(Messages.InstallInfoParser_unexpectedCharacterData, elemStack.top().toString(), cdata.trim()));
    }

    private static String toString(Attributes attributes) {
        StringBuffer result = new StringBuffer();
        toString(result, attributes);
        return result.toString();
    }

    private static void toString(StringBuffer sb, Attributes attributes) {
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            String value = attributes.getValue(i).trim();
            sb.append(' ').append(name);
            sb.append('=').append('"');
            sb.append(value);
            sb.append('"');
        }
    }

    /**
     * Checks for unexpected and unrecognized attributes.
     */
    private boolean hasUnexpectedAttributes(Attributes attributes, String elemName, String[] expectedAttributes) {

        boolean result = false;
        int len = attributes.getLength();
        for (int i = 0; i < len; i++) {
            String name = attributes.getQName(i);

            boolean foundit = false;
            for (int j = 0; j < expectedAttributes.length; j++) {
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
     * Returns <code>true</code> if an element is the top-level element in the
     * installInfo document.
     */
    private boolean isTopLevelElement() {
        // Depth counts the element being handled, so 2 means a direct child of the root.
        if (elemStack.size() == 2) {
            return true;
        }

        return false;
    }

    /**
     * Returns <code>true</code> if an element is the root element of the
     * installInfo document.
     */
    private boolean isRootElement() {
        if (elemStack.size() == 1) {
            return true;
        }

        return false;
    }

    /**
     * Returns <code>true</code> if an element is a child of the
     * <code>property</code> element.
     */
    private boolean isPropertySubElement() {
        // Parent of the element being handled, or null for the root.
        ElemStackEntry entry = elemStack.top(-1);
        if (entry == null) {
            return false;
        }
        return entry.name.equals("property"); //$NON-NLS-1$
    }

    private static Version extractVersion(String data) {
        // Keeps only the captured group; when the pattern does not match, the whole data is handed
        // to Version and may throw.
        return new Version(PI_VERSION_PATTERN.matcher(data).replaceAll("$1")); //$NON-NLS-1$
    }

    /**
     * All elements are pushed onto this stack. Once an element has been
     * processed, it is popped off the stack.
     */
    @SuppressWarnings("serial")
	private static class ElemStack extends Stack {

        public ElemStackEntry top() {
            return (ElemStackEntry) peek();
        }

        /**
         * Get an elem stack node relative to the top of the stack.
         * 
         * @param topRelativeIndex
         *            the index, relative to the top of the stack
         * @return the entry at this location in the stack, or
         *         <code>null</code> if index is not valid
         */
        public ElemStackEntry top(int topRelativeIndex) {
            // Offset 0 is the top and -1 its parent; out-of-range offsets give null rather than an
            // exception.
            int topIndex = size() - 1;
            int index = topIndex + topRelativeIndex;
            if (index < 0 || index > topIndex) {
                return null;
            }
            return (ElemStackEntry) get(index);
        }
    }

    /**
     * Entries for ElemStack
     */
    private static class ElemStackEntry {

        public String name;
        public AbstractInfo data;

        public ElemStackEntry(String name) {
            data = null;
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }
}
