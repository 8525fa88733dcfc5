/*
 * Rebuilds the agent's install registry from an XML file by handling SAX callbacks. Profiles and
 * registry properties go into the InstallRegistry singleton, install contexts go onto their
 * profile or parent context, and installed offerings, fixes, entities and su units are marked in
 * the profile or context registries. A stack of (state, object) pairs tracks the nesting. Each
 * start tag pushes exactly one entry and each end tag pops one. A leaf element pushes
 * NO_CONTENT_STATE so that its end tag stays balanced and any child of it is reported. A version
 * element gathers its children into a VersionInfo, which is registered only when the version end
 * tag arrives.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.AgentSettings;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.InstallationContextScope;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.internal.BaseUnit;
import com.ibm.cic.common.core.utils.IdentityUtil;
import com.ibm.cic.common.core.utils.MetaInfo;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.core.utils.XMLParser;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InstallRegistryParser extends XMLParser implements InstallRegistryXML {

	private static final Logger log = Logger.getLogger(InstallRegistryParser.class);

	/**
	 * State codes double as indexes into STATE_NAMES, so both lists must keep the same order.
	 */
	private static final int 
		IGNORED_ELEMENT_STATE = 0, 
		NO_CONTENT_STATE = 1, 
		INITIAL_STATE = 2,
		INSTALL_REGISTRY_STATE = 3,
		PROFILE_STATE = 4,
		INSTALL_CONTEXT_STATE = 5,
		OFFERING_STATE = 6,
		FIX_STATE = 7,
		ENTITY_STATE = 8,
		VERSION_STATE = 9,
		SU_STATE = 10;
	
	/**
	 * Display names that StateStack uses for tracing and toString, indexed by state code.
	 */
	private static final String[] STATE_NAMES = {
		"IGNORED", "NO CONTENT", "INITIAL", "installRegistry", "profile", "installContext", "offering", "fix", "entity", "version", "su"
	};

	/**
	 * Delimiters for a predefined value that holds a set, written as in "{a,b}".
	 */
	private static final char
		SET_BEGIN = '{',
		SET_SEPARATOR = ',',
		SET_END = '}';

	/**
	 * Holds one open version element: its unit id and version, the optional repoInfo, the selector
	 * or feature ids in document order without duplicates, and predefined key/value pairs whose
	 * values are a String or a Set.
	 */
	private static class VersionInfo extends BaseUnit implements IContent {
		
		public final String repoInfo;
		public final Set ids = new LinkedHashSet(); 
		public final Map predefineds = new LinkedHashMap();

		public VersionInfo(String id, String version, String repoInfo) {
			super(new SimpleIdentity(id), new Version(version));
			this.repoInfo = repoInfo;
		}
		
		public String toString() {
			return new StringBuffer(String.valueOf(getIdentity().getId())).append(' ').append(getVersion()).append(": ").append(ids).toString();
		}

		public boolean hasChildren() {
			return false;
		}

		public List getChildren() {
			return Collections.EMPTY_LIST;
		}

	}
	
	
	/**
	 * A Set is wrapped as "{" + Util.toString(set, ',') + "}". Any other value is cast to String,
	 * so an object that is neither a Set nor a String throws ClassCastException.
	 */
	public static String serializePredefineds(Object obj) {
		if (obj instanceof Set)
			return new StringBuffer(String.valueOf(SET_BEGIN)).append(Util.toString((Set) obj, SET_SEPARATOR)).append(SET_END).toString();
		return (String) obj;
	}

	/**
	 * Reverses serializePredefineds. Only a value of length 2 or more that starts with '{' and
	 * ends with '}' becomes an ordered set, so "{}" yields the set of the empty inner string and
	 * "{" stays a plain String. Any attribute text of that shape is read back as a set.
	 */
	public static Object deserializePredefineds(String str) {
		if (str.length() >= 2 && str.charAt(0) == SET_BEGIN && str.charAt(str.length()-1) == SET_END) {
			return Util.toOrderedSet(str.substring(1, str.length()-1), SET_SEPARATOR);
			
		}
		return str; 
	}
	
	/**
	 * Builds the state stack that every callback shares.
	 */
	public InstallRegistryParser(BundleContext bundleContext) {
		super(bundleContext, AgentActivator.getPluginId());
		stateStack = new StateStack(STATE_NAMES);
	}
	
	public String toString() {
		return stateStack.toString();
	}
	
	protected Logger getLogger() {
		return log;
	}

	/**
	 * Returns null because parsing works by side effects on the registry singleton, the profiles
	 * and the contexts.
	 */
	protected Object getRootObject() {
		return null;
	}

	/**
	 * The format has no text content, so any non-empty character data is reported and nothing is
	 * kept.
	 */
	protected String processCharacters(String chars) {
		if (chars.length() > 0) {
			unexpectedCharacterData(chars);
		}
		return null;
	}

	protected String getErrorMessage() {
		return Messages.InstallRegistryParser_Error_Parsing_Install_Registry;
	}
	
	/**
	 * Synchronized because the state stack and status are per-instance and shared by every
	 * callback of one parse. SAX and parser-configuration exceptions are rethrown as IOException
	 * carrying only the message, and the stream is closed in every case.
	 */
	public synchronized void parse(File file) throws IOException {
		status = null;
		InputStream in = new FileInputStream(file);
		try {
			getParser().parse(in, this);
		} catch (SAXException e) {
			throw new IOException(e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage());
		} finally {
			in.close();
		}
	}
	
	/**
	 * The registry is written with the version of the agent that wrote it; one written by a newer
	 * agent than the running one is rejected before its elements are read; other processing
	 * instructions are ignored.
	 */
	public void processingInstruction(String target, String data) throws SAXException {
		if (PI.INSTALL_REGISTRY.equals(target)) {
			Version registryVersion = MetaInfo.extractVersion(data);
			// Only a strictly newer registry version is rejected. An equal or older one is read
			// normally.
			if (registryVersion.compareTo(AgentSettings.getRunningAgentVersion()) > 0) {
				throw new SAXException(NLS.bind(Messages.InstallRegistryParser_Install_Registry_Has_Incompatible_Version, registryVersion, AgentSettings.getRunningAgentVersion()));
			}
		}
	}
	
	public void startDocument()  {
		// Clearing first lets one parser instance be reused after an earlier parse left entries on
		// the stack.
		stateStack.clear();
		stateStack.push(INITIAL_STATE, null);
	}

	public void endDocument()  {
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {
	 	trace(localName, attributes);
	 	// Dispatches on the state of the innermost open element, which decides which children are
	 	// allowed.
	 	switch (stateStack.peekState()) {
	 		case IGNORED_ELEMENT_STATE:
	 			// Pushing again gives each nested element inside an ignored one its own entry for
	 			// its end tag to pop.
	 			stateStack.push(IGNORED_ELEMENT_STATE, new StringBuffer("error: ").append(localName).toString());
	 			break;
		 	case NO_CONTENT_STATE:
		 		unexpectedElementError(localName, attributes);
		 		break;
		 	case INITIAL_STATE:
		 		handleInitialState(localName, attributes);
		 		break;
	 		case INSTALL_REGISTRY_STATE:
	 			handleInstallRegistryState(localName, attributes);
	 			break;
	 		case PROFILE_STATE:
	 			handleProfileState(localName, attributes);
	 			break;
	 		case INSTALL_CONTEXT_STATE:
	 			handleInstallContextState(localName, attributes);
	 			break;
		 	case OFFERING_STATE:
		 	case FIX_STATE:
		 	case ENTITY_STATE:
		 		handleUnitState(localName, attributes);
		 		break;
		 	case VERSION_STATE:
		 		handleVersionState(localName, attributes);
		 		break;
		 	case SU_STATE:
		 		// an installed unit of the su: its qualified id is the su id, ':', the unit id
		 		if (!localName.equals(Elements.IU)) {
		 			unexpectedElementError(localName, attributes);
		 			break;
		 		}
		 		String[] iu = parseRequiredAttributes(localName, attributes, new String[] {Attrs.ID, Attrs.VERSION});
		 		((InstallContext) stateStack.peekObject(1)).getInstallRegistry().markInstalled(
		 				new IdVersion(stateStack.peekObject() + String.valueOf(IdentityUtil.QUALIFIER_SEPARATOR) + iu[0], iu[1]));
		 		stateStack.push(NO_CONTENT_STATE, null);
		 		break;
		 	default:
		 		throw new BadStateError();
	 	}
	}
	
	public void endElement(String uri, String localName, String qName) {
	 	trace(localName, null);
		// The top entry is read before popping because a version end needs its VersionInfo, and
		// endVersionElement expects the unit entry to be on top.
		int state = stateStack.peekState();
		Object obj = stateStack.peekObject();
		stateStack.pop();
		switch (state) {
		case IGNORED_ELEMENT_STATE: 
		case NO_CONTENT_STATE:
		case INITIAL_STATE:
		case INSTALL_REGISTRY_STATE:
		case PROFILE_STATE:
		case INSTALL_CONTEXT_STATE:
		case OFFERING_STATE:
		case FIX_STATE:
		case ENTITY_STATE:
		case SU_STATE:
			break;
		case VERSION_STATE:
			endVersionElement((VersionInfo) obj);
			break;
		default:
			throw new BadStateError();
		}
	}

	/**
	 * Called after the version entry is popped, so the stack holds the container, then the unit
	 * (offering, fix or entity) on top. Under a context, only entities are allowed. Under a
	 * profile, offerings and fixes go to the profile registry and entities go to the root context
	 * registry.
	 */
	private void endVersionElement(VersionInfo verInfo) {
		int state = stateStack.peekState();
		int parentState = stateStack.peekState(1);
		if (parentState == INSTALL_CONTEXT_STATE) {
			InstallContext context = (InstallContext) stateStack.peekObject(1);
			InstallRegistry.ContextInstallRegistry registry = context.getInstallRegistry();
			switch (state) {
			case ENTITY_STATE:
				registry.markEntityInstalled(verInfo, verInfo.ids);
				break;
			default:
				throw new BadStateError();
			}
			
		} else if (parentState == PROFILE_STATE) {
			Profile profile = (Profile) stateStack.peekObject(1);
			InstallRegistry.ProfileInstallRegistry registry = profile.getInstallRegistry();
			switch (state) {
			case OFFERING_STATE:
				registry.markOfferingInstalled(verInfo, verInfo.repoInfo, verInfo.ids, verInfo.predefineds);
				break;
			case FIX_STATE:
				registry.markFixInstalled(verInfo, verInfo.repoInfo, verInfo.ids, verInfo.predefineds);
				break;
			case ENTITY_STATE:
				// The profile's entity is filed under the root context even when the profile has
				// no installContext element yet.
				getRootContextInstallRegistry(profile).markEntityInstalled(verInfo, verInfo.ids);
				break;
			default:
				throw new BadStateError();
			}

		} else {
			throw new BadStateError();
		}
	}

	private void handleInitialState(String localName, Attributes attributes) {
		if (localName.equals(Elements.INSTALL_REGISTRY)) {
			stateStack.push(INSTALL_REGISTRY_STATE, null);
		} else {
			unexpectedElementError(localName, attributes);
		}
	}
	
	private void handleInstallRegistryState(String localName, Attributes attributes) {
		if (localName.equals(Elements.PROFILE)) {
			// id is required and kind is optional. The profile is added to the singleton on its
			// start tag, before any of its children are read.
			String[] pair = parseAttributes(localName, attributes, new String[]{Attrs.ID}, new String[]{Attrs.KIND});
			Profile profile = new Profile(pair[0], pair[1], null);
			InstallRegistry.getInstance().addProfile(profile);
			stateStack.push(PROFILE_STATE, profile);
			
		} else if (localName.equals("property")) {
			handleProperty(attributes);
			
		} else {
			unexpectedElementError(localName, attributes);
		}
	}

	private void handleProfileState(String localName, Attributes attributes) {
		if (localName.equals(Elements.INSTALL_CONTEXT)) {
			// The install context is created and attached to its parent inside
			// parseInstallContext, before it is pushed.
			stateStack.push(INSTALL_CONTEXT_STATE, parseInstallContext(attributes));
			
		} else if (localName.equals("property")) {
			handleProperty(attributes);
			
		} else {
			// The id is read for every remaining element name before the name is checked against
			// offering, fix and entity. The unit entry carries that id for handleUnitState.
			String id = parseRequiredAttribute(localName, attributes, Attrs.ID);
			if (localName.equals(Elements.OFFERING)) {
				stateStack.push(OFFERING_STATE, id);
				
			} else if (localName.equals(Elements.FIX)) {
				stateStack.push(FIX_STATE, id);
				
			} else if (localName.equals(Elements.ENTITY)) {
				stateStack.push(ENTITY_STATE, id);
				
			} else {
				unexpectedElementError(localName, attributes);
			}
		}
	}

	private void handleInstallContextState(String localName, Attributes attributes) {
		if (localName.equals(Elements.INSTALL_CONTEXT)) {
			// A nested installContext becomes a subcontext of the context that is currently on
			// top.
			stateStack.push(INSTALL_CONTEXT_STATE, parseInstallContext(attributes));
			
		} else if (localName.equals(Elements.ADAPTER)) {
			String adapterType = parseRequiredAttribute(localName, attributes, Attrs.TYPE);
			// The top object is the enclosing context, because the adapter's own entry is pushed
			// only afterwards.
			InstallContext context = (InstallContext) stateStack.peekObject();
			context.addAdaptorType(adapterType);
			stateStack.push(NO_CONTENT_STATE, null);
			
		} else if (localName.equals("property")) {
			handleProperty(attributes);
			
		} else if (localName.equals(Elements.SU)) {
			stateStack.push(SU_STATE, parseRequiredAttribute(localName, attributes, Attrs.ID));
			
		} else if (localName.equals(Elements.ENTITY)) {
			String id = parseRequiredAttribute(localName, attributes, Attrs.ID);
			stateStack.push(ENTITY_STATE, id);

		} else {
			unexpectedElementError(localName, attributes);
		}
	}
	
	/**
	 * An invalid property is dropped, but a state is still pushed so its end tag has an entry to
	 * pop.
	 */
	private void handleProperty(Attributes attributes) {
		XMLParser.PropertyPair pair = parseProperty(attributes);
		if (!pair.isValid()) {
			stateStack.push(NO_CONTENT_STATE, null);
			return;
		}
		// The property's own entry is not yet pushed, so the top state is the element that
		// contains the property.
		switch (stateStack.peekState()) {
		case INSTALL_REGISTRY_STATE:
			InstallRegistry.getInstance().setProperty(pair.name, pair.value);
			break;
		case PROFILE_STATE:
			Profile profile = (Profile) stateStack.peekObject();
			// cacheLocation is dropped, installLocation goes to its dedicated setter, and every
			// other name is stored as profile data.
			if (pair.name.equals("cacheLocation"))	// ignored
				break;
			else if (pair.name.equals("installLocation"))
				profile.setInstallLocation(pair.value);
			else 
				profile.setData(pair.name, pair.value);
			break;
		case INSTALL_CONTEXT_STATE:
			InstallContext installContext = (InstallContext) stateStack.peekObject();
			installContext.setLocalProperty(pair.name, pair.value);
			break;
		default:
			throw new BadStateError();
		}
		stateStack.push(NO_CONTENT_STATE, null);
	}

	/**
	 * A missing attribute gives the default. Otherwise only "true", in any letter case, yields
	 * true, and any other text yields false.
	 */
	private boolean getBooleanAttributeValue(String attrValue, boolean defaultValue) {
		if (attrValue == null)
			return defaultValue;
		return Boolean.valueOf(attrValue).booleanValue();
	}

	private InstallContext parseInstallContext(Attributes attributes) {
		// Attribute order fixes the indexes used below. Defaults are shareable true and
		// qualifiable false.
		String[] attrs = parseAttributes(Elements.INSTALL_CONTEXT, attributes, new String[]{Attrs.ID}, new String[]{Attrs.NAME, Attrs.DESCRIPTION, Attrs.SHAREABLE, Attrs.QUALIFIABLE, Attrs.SCOPE});
		String id = attrs[0];
		String name = attrs[1];
		String description = attrs[2];
		boolean shareable = getBooleanAttributeValue(attrs[3], true);
		boolean qualifiable = getBooleanAttributeValue(attrs[4], false);
		InstallationContextScope scope = InstallationContextScope.nameToInstallContextScope(attrs[5]);
		
		InstallContext context;
		// The context is built before the check, but a second root context under one profile is
		// still rejected before setRootContext runs.
		if (PROFILE_STATE == stateStack.peekState()) {
			Profile profile = (Profile) stateStack.peekObject();
			context = new InstallContext(profile, id, name, description, new String[0]);
			if (profile.getRootContext() != null)
				throw new BadStateError(Elements.INSTALL_CONTEXT);
			profile.setRootContext(context);
		} else if (INSTALL_CONTEXT_STATE == stateStack.peekState()) {
			InstallContext parentContext = (InstallContext) stateStack.peekObject();
			context = new InstallContext(parentContext, id, name, description);
			parentContext.addSubcontext(context);
		} else {
			throw new BadStateError(Elements.INSTALL_CONTEXT);
		}
		context.setIsShareable(shareable);
		context.setIsQualifiable(qualifiable);
		context.setScope(scope);
		return context;
	}
	
	/**
	 * An offering, fix or entity may only contain version elements. The unit id comes from the
	 * unit entry on top.
	 */
	private void handleUnitState(String localName, Attributes attributes) {
		if (localName.equals(Elements.VERSION)) {
			String[] attrs = parseAttributes(localName, attributes, new String[] {Attrs.VALUE}, new String[] {Attrs.REPO_INFO});
			String id = (String) stateStack.peekObject();
			// new Version throws IllegalArgumentException for a malformed value attribute.
			VersionInfo verInfo = new VersionInfo(id, attrs[0], attrs[1]);
			stateStack.push(VERSION_STATE, verInfo);
			
		} else {
			unexpectedElementError(localName, attributes);
		}
	}
	
	private void handleVersionState(String localName, Attributes attributes) {
		VersionInfo verInfo = (VersionInfo) stateStack.peekObject();
		// The id is added before checkParentState validates the unit kind: selectors belong only
		// to entities and features only to offerings.
		if (localName.equals(Elements.SELECTOR)) {
			String id = parseRequiredAttribute(localName, attributes, Attrs.ID);
			verInfo.ids.add(id);
			checkParentState(ENTITY_STATE, localName);
		} else if (localName.equals(Elements.FEATURE)) {
			String id = parseRequiredAttribute(localName, attributes, Attrs.ID);
			verInfo.ids.add(id);
			checkParentState(OFFERING_STATE, localName);
		} else if (localName.equals(Elements.PREDEFINED)) {
			String[] attrs = parseRequiredAttributes(localName, attributes, new String[] {Attrs.KEY, Attrs.VALUE});
			verInfo.predefineds.put(attrs[0], deserializePredefineds(attrs[1]));
		} else if (localName.equals(Elements.USAGE)) {
			String[] attrs = parseRequiredAttributes(localName, attributes, new String[] {Attrs.ID, Attrs.VERSION, Attrs.TOLERANCE});
			IIdentity id = new SimpleIdentity(attrs[0]);
			Version version = new Version(attrs[1]);
			VersionRange tolerance = new VersionRange(attrs[2]);
			VersionInfo verInfoObj = (VersionInfo) stateStack.peekObject();
			InstallRegistry.ContextInstallRegistry registry; 
			// The stack is container, unit, version, so depth 2 is the profile or install context
			// that holds the entity.
			if (stateStack.peekState(2) == PROFILE_STATE) {
				Profile profile = (Profile) stateStack.peekObject(2);
				registry = getRootContextInstallRegistry(profile);
			} else {
				InstallContext installContext = (InstallContext) stateStack.peekObject(2);
				registry = installContext.getInstallRegistry();
			}
			registry.markEntityUsage(verInfoObj.getIdentity(), verInfoObj.getVersion(), id, version, tolerance);

			checkParentState(ENTITY_STATE, localName);
		} else {
			unexpectedElementError(localName, attributes);
			return;
		}
		// Reached only for an accepted child. An unexpected element returns before this push.
		stateStack.push(NO_CONTENT_STATE, null);
	}

	/**
	 * Uses the profile's root context if it has one. Otherwise it looks up the context registry by
	 * the root context id that the profile derives, so entities and usages read before any
	 * installContext element still land in the root context's registry.
	 */
	private InstallRegistry.ContextInstallRegistry getRootContextInstallRegistry(Profile profile) {
		InstallContext installContext = profile.getRootContext();
		return (installContext != null) ? installContext.getInstallRegistry() : profile.getInstallRegistry().getContextInstallRegistry(profile.makeRootContextId());
	}

}
