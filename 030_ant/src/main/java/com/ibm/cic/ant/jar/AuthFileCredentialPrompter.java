package com.ibm.cic.ant.jar;

import com.ibm.cic.common.core.internal.downloads.CredentialStoreEntry;
import com.ibm.cic.common.core.internal.downloads.CredentialStoreParser;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.ICredentialPrompter;
import com.ibm.cic.common.downloads.ICredentialValidator;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.dev.core.CICDevCore;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class is used in the case where an ant auth file is passed to the install ant tasks.
 * The parsed entries are used to populate HTTP authentications for a given task if needed.
 */
public class AuthFileCredentialPrompter implements ICredentialPrompter {
	private static final Logger log = Logger.getLogger(AuthFileCredentialPrompter.class);
	
	private static final String ASTERISK = "*";
	
	private String authFile;
	private List entries;
	
	/**
	 * @param authFile
	 */
	public AuthFileCredentialPrompter(String authFile) { 
		// The file is parsed eagerly in the constructor. Any parse or IO error surfaces
		// immediately as a BuildException, not on the first credential request.
		this.authFile = authFile; 
		this.entries = parseAuthFile();
	}
	
	public AuthStoreEntry[] getEntries(){
		return (AuthStoreEntry[]) entries.toArray(new AuthStoreEntry[0]);
	}
	
	/**
	 * This method parses the authentication file and returns a list of AuthStoreEntry
	 * 
	 * @return List - A list of AuthStoreEntry
	 */
	private List parseAuthFile() {
		AuthFileParser parser = new AuthFileParser();
		try {
			parser.parse(new Path(authFile));
		}catch(ParserConfigurationException e) {
			throw new BuildException(e);
		} catch (SAXException e) {
			throw new BuildException(e);
		} catch (IOException e) {
			throw new BuildException(e);
		}
		return (List) parser.getRootObject();
	}
	
	/**
	 * This method supplies credentials from the auth file for a credential request.
	 * 
	 * @param validator
	 *            - The passed in validator
	 * @param connectMessage
	 *            - A message to the user
	 * @param requested
	 *            - Domain specific information for the credential request
	 * @param previous
	 *            - The credential info object
	 * @param ret
	 *            - An array of credential info objects to be updated
	 * @return IStatus - The cancelled status or ok
	 */
	public IStatus askUserIdAndPassword(ICredentialValidator validator, String connectMessage, CredentialRequested requested, CredentialInfo previous, CredentialInfo[] ret) {
		try {
			// Credentials are offered only on the first attempt. If a previous answer was already
			// given and rejected, the request is cancelled, so the same entry is never retried in
			// a loop.
			if (previous != CredentialInfo.NONE) {
				return Status.CANCEL_STATUS;
			}
			CredentialStoreEntry storeEntry = CredentialStoreEntry.create(new URL("http://" + requested.getLocation()), requested.getRealm(), requested.getScheme(), requested.isProxy());

			// Entries are checked in file order and the first match wins, so a wildcard entry
			// placed before a specific one takes precedence over it.
			for (int i = 0; i < entries.size(); i++) {
				AuthStoreEntry entry = (AuthStoreEntry) entries.get(i);

				// Use the wildcard entry or the entry matching the requested domain
				if (isWildCardEntry(entry) || storeEntry.equals(entry)) {
					ret[0] = createCredentialInfo(entry);
					log.info("Credentials for the requested domain found in auth file: " + authFile);
					return Status.OK_STATUS;
				}
			}
			log.error("No credentials for the requested domain found in auth file: " + authFile);
			log.error(connectMessage);
			return Status.CANCEL_STATUS;
		} catch (MalformedURLException e) {
			return new MultiStatus(-1, "Invalid credentials domain specified", e);
		}
	}

	/**
	 * This method checks if the passed in credential store entry has all wildcard values.
	 * 
	 * @param entry
	 *            - The passed in entry
	 * @return boolean - Whether or not it is a wildcard entry
	 */
	private boolean isWildCardEntry(AuthStoreEntry entry) {
		// An entry is a wildcard only when host and realm are both * and no port is given (-1). A
		// partial wildcard is compared as an ordinary entry.
		if (entry.getHost().equals(ASTERISK) && entry.getPort() == -1 && entry.getRealm().equals(ASTERISK)){
			return true;
		}
		return false;
	}

	/**
	 * This method creates a credential info from a given credential store entry
	 * 
	 * @param entry
	 *            - The passed in credential store entry
	 * @return CredentialInfo - The credential info object
	 */
	private CredentialInfo createCredentialInfo(AuthStoreEntry entry) {
		CredentialInfo info = new CredentialInfo();
		info.setUid(entry.getUsername());
		info.setPwd(entry.getPassword());
		// Persist is always turned off here, whatever the file says; AuthStoreTask only warns when
		// the file asks for it.
		info.setPersist(false);
		return info;
	}

