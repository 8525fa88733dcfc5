package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.InstallationContextScope;
import com.ibm.cic.common.core.utils.MetaInfo;
import com.ibm.cic.common.core.utils.XMLParser;
import com.ibm.cic.common.core.utils.XMLParser.BadStateError;
import com.ibm.cic.common.core.utils.XMLParser.PropertyPair;
import com.ibm.cic.common.core.utils.XMLParser.StateStack;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A SAX parser for the installation profile registry.
 */

public class ProfileParser extends XMLParser implements IXMLConstants {
	private ProfileRegistry registry = null;
	private Version registryVersion;

	private static final int IGNORED_ELEMENT_STATE = 0;
	private static final int NO_CONTENT_STATE = 1;
	private static final int INITIAL_STATE = 2;
	private static final int PROFILE_REGISTRY_STATE = 3;
	private static final int PROFILE_STATE = 4;
	private static final int INSTALL_CONTEXT_STATE = 5;
	private static final int ADAPTOR_STATE = 6;

	private static final String[] STATE_NAMES = { "IGNORED", "NO CONTENT", //$NON-NLS-1$ //$NON-NLS-2$
			"INITIAL", "profileRegistry", "profile", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"installContext", "adaptor" }; //$NON-NLS-1$ //$NON-NLS-2$ 

	/**
	 * Creates a new parser instance.
	 */
	public ProfileParser(BundleContext context) {
		super(context, AgentActivator.getPluginId());
		stateStack = new StateStack(this, STATE_NAMES);
	}

	public ProfileRegistry getProfileRegistry() {
		return registry;
	}

