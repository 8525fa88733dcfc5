package com.ibm.cic.common.core.internal.downloads;

import com.ibm.cic.common.core.internal.downloads.CredentialStoreEntry.ProxyType;
import com.ibm.cic.common.core.utils.XMLParser;
import com.ibm.cic.common.logging.Logger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.BundleContext;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a credential store file into a list of entries (the root object):
 * 
 * <pre>
 * &lt;credentialStore&gt;
 *   &lt;entry&gt;
 *     &lt;protocol&gt;http&lt;/protocol&gt; &lt;host&gt;localhost&lt;/host&gt; &lt;port&gt;8080&lt;/port&gt;
 *     &lt;realm&gt;repo&lt;/realm&gt; &lt;scheme&gt;basic&lt;/scheme&gt; &lt;proxy&gt;NO_PROXY&lt;/proxy&gt;
 *   &lt;/entry&gt;
 * &lt;/credentialStore&gt;
 * </pre>
 * 
 * Each child of an entry is read as text. Subclasses read more children of an entry through
 * handleEntryState, processCharacters and handleEndElementStates, with states from 50 up.
 */
public class CredentialStoreParser extends XMLParser {

	public static final String CREDENTIAL_STORE = "credentialStore"; //$NON-NLS-1$
	public static final String ENTRY = "entry"; //$NON-NLS-1$
	public static final String PROTOCOL = "protocol"; //$NON-NLS-1$
	public static final String HOST = "host"; //$NON-NLS-1$
	public static final String PORT = "port"; //$NON-NLS-1$
	public static final String REALM = "realm"; //$NON-NLS-1$
	public static final String SCHEME = "scheme"; //$NON-NLS-1$
	public static final String PROXY = "proxy"; //$NON-NLS-1$

	protected static final int IGNORED_STATE = 0;
	protected static final int INITIAL_STATE = 1;
	protected static final int STORE_STATE = 2;
	protected static final int ENTRY_STATE = 3;
	protected static final int PROTOCOL_STATE = 4;
	protected static final int HOST_STATE = 5;
	protected static final int PORT_STATE = 6;
	protected static final int REALM_STATE = 7;
	protected static final int SCHEME_STATE = 8;
	protected static final int PROXY_STATE = 9;

	private static final String[] STATE_NAMES = { "ignored", "initial", CREDENTIAL_STORE, ENTRY, PROTOCOL, HOST, PORT, REALM, SCHEME, PROXY }; //$NON-NLS-1$ //$NON-NLS-2$

	protected Logger log = Logger.getLogger(CredentialStoreParser.class);

	private List entries;

	public CredentialStoreParser(BundleContext context, String bundleId) {
		super(context, bundleId);
	}

	protected Logger getLogger() {
		return log;
	}

	/**
	 * Reads the file; a file that is no credential store throws with the error message and the
	 * problems found.
	 */
	public void parse(IPath file) throws ParserConfigurationException, SAXException, IOException {
		entries = new ArrayList();
		status = null;
		stateStack = new StateStack(this, STATE_NAMES);
		stateStack.push(INITIAL_STATE, entries);
		InputStream in = new BufferedInputStream(new FileInputStream(file.toFile()));
		try {
			getParser().parse(in, this);
		} finally {
			in.close();
		}
		if (!isValidXML()) {
			StringBuffer sb = new StringBuffer(getErrorMessage());
			IStatus[] problems = getStatus().getChildren();
			for (int i = 0; i < problems.length; i++)
				sb.append(' ').append(problems[i].getMessage());
			throw new SAXException(sb.toString());
		}
	}

	/**
	 * @return the list of the entries read
	 */
	public Object getRootObject() {
		return entries;
	}

	protected String getErrorMessage() {
		return "Error parsing credential store."; //$NON-NLS-1$
	}

	protected CredentialStoreEntry createCredentialStoreEntry() {
		return new CredentialStoreEntry();
	}

	/**
	 * Appends the text to the buffer of the element now open.
	 */
	protected void setValue(String value) {
		((StringBuffer) stateStack.peekObject()).append(value);
	}

	/**
	 * Keeps the text of the entry's children; other text is ignored.
	 */
	protected String processCharacters(String trimmedChars) {
		switch (stateStack.peekState()) {
			case PROTOCOL_STATE :
			case HOST_STATE :
			case PORT_STATE :
			case REALM_STATE :
			case SCHEME_STATE :
			case PROXY_STATE :
				setValue(trimmedChars);
				return null;
			default :
				return trimmedChars;
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		finishCharacters();
		String name = localName != null && localName.length() > 0 ? localName : qName;
		trace(name, attributes);
		switch (stateStack.peekState()) {
			case INITIAL_STATE :
				if (CREDENTIAL_STORE.equals(name))
					stateStack.push(STORE_STATE, entries);
				else
					unexpectedElementError(name, attributes);
				break;
			case STORE_STATE :
				if (ENTRY.equals(name))
					stateStack.push(ENTRY_STATE, createCredentialStoreEntry());
				else
					unexpectedElement(name, attributes);
				break;
			case ENTRY_STATE :
				handleEntryState(name, attributes);
				break;
			default :
				unexpectedElement(name, attributes);
		}
	}

	/**
	 * A child element of an entry.
	 */
	protected void handleEntryState(String name, Attributes attributes) {
		int state;
		if (PROTOCOL.equals(name))
			state = PROTOCOL_STATE;
		else if (HOST.equals(name))
			state = HOST_STATE;
		else if (PORT.equals(name))
			state = PORT_STATE;
		else if (REALM.equals(name))
			state = REALM_STATE;
		else if (SCHEME.equals(name))
			state = SCHEME_STATE;
		else if (PROXY.equals(name))
			state = PROXY_STATE;
		else {
			unexpectedElement(name, attributes);
			return;
		}
		stateStack.push(state, new StringBuffer());
	}

	public void endElement(String uri, String localName, String qName) {
		finishCharacters();
		int state = stateStack.peekState();
		Object obj = stateStack.peekObject();
		stateStack.pop();
		handleEndElementStates(state, obj);
	}

	/**
	 * The element of the state has ended; obj is its object, and the object of its parent is on
	 * top of the stack.
	 */
	protected void handleEndElementStates(int state, Object obj) {
		Object parent = stateStack.size() > 0 ? stateStack.peekObject() : null;
		switch (state) {
			case ENTRY_STATE :
				((List) parent).add(obj);
				break;
			case PROTOCOL_STATE :
				((CredentialStoreEntry) parent).setProtocol(obj.toString());
				break;
			case HOST_STATE :
				((CredentialStoreEntry) parent).setHost(obj.toString());
				break;
			case PORT_STATE :
				try {
					((CredentialStoreEntry) parent).setPort(Integer.parseInt(obj.toString()));
				} catch (NumberFormatException e) {
					invalidAttributeValue(ENTRY, PORT, obj.toString());
				}
				break;
			case REALM_STATE :
				((CredentialStoreEntry) parent).setRealm(obj.toString());
				break;
			case SCHEME_STATE :
				((CredentialStoreEntry) parent).setScheme(obj.toString());
				break;
			case PROXY_STATE :
				handleProxy((CredentialStoreEntry) parent, obj.toString());
				break;
			default :
				break;
		}
	}

	/**
	 * Sets the entry's proxy type from its name; an unknown name is an error.
	 */
	protected void handleProxy(CredentialStoreEntry entry, String value) {
		ProxyType type = ProxyType.valueOf(value);
		if (type == null)
			invalidAttributeValue(ENTRY, PROXY, value);
		else
			entry.setProxyType(type);
	}
}
