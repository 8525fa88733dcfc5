/*
 * Builds a ProfileRegistry from a profile registry XML stream, acting as a SAX handler driven by a
 * stack of parse states. parse clears the status and feeds the stream to the inherited parser.
 * startDocument seeds the stack with the initial state, and each startElement dispatches on the
 * state at the top of the stack. The handlers push an entry for each element they accept, and
 * endElement pops one entry per closing tag. Each entry pairs a state with the model object being
 * filled, so child elements attach properties, install contexts and adaptors to whatever object is
 * on top.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.InstallationContextScope;
import com.ibm.cic.common.core.utils.MetaInfo;
import com.ibm.cic.common.core.utils.XMLParser;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProfileParser extends XMLParser implements IXMLConstants {

	/**
	 * Created afresh each time a profileRegistry root element opens; profiles are added to it only
	 * as their elements close.
	 */
	private ProfileRegistry registry = null;
	/**
	 * Set only by a profileRegistry processing instruction, and compared with the supported
	 * version when the root element opens.
	 */
	private Version registryVersion;

	// report processing state
	final private static int IGNORED_ELEMENT_STATE = 0;
	final private static int NO_CONTENT_STATE = 1;
	final private static int INITIAL_STATE = 2;
	final private static int PROFILE_REGISTRY_STATE = 3;
	final private static int PROFILE_STATE = 4;
	final private static int INSTALL_CONTEXT_STATE = 5;
	final private static int ADAPTOR_STATE = 6;

	/**
	 * Display names for the states above, kept in the same order as their values 0 to 6.
	 */
	final private static String[] STATE_NAMES = { "IGNORED", "NO CONTENT", "INITIAL", "profileRegistry", "profile", "installContext", "adaptor" };

	/**
	 * @param context
	 */
	public ProfileParser(BundleContext context) {
		super(context, AgentActivator.getPluginId());
		stateStack = new StateStack(STATE_NAMES);
	}

	public ProfileRegistry getProfileRegistry() {
		return registry;
	}

	protected com.ibm.cic.common.logging.Logger getLogger() {
		return Logger.getLogger(ProfileParser.class);
	}

	protected Object getRootObject() {
		return getProfileRegistry();
	}

	protected String processCharacters(String trimmedChars) {
		return null;
	}

	protected String getErrorMessage() {
		return Messages.Profile_Error_Parsing_Profile_Registry;
	}

	/**
	 * Synchronized because the state stack, status and registry are fields of this instance that
	 * every parse call shares; the registry returned is the one created at this stream's root
	 * element.
	 */
	public synchronized ProfileRegistry parse(InputStream in) throws SAXException, IOException, ParserConfigurationException {
		// Clears any status left by an earlier parse before the handler callbacks run.
		status = null;
		getParser().parse(in, this);
		return registry;
	}

	// ===========================================================
	// DefaultHandler implementation
	// ===========================================================

	public void processingInstruction(String target, String data) {
		// Only the profileRegistry target is read; any other processing instruction is ignored.
		if ("profileRegistry".equals(target)) {
			this.registryVersion = MetaInfo.extractVersion(data);
		}
	}

	public void startDocument() {
		stateStack.clear();
		stateStack.push(INITIAL_STATE, null);
	}

	public void endDocument() {
	}

	public void startElement(String uri, String name, String qName, Attributes attributes) {
		trace(name, attributes);

		// Routing uses the state of the enclosing element, not the name of the new one, so the
		// same tag can mean different things at different depths.
		switch (stateStack.peekState()) {

		case INITIAL_STATE:
			handleInitialState(name, attributes);
			break;

		case PROFILE_REGISTRY_STATE:
			handleProfileRegistryState(name, attributes);
			break;

		case PROFILE_STATE:
			handleProfileState(name, attributes);
			break;

		case INSTALL_CONTEXT_STATE:
			handleInstallContextState(name, attributes);
			break;

		case ADAPTOR_STATE:
		case NO_CONTENT_STATE:
			unexpectedElementError(name, attributes);
			break;

		case IGNORED_ELEMENT_STATE:
			// Inside an ignored subtree every descendant pushes another ignored entry, so the pops
			// in endElement stay matched until the ignored element itself closes.
			stateStack.push(IGNORED_ELEMENT_STATE, "error: " + name); //$NON-NLS-1$
			break;

		default:
			throw new BadStateError();
		}

	}

	public void endElement(String uri, String name, String qName) {
		trace(name, null);

		// The closing element's entry is read and popped first, so the parent read afterwards is
		// the entry that enclosed it.
		int state = stateStack.peekState();
		Object object = stateStack.peekObject();
		stateStack.pop();
		Object parent = stateStack.peekObject();
		int parentState = stateStack.peekState();

		switch (state) {
		case PROFILE_STATE:
			// A profile joins the registry only when it closes, after its properties and install
			// context have been attached; in any other position an error is recorded instead.
			if ((object instanceof Profile) && (parent instanceof ProfileRegistry) && (parentState == PROFILE_REGISTRY_STATE)) {
				ProfileRegistry registry = (ProfileRegistry) parent;
				Profile profile = (Profile) object;
				registry.addProfile(profile);
			} else
				error("");
			break;
		default:
			break;
		}
	}

	// ===========================================================
	// parsing utilities
	// ===========================================================

	private void handleInitialState(String element, Attributes attributes) {
		if (element.equals("profileRegistry")) {
			// Each root element replaces any registry kept from an earlier parse.
			registry = new SimpleProfileRegistry();
			stateStack.push(PROFILE_REGISTRY_STATE, registry);
		} else {
			unexpectedElementError(element, attributes);
		}
		// Runs after the root element whatever its name, so the version must come from a
		// processing instruction seen before it; if none was seen, registryVersion is null, fails
		// the match, and an error is recorded.
		checkVersionCompatibility();
	}

	private void checkVersionCompatibility() {
		if (!MetaInfo.PROFILE_REGISTRY_VERSION.equals(registryVersion)) {
			addError(NLS.bind(Messages.Profile_Registry_Has_Incompatible_Version, registryVersion, MetaInfo.PROFILE_REGISTRY_VERSION));
		}
	}

	private void handleProfileRegistryState(String element, Attributes attributes) {
		if (element.equals("profile")) {
			parseProfileAttributes(attributes);
		} else if (element.equals("property")) {
			parsePropertyAttributes(attributes);
		} else {
			unexpectedElementError(element, attributes);
		}
	}

	private void handleProfileState(String element, Attributes attributes) {
		if (element.equals("configRef")) {
			parseConfigRefAttributes(attributes);
		} else if (element.equals("property")) {
			parsePropertyAttributes(attributes);
		} else if (element.equals("installContext")) {
			parseInstallContextAttributes(attributes);
		} else {
			unexpectedElementError(element, attributes);
		}
	}

	/**
	 * A nested installContext returns to this same state, so install contexts can nest to any
	 * depth.
	 */
	private void handleInstallContextState(String element, Attributes attributes) {
		if (element.equals("adaptor")) {
			parseAdaptorAttributes(attributes);
		} else if (element.equals("property")) {
			parsePropertyAttributes(attributes);
		} else if (element.equals("installContext")) {
			parseInstallContextAttributes(attributes);
		} else {
			unexpectedElementError(element, attributes);
		}
	}

	/**
	 * Reads a profile element (required attributes: id, profileKind).
	 */
	private void parseProfileAttributes(Attributes attributes) {

		Profile profile = null;
		String profileId = null;
		String profileKind = null;

		// Attribute values are trimmed before use, and names other than id and profileKind are
		// reported as unexpected.
		for (int i = 0; i < attributes.getLength(); ++i) {
			String key = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();
			if (key.equals("id"))
				profileId = value;
			else if (key.equals("profileKind"))
				profileKind = value;
			else
				unexpectedAttribute("profile", key, value);
		}

		// required attributes
		checkRequiredAttribute("profile", "id", profileId);
		checkRequiredAttribute("profile", "profileKind", profileKind);

		// Only handleProfileRegistryState calls this method, so the top state is the registry
		// here; the profile is pushed so that its children and endElement can find it.
		if (PROFILE_REGISTRY_STATE == stateStack.peekState()) {
			profile = new Profile(profileId, profileKind, null);
			stateStack.push(PROFILE_STATE, profile);
		} else
			throw new BadStateError("profile");
	}

	/**
	 * Pushing an ignored entry makes the whole configRef subtree skipped, including any nested
	 * elements.
	 */
	private void parseConfigRefAttributes(Attributes attributes) {
		// config references are ignored
		stateStack.push(IGNORED_ELEMENT_STATE, null);
	}

	/**
	 * Reads an installContext element (required attribute: id) and attaches it
	 * either as the root context of the parent profile or as a subcontext.
	 */
	private void parseInstallContextAttributes(Attributes attributes) {
		InstallContext context = null;
		String contextId = null;
		String contextName = null;
		String contextDesc = null;
		// Defaults used when an attribute is absent: shareable, not qualifiable, and no scope.
		boolean contextShareable = true;
		boolean contextQualifiable = false;
		InstallationContextScope contextScope = InstallationContextScope.NONE_SCOPE;

		// Boolean.valueOf gives true only for the text true in any letter case, so shareable="yes"
		// turns sharing off.
		for (int i = 0; i < attributes.getLength(); ++i) {
			String key = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();
			if (key.equals("id"))
				contextId = value;
			else if (key.equals("name"))
				contextName = value;
			else if (key.equals("description"))
				contextDesc = value;
			else if (key.equals("shareable"))
				contextShareable = Boolean.valueOf(value).booleanValue();
			else if (key.equals("qualifiable"))
				contextQualifiable = Boolean.valueOf(value).booleanValue();
			else if (key.equals("scope")) {
				contextScope = InstallationContextScope.nameToInstallContextScope(value);
			} else
				unexpectedAttribute("installContext", key, value);
		}

		// required attributes
		checkRequiredAttribute("installContext", "id", contextId);

		// check for parent context
		Object parent = stateStack.peekObject();
		// A context directly under a profile becomes its root; a second one under the same profile
		// throws, because a profile holds a single root context.
		if ((PROFILE_STATE == stateStack.peekState()) && (parent instanceof Profile)) {
			Profile profile = (Profile) parent;
			context = new InstallContext(profile, contextId, contextName, contextDesc, new String[] {});
			if (profile.getRootContext() != null) {
				throw new BadStateError("installContext");
			} else {
				profile.setRootContext(context);
			}
		}

		else if ((INSTALL_CONTEXT_STATE == stateStack.peekState()) && (parent instanceof InstallContext)) {
			// A nested context is linked to the enclosing context as a subcontext.
			InstallContext parentContext = (InstallContext) parent;
			context = new InstallContext(parentContext, contextId, contextName, contextDesc);
			parentContext.addSubcontext(context);
		}

		// Flags and scope are applied after linking, for root contexts and subcontexts alike.
		context.setIsShareable(contextShareable);
		context.setIsQualifiable(contextQualifiable);
		context.setScope(contextScope);
		// Pushed so that the adaptors, properties and subcontexts that follow attach to this
		// context.
		stateStack.push(INSTALL_CONTEXT_STATE, context);
	}

	/**
	 * Reads an adaptor element (required attribute: type) and registers the
	 * adaptor type with the enclosing install context.
	 */
	private void parseAdaptorAttributes(Attributes attributes) {
		String adaptorType = null;

		for (int i = 0; i < attributes.getLength(); ++i) {
			String key = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();
			if (key.equals("type"))
				adaptorType = value;
			else
				unexpectedAttribute("adaptor", key, value);
		}
		checkRequiredAttribute("adaptor", "type", adaptorType);

		// check for parent context
		Object parent = stateStack.peekObject();
		// The type is recorded only when the enclosing entry is an install context. A no-content
		// entry is then pushed, so any child of an adaptor is reported as unexpected.
		if ((INSTALL_CONTEXT_STATE == stateStack.peekState()) && (stateStack.peekObject() instanceof InstallContext)) {
			InstallContext parentContext = (InstallContext) parent;
			parentContext.addAdaptorType(adaptorType);
		}

		// adaptor elements have no content
		stateStack.push(NO_CONTENT_STATE, null);
	}

	/**
	 * Reads a property element and stores it on the enclosing registry,
	 * profile or install context.
	 * 
	 * @param attributes
	 */
	private void parsePropertyAttributes(Attributes attributes) {
		// parseProperty is inherited; in every branch below, a pair that is not valid is dropped
		// without being stored.
		PropertyPair pair = parseProperty(attributes);

		Object parent = stateStack.peekObject();
		if ((PROFILE_REGISTRY_STATE == stateStack.peekState()) && (parent instanceof ProfileRegistry)) {
			if (pair.isValid()) {
				ProfileRegistry registry = (ProfileRegistry) parent;
				registry.setProperty(pair.getName(), pair.getValue());
			}
		} else if ((PROFILE_STATE == stateStack.peekState()) && (parent instanceof Profile)) {
			if (pair.isValid()) {
				Profile profile = (Profile) parent;
				// On a profile, cacheLocation is discarded, installLocation sets the install
				// location, and any other name is stored as profile data.
				if (!pair.getName().equals("cacheLocation"))
					if (pair.getName().equals("installLocation"))
						profile.setInstallLocation(pair.getValue());
					else
						profile.setData(pair.getName(), pair.getValue());
			}
		} else if ((INSTALL_CONTEXT_STATE == stateStack.peekState()) && (parent instanceof InstallContext)) {
			if (pair.isValid()) {
				InstallContext context = (InstallContext) parent;
				context.setLocalProperty(pair.getName(), pair.getValue());
			}
		} else {
			// A property in any other enclosing state is a structural error.
			throw new BadStateError("property");
		}

		// property elements have no content
		stateStack.push(NO_CONTENT_STATE, null);
	}
}