	/**
	 * The parser extends the credential store format with username, password and persist child
	 * elements. Their states start at 50, 51 and 52, apart from the base parser's states.
	 */
	private class AuthFileParser extends CredentialStoreParser {
		private static final int USERNAME_ENTRY_STATE = 50;
		private static final int PASSWORD_ENTRY_STATE = USERNAME_ENTRY_STATE + 1;
		private static final int PERSIST_ENTRY_STATE = PASSWORD_ENTRY_STATE + 1;
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String PERSIST = "persist";

		public AuthFileParser() {
			super(CICDevCore.getDefault().getBundle().getBundleContext(), "com.ibm.cic.dev.core");
			log = Logger.getLogger(AuthFileParser.class, CICDevCore.getDefault());
		}

		protected String getErrorMessage() {
			return "Error parsing authorization file.";
		}

		/**
		 * This method processes the characters depenedent on the state of the parser.
		 * 
		 * @param trimmedChars
		 *            - The trimmed characters
		 * @return String = The processed characters
		 */
		protected String processCharacters(String trimmedChars) {
			// Text inside the three added elements is stored as the current value; any other text
			// is handled by the base parser.
			switch (stateStack.peekState()) {
			case USERNAME_ENTRY_STATE:
			case PASSWORD_ENTRY_STATE:
			case PERSIST_ENTRY_STATE:
				setValue(trimmedChars);
				break;
			default:
				super.processCharacters(trimmedChars);
				break;
			}
			return trimmedChars;
		}

		/**
		 * This method handles the end element states.
		 * 
		 * @param state
		 * @param obj
		 */
		protected void handleEndElementStates(int state, Object obj) {
			// The entry that owns the closing element is the object now on top of the stack,
			// because the child state has already been popped.
			Object parentObject = stateStack.peekObject();

			switch (state) {
			case USERNAME_ENTRY_STATE:
				AuthStoreEntry entry = (AuthStoreEntry) parentObject;
				entry.setUsername(((StringBuffer) obj).toString());
				break;
			case PASSWORD_ENTRY_STATE:
				entry = (AuthStoreEntry) parentObject;
				entry.setPassword(((StringBuffer) obj).toString());
				break;
			case PERSIST_ENTRY_STATE:
				entry = (AuthStoreEntry) parentObject;
				// Boolean.valueOf treats anything other than true, ignoring case, as false.
				entry.setPersist(Boolean.valueOf(((StringBuffer) obj).toString()).booleanValue());
				break;
			default:
				super.handleEndElementStates(state, obj);
				break;
			}
		}

		/**
		 * This method decides which state to put the parser in based on the name string.
		 * 
		 * @param name
		 *            - The name string
		 * @param attributes
		 *            - The element attributes
		 */
		protected void handleEntryState(String name, Attributes attributes) {
			// Each added element opens a new state with an empty buffer, which collects its text
			// until the element ends.
			if (name.equals(USERNAME)) {
				stateStack.push(USERNAME_ENTRY_STATE, new StringBuffer());
			} else if (name.equals(PASSWORD)) {
				stateStack.push(PASSWORD_ENTRY_STATE, new StringBuffer());
			} else if (name.equals(PERSIST)) {
				stateStack.push(PERSIST_ENTRY_STATE, new StringBuffer());
			} else {
				super.handleEntryState(name, attributes);
			}
		}

		/**
		 * This method is used to return a list of AuthStoreEntry
		 * 
		 * @return Object - A list of AuthStoreEntry
		 */
		public Object getRootObject() {
			return super.getRootObject();
		}

		/**
		 * Overriding this makes the base parser build AuthStoreEntry objects, which getEntries
		 * later casts to.
		 */
		protected CredentialStoreEntry createCredentialStoreEntry() {
			return new AuthStoreEntry();
		}
	}

	/**
	 * The type Authentication store entry.
	 */
	public class AuthStoreEntry extends CredentialStoreEntry {
		private String username;
		private String password;
		private boolean persist;

		/**
		 * The constructor for this class.
		 */
		public AuthStoreEntry() {
			setProtocol("http");
		}

		/**
		 * This method returns the value of password
		 * 
		 * @return String - The password
		 */
		public String getPassword() {
			return password;
		}

		/**
		 * This method sets the password
		 * 
		 * @param password
		 *            - The passed in password
		 */
		public void setPassword(String password) {
			this.password = password;
		}

		/**
		 * This method returns the userName
		 * 
		 * @return String - The username
		 */
		public String getUsername() {
			return username;
		}

		/**
		 * This method sets the userName
		 * 
		 * @param username
		 *            - The passed in username
		 */
		public void setUsername(String username) {
			this.username = username;
		}

		/**
		 * This method returns the persist value
		 * 
		 * @return boolean - Whether or not we are supposed to persist the credentials
		 */
		public boolean isPersist() {
			return persist;
		}

		/**
		 * This method sets the persist value
		 * 
		 * @param persist - The passed in persist value
		 */
		public void setPersist(boolean persist) {
			this.persist = persist;
		}
	}	
}