	protected Logger getLogger() {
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

	public synchronized ProfileRegistry parse(InputStream in)
			throws SAXException, IOException, ParserConfigurationException {
		// Clears the status left by a previous parse so errors from one document do not carry
		// over; synchronized because the parser keeps per-parse state in fields and the shared
		// state stack.
		status = null;
		getParser().parse(in, this);
		return registry;
	}

	@Override
	public void processingInstruction(String target, String data) {
		if ("profileRegistry".equals(target)) //$NON-NLS-1$
		{
			// Recorded for the compatibility check made when the root element opens; a processing
			// instruction after the root element is too late to count.
			registryVersion = MetaInfo.extractVersion(data);
		}
	}

	// implementation of DefaultHandler
	// ================================

	public void startDocument() {
		stateStack.clear();
		// INITIAL is the bottom entry with no object, so the first element is always routed to
		// handleInitialState.
		stateStack.push(INITIAL_STATE, null);
	}

	public void endDocument() {
		// Nothing to do
	}

	public void startElement(String uri, String name, String qName,
			Attributes attributes) {
		trace(name, attributes);
		switch (stateStack.peekState()) {
		case IGNORED_ELEMENT_STATE:
			// Once inside an ignored element, all descendants are pushed as ignored too, so each
			// end tag pops a matching entry and the stack stays balanced.
			stateStack.push(IGNORED_ELEMENT_STATE,
					"error: " + name); //$NON-NLS-1$
			break;
		case NO_CONTENT_STATE:
		// Adaptor and property elements push NO_CONTENT, so any element nested inside them is
		// reported as unexpected.
		case ADAPTOR_STATE:
			unexpectedElementError(name, attributes);
			break;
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
		default:
			throw new BadStateError(this);
		}
	}

	public void endElement(String uri, String name, String qName) {
		// The popped entry is the element being closed; its parent is read only after the pop, so
		// the parent state and object refer to the enclosing element.
		trace(name, null);
		int state = stateStack.peekState();
		Object object = stateStack.peekObject();
		stateStack.pop();
		Object parent = stateStack.peekObject();
		int parentState = stateStack.peekState();

		switch (state) {
		// Profiles are added to the registry only when their element closes, so properties,
		// configRef and install contexts set inside the element are already on the profile by
		// then. Only profile elements need work at close; other objects are attached to their
		// parent when their element opens.
		case PROFILE_STATE:
			if (object instanceof Profile
					&& parent instanceof ProfileRegistry
					&& parentState == PROFILE_REGISTRY_STATE) {
				((ProfileRegistry) parent).addProfile((Profile) object);
			} else
				error(""); //$NON-NLS-1$
			break;
		default:
			// Nothing to do
		}
	}

	/**
	 * Handler for the "initial" state.
	 * 
	 * @param name
	 *            The name of the element
	 * @param attributes
	 *            The attributes of the element
	 */
	private void handleInitialState(String name, Attributes attributes) {
		if (name.equals("profileRegistry")) //$NON-NLS-1$
		{
			// A new registry is made for each root element, so getProfileRegistry returns the
			// registry from the latest parse.
			registry = new SimpleProfileRegistry();
			stateStack.push(PROFILE_REGISTRY_STATE, registry);
		} else
			unexpectedElementError(name, attributes);
		// Runs after the root element is handled, whatever its name, so the version recorded from
		// a "profileRegistry" processing instruction must appear before the root element. With no
		// such instruction registryVersion stays null, which is not equal to the expected version
		// and is reported as an error.
		checkVersionCompatibility();
	}

	private void checkVersionCompatibility() {
		if (!MetaInfo.PROFILE_REGISTRY_VERSION.equals(registryVersion)) {
			addError(NLS.bind(
					Messages.Profile_Registry_Has_Incompatible_Version,
					registryVersion, MetaInfo.PROFILE_REGISTRY_VERSION));
		}
	}

	/**
	 * Handler for the "profileRegistry" state.
	 * 
	 * @param name
	 *            The name of the element
	 * @param attributes
	 *            The attributes of the element
	 */
	private void handleProfileRegistryState(String name, Attributes attributes) {
		if (name.equals("profile")) //$NON-NLS-1$
		{
			parseProfileAttributes(attributes);
		} else if (name.equals("property")) //$NON-NLS-1$
		{
			parsePropertyAttributes(attributes);
		} else
			unexpectedElementError(name, attributes);
	}

	/**
	 * Handler for the "profile" state.
	 * 
	 * @param name
	 *            The name of the element
	 * @param attributes
	 *            The attributes of the element
	 */
	private void handleProfileState(String name, Attributes attributes) {
		if (name.equals("configRef")) //$NON-NLS-1$
		{
			parseConfigRefAttributes(attributes);
		} else if (name.equals("property")) //$NON-NLS-1$
		{
			parsePropertyAttributes(attributes);
		} else if (name.equals("installContext")) //$NON-NLS-1$
		{
			parseInstallContextAttributes(attributes);
		} else
			unexpectedElementError(name, attributes);
	}

	/**
	 * Handler for the "installContext" state.
	 * 
	 * @param name
	 *            The name of the element
	 * @param attributes
	 *            The attributes of the element
	 */
	private void handleInstallContextState(String name, Attributes attributes) {
		if (name.equals("adaptor")) //$NON-NLS-1$
		{
			parseAdaptorAttributes(attributes);
		} else if (name.equals("property")) //$NON-NLS-1$
		{
			parsePropertyAttributes(attributes);
		} else if (name.equals("installContext")) //$NON-NLS-1$
		{
			parseInstallContextAttributes(attributes);
		} else
			unexpectedElementError(name, attributes);
	}

	/**
	 * Parses the attributes of a "profile" element and pushes a new
	 * {@link com.ibm.cic.agent.core.Profile Profile} object onto the
	 * stack as the current object.
	 * 
	 * @param attributes
	 *            The attributes of the element
	 */
	private void parseProfileAttributes(Attributes attributes) {
		Profile profile = null;

		String profileId = null;
		String profileKind = null;
		String property;
		String value;

		for (int i = 0; i < attributes.getLength(); ++i) {
			property = attributes.getLocalName(i);
			value = attributes.getValue(i).trim();

			if (property.equals("id")) //$NON-NLS-1$
			{
				profileId = value;
			} else if (property.equals("profileKind")) //$NON-NLS-1$
			{
				profileKind = value;
			} else
				unexpectedAttribute("profile", property, value); //$NON-NLS-1$
		}
		checkRequiredAttribute("profile", "id", profileId);//$NON-NLS-1$ //$NON-NLS-2$ 
		checkRequiredAttribute("profile", "profileKind", profileKind); //$NON-NLS-1$ //$NON-NLS-2$

		// The caller only reaches here from the profileRegistry state, so the else branch is a
		// guard against mismatched routing.
		if (PROFILE_REGISTRY_STATE == stateStack.peekState()) {
			profile = new Profile(profileId, profileKind, null);
			stateStack.push(PROFILE_STATE, profile);
		} else
			// This should never happen.
			throw new BadStateError(this, "profile"); //$NON-NLS-1$
	}

	/**
	 * Parses the attributes of a "configRef" element. The attributes are not
	 * used; an ignored state is pushed so the end tag has an entry to pop.
	 * 
	 * @param attributes
	 *            The attributes of the element
	 */
	private void parseConfigRefAttributes(Attributes attributes) {
		stateStack.push(IGNORED_ELEMENT_STATE, null);
	}

	/**
	 * Parses the attributes of a "installContext" element and pushes the new
	 * {@link com.ibm.cic.agent.core.InstallContext InstallContext}
	 * object onto the stack as the current object.
	 * 
	 * @param attributes
	 *            The attributes of the element
	 */
	private void parseInstallContextAttributes(Attributes attributes) {
		InstallContext installContext = null;

		String contextId = null;
		String contextName = null;
		String contextDesc = null;
		// Defaults apply when an attribute is absent: shareable true, qualifiable false, scope
		// NONE_SCOPE. Boolean.valueOf gives false for any text other than a case-insensitive
		// "true", so shareable="yes" turns sharing off.
		boolean contextShareable = true;
		boolean contextQualifiable = false;
		InstallationContextScope contextScope = InstallationContextScope.NONE_SCOPE;

		String property;
		String value;

		for (int i = 0; i < attributes.getLength(); ++i) {
			property = attributes.getLocalName(i);
			value = attributes.getValue(i).trim();

			if (property.equals("id")) //$NON-NLS-1$
			{
				contextId = value;
			} else if (property.equals("name")) //$NON-NLS-1$
			{
				contextName = value;
			} else if (property.equals("description")) //$NON-NLS-1$
			{
				contextDesc = value;
			} else if (property.equals("shareable")) //$NON-NLS-1$
			{
				contextShareable = Boolean.valueOf(value).booleanValue();
			} else if (property.equals("qualifiable")) //$NON-NLS-1$
			{
				contextQualifiable = Boolean.valueOf(value).booleanValue();
			} else if (property.equals("scope")) //$NON-NLS-1$
			{
				contextScope = InstallationContextScope
						.nameToInstallContextScope(value);
			} else
				unexpectedAttribute("installContext", property, value); //$NON-NLS-1$
		}
		checkRequiredAttribute("installContext", "id", contextId); //$NON-NLS-1$//$NON-NLS-2$ 

		Object parent = stateStack.peekObject();
		// A nested installContext directly under a profile becomes its root context; one under
		// another installContext becomes a subcontext. Any other parent leaves installContext
		// null, so the setters below would throw a NullPointerException.
		if (PROFILE_STATE == stateStack.peekState()
				&& parent instanceof Profile) {
			Profile parentProfile = (Profile) parent;
			installContext = new InstallContext(parentProfile, contextId,
					contextName, contextDesc, new String[0]);
			// The root context is set on the profile before this check is reached again, so a
			// second installContext directly under the same profile throws here rather than
			// replacing the first.
			if (parentProfile.getRootContext() != null)
				// Only one root context is expected
				throw new BadStateError(this, "installContext");
			parentProfile.setRootContext(installContext);
		} else if (INSTALL_CONTEXT_STATE == stateStack.peekState()
				&& parent instanceof InstallContext) {
			InstallContext parentContext = (InstallContext) parent;
			installContext = new InstallContext(parentContext, contextId,
					contextName, contextDesc);
			parentContext.addSubcontext(installContext);
		}

		installContext.setIsShareable(contextShareable);
		installContext.setIsQualifiable(contextQualifiable);
		installContext.setScope(contextScope);

		stateStack.push(INSTALL_CONTEXT_STATE, installContext);
	}

	/**
	 * Parses the attributes of a "adaptor" element and adds approprite adaptors
	 * to the current
	 * {@link com.ibm.cic.agent.core.InstallContext InstallContext}
	 * object.
	 * 
	 * @param attributes
	 *            The attributes of the element
	 */
	private void parseAdaptorAttributes(Attributes attributes) {
		String property;
		String adaptorType = null;
		String value;

		for (int i = 0; i < attributes.getLength(); ++i) {
			property = attributes.getLocalName(i);
			value = attributes.getValue(i).trim();

			if (property.equals("type")) //$NON-NLS-1$
			{
				adaptorType = value;
			} else
				unexpectedAttribute("adaptor", property, value); //$NON-NLS-1$
		}
		checkRequiredAttribute("adaptor", "type", adaptorType); //$NON-NLS-1$ //$NON-NLS-2$

		Object parent = stateStack.peekObject();
		// The adaptor type is attached to the enclosing install context; the NO_CONTENT push below
		// happens in every case so the end tag has an entry to pop.
		if (INSTALL_CONTEXT_STATE == stateStack.peekState()
				&& stateStack.peekObject() instanceof InstallContext) {
			InstallContext parentContext = (InstallContext) parent;
			parentContext.addAdaptorType(adaptorType);
		}
		stateStack.push(NO_CONTENT_STATE, null);
	}

	/**
	 * Parses the attributes of a "property" element and adds it to the current
	 * object in the stack, then pushes the {@link #NO_CONTENT_STATE state}
	 * so that nested elements are reported as unexpected.
	 * 
	 * @param attributes
	 *            The attributes of the element
	 */
	private void parsePropertyAttributes(Attributes attributes) {
		PropertyPair property = parseProperty(attributes);

		Object parent = stateStack.peekObject();
		if (PROFILE_REGISTRY_STATE == stateStack.peekState()
				&& parent instanceof ProfileRegistry) {
			// Invalid property pairs are skipped silently, but NO_CONTENT is still pushed below to
			// keep the stack balanced with the end tag.
			if (property.isValid()) {
				ProfileRegistry parentRegistry = (ProfileRegistry) parent;
				parentRegistry.setProperty(property.getName(), property
						.getValue());
			}
		} else if (PROFILE_STATE == stateStack.peekState()
				&& parent instanceof Profile) {
			if (property.isValid()) {
				Profile parentProfile = (Profile) parent;
				// A profile-level "cacheLocation" property is dropped, "installLocation" goes to
				// its own setter, and any other name is stored as profile data.
				if (property.getName().equals("cacheLocation")) { //$NON-NLS-1$
					// Ignore it
				} else if (property.getName().equals("installLocation")) { //$NON-NLS-1$
					parentProfile.setInstallLocation(property.getValue());
				} else {
					parentProfile.setData(property.getName(), property
							.getValue());
				}
			}
		} else if (INSTALL_CONTEXT_STATE == stateStack.peekState()
				&& parent instanceof InstallContext) {
			if (property.isValid()) {
				InstallContext parentContext = (InstallContext) parent;
				parentContext.setLocalProperty(property.getName(), property
						.getValue());
			}
		} else
			// This should never happen.
			throw new BadStateError(this, "property"); //$NON-NLS-1$
		// Pushed for every property element, valid or not, so the matching end tag pops this entry
		// and not the parent's.
		stateStack.push(NO_CONTENT_STATE, null);
	}
}
