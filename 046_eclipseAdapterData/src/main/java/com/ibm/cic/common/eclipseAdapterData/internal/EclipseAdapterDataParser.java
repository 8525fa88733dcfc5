/*
 * Builds an EclipseAdapterData from SAX-style callbacks for one installable unit, using a small
 * integer state machine to track the element being parsed. The owner calls initialize first,
 * because it creates the result object, the reporter and the size-info helper that every other
 * method uses. The owner then forwards artifact, element, character and end events. Each
 * recognised element's attributes are checked and turned into an IEclipseData or artifact that is
 * appended to the shared result. Nested arg elements and their text attach to the most recently
 * added vmargs or programargs entry. Problems go to the error reporter instead of stopping the
 * parse, and getAdapterData returns what has been built.
 */
package com.ibm.cic.common.eclipseAdapterData.internal;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.ArtifactCommonAttributes;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IAdapterDataParser;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IErrorReporter;
import com.ibm.cic.common.core.model.adapterdata.IInstallSizeInfo;
import com.ibm.cic.common.core.model.adapterdata.SizeInfoParserHelper;
import com.ibm.cic.common.eclipseAdapterData.EclipseAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAddProgramArgumentsData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAddVMArgumentsData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAgentBundleData;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.common.eclipseAdapterData.EclipseBundleData;
import com.ibm.cic.common.eclipseAdapterData.EclipseFeatureData;
import com.ibm.cic.common.eclipseAdapterData.EclipseRestartData;
import com.ibm.cic.common.eclipseAdapterData.EclipseSetConfigPreferenceData;
import com.ibm.cic.common.eclipseAdapterData.EclipseSetPropertyData;
import com.ibm.cic.common.eclipseAdapterData.EclipseSetVirtualMachineData;
import com.ibm.cic.common.eclipseAdapterData.EclipseVMArgumentData;
import com.ibm.cic.common.eclipseAdapterData.IEclipseData;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.xml.sax.Attributes;

public class EclipseAdapterDataParser implements IAdapterDataParser, IXMLConstants {

	/**
	 * Parser states: startElement sets one state per element, and endElement drops back to
	 * INITIAL_STATE, except that leaving an arg returns to VM_ARGS_STATE so that a following
	 * sibling arg is still accepted.
	 */
	private final static int INITIAL_STATE = 0;
	private final static int BUNDLE_STATE = 2;
	private final static int FEATURE_STATE = 3;
	private final static int AGENT_BUNDLE_STATE = 4;
	private final static int RESTART_STATE = 5;
	private final static int SET_VM_STATE = 6;
	private final static int VM_ARGS_STATE = 7;
	private final static int VM_ARG_STATE = 8;
	private final static int PROPERTY_STATE = 9;
	private final static int CONFIG_PREFERENCE_STATE = 10;
	private final static int PROGRAM_ARGS_STATE = 11;
	private final static int SIZE_INFO_STATE = 12;


	/**
	 * May stay null if initialize was given none; artifacts are then created without initKey.
	 */
	private IInstallableUnit iu;
	private EclipseAdapterData adapterData;
	private IErrorReporter reporter;
	private SizeInfoParserHelper commonParser;
	/**
	 * Only VM_ARGS_STATE, PROGRAM_ARGS_STATE and VM_ARG_STATE change how later events are handled;
	 * every other state is set but not read again.
	 */
	private int state = INITIAL_STATE;

	/**
	 * Returns this parser when the requested class or interface is one it implements, such as
	 * IAdapterDataParser; otherwise it returns null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.isInstance(this))
			return this;
		return null;
	}

	/**
	 * Must run before any parse callback: every parse method writes into adapterData and reports
	 * through reporter, and calling it again starts a fresh, empty result.
	 */
	public void initialize(IInstallableUnit anIU, IErrorReporter theReporter)
	{
		this.iu = anIU;
		this.adapterData = new EclipseAdapterData();
		this.reporter = theReporter;
		commonParser = new SizeInfoParserHelper(reporter);
	}

	public IArtifact startArtifact(String uri, String name, String qName,
			Attributes attributes, String key) {
		return handleArtifactAttributes(key, attributes);
	}

	public void endArtifact() {
	}
	
	public IArtifact startArtifactNoKey(String uri, String name, String qName,
			Attributes attributes, ArtifactCommonAttributes aca) {
		return handleArtifactAttributes(aca, attributes);
	}

	/**
	 * Dispatches on the local name. An arg is accepted only directly inside vmargs or programargs,
	 * or after a sibling arg, because ending an arg restores VM_ARGS_STATE. An arg anywhere else
	 * is reported and creates no argument entry.
	 */
	public void startElement(String uri, String name, String qName, Attributes attributes) {

		if ("bundle".equals(name)) {
			state = BUNDLE_STATE;
			parseBundleAttributes(attributes);
		} else if ("feature".equals(name)) {
			state = FEATURE_STATE;
			parseFeatureAttributes(attributes);
		} else if ("agentBundle".equals(name)) {
			state = AGENT_BUNDLE_STATE;
			parseAgentBundleAttributes(attributes);
		} else if ("restart".equals(name)) {
			state = RESTART_STATE;
			parseRestartAttributes(attributes);
		} else if ("setvm".equals(name)) {
			state = SET_VM_STATE;
			parseSetVMAttributes(attributes);
		} else if ("vmargs".equals(name)) {
			state = VM_ARGS_STATE;
			parseVMArgsAttributes(attributes);
		} else if ("arg".equals(name)) {
			if(state != VM_ARGS_STATE && state != PROGRAM_ARGS_STATE)
				reporter.unexpectedElement("arg", attributes);
			else {
				state = VM_ARG_STATE;
				parseVMArgAttributes(attributes);
			}
		} else if("programargs".equals(name)) {
			state = PROGRAM_ARGS_STATE;
			parseProgramArgsAttributes(attributes);
		} else if ("property".equals(name)) {
			state = PROPERTY_STATE;
			parsePropertyAttributes(attributes);
		} else if("preference".equals(name)) {
			state = CONFIG_PREFERENCE_STATE;
			parseConfigPreferenceAttributes(attributes);
		} else if ("sizeInfo".equals(name)) {
			state = SIZE_INFO_STATE;
			// Size info parsing is delegated to the shared helper. A null result, presumably after
			// the helper has reported the problem, adds nothing.
			IInstallSizeInfo installSizeInfo = commonParser.parseSizeInfoElement(name, qName, attributes);
			if(installSizeInfo != null)
				adapterData.addInstallSizeInfo(installSizeInfo, true);
		} else {
			reporter.unexpectedElement(name, attributes);
		}
	}

	/**
	 * For example, vmargs, arg, /arg, arg, /arg, /vmargs gives states VM_ARGS, VM_ARG, VM_ARGS,
	 * VM_ARG, VM_ARGS, then INITIAL.
	 */
	public void endElement(String uri, String name, String qName) {
		switch (state) {
		case VM_ARG_STATE:
			// a vm arg ends within a vmargs state, so the state has to go back to the vmargs
			state = VM_ARGS_STATE;
			break;
		default:
			state = INITIAL_STATE;
		}
	}

	/**
	 * Text is accepted only inside an arg. Any other character data, including text directly
	 * inside vmargs, is passed to the reporter.
	 */
	public void characters(String chars) {
		switch (state) {
		case VM_ARG_STATE:
			handleVMArgText(chars);
			break;
		default:
			reporter.unexpectedCharacterData(chars);
		}
	}

	public IAdapterData getAdapterData() {
		return adapterData;
	}

	/**
	 * Appends the text to the last argument of the most recently added data entry. The text may
	 * arrive in several calls and is added each time.
	 */
	private void handleVMArgText(String argText) {
		EclipseVMArgumentData arg;
		IEclipseData data = adapterData.getLastData();
		if (data instanceof EclipseAddVMArgumentsData) {
			EclipseAddVMArgumentsData addVMArgsData = (EclipseAddVMArgumentsData) data;
			arg = addVMArgsData.getLastArgument();
		} else if(data instanceof EclipseAddProgramArgumentsData) {
			EclipseAddProgramArgumentsData addCommandArgsData = (EclipseAddProgramArgumentsData) data;
			arg = addCommandArgsData.getLastArgument();
		} else {
			reporter.unexpectedCharacterData(argText);
			return;
		}

		arg.addArgText(argText);
	}

	/**
	 * Reads the type and exploded attributes in either order. The gotExplode flag lets the
	 * unexploded-feature error fire whichever one comes first. For example, with exploded="false"
	 * then type="feature", the flag is already set when type becomes 3. With type="feature" then
	 * exploded="false", the check in the exploded branch fires instead.
	 */
	private IArtifact handleArtifactAttributes(String key, Attributes attributes) {

		// 0 means no valid type was seen; plugin maps to 2, feature to 3 and root to 1.
		int type = 0;
		boolean explode = false;
		boolean gotExplode = false;

		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			String name = attributes.getLocalName(i);
			// Values are trimmed, so " false " still parses as false. Boolean.valueOf treats any
			// text other than true, ignoring case, as false.
			String value = attributes.getValue(i).trim();

			if (name.equals("type")) { //$NON-NLS-1$
				if (value.equals("plugin")) //$NON-NLS-1$
					type = 2;
				else if (value.equals("feature")) {//$NON-NLS-1$
					type = 3;

					// if the explode attribute was explicitly set to false for a feature, report an error
					if(gotExplode && !explode)
						reporter.error(Messages.bind(Messages.EclipseData_artifact_unexploded_feature, key));

				} else if (value.equals("root")) //$NON-NLS-1$
					type = 1;
				else
					reporter.invalidAttributeValue("artifact", name, value); //$NON-NLS-1$
			} else if (name.equals("exploded")) { //$NON-NLS-1$
				explode = Boolean.valueOf(value).booleanValue();
				// if this is a feature and explode was set to false, report an error
				if (type == 3 && !explode)
					reporter.error(Messages.bind(Messages.EclipseData_artifact_unexploded_feature, key));

				gotExplode = true;
			} else {
				reporter.unexpectedAttribute("artifact", name, value); //$NON-NLS-1$
			}
		}

		// An unknown type value leaves type at 0, so it is reported here as missing as well as
		// invalid above.
		reporter.checkRequiredAttribute("artifact", "type", type != 0 ? Integer.valueOf(type) : null); //$NON-NLS-1$ //$NON-NLS-2$

		EclipseArtifact artifact = new EclipseArtifact(key);

		//A feature with exploded set to false or unspecified will get set to true
		artifact.setExploded((type == 3) ? true : explode);

		artifact.setType(type);
		// initKey is only applied when an IU was supplied to initialize.
		if(iu != null)
			artifact.initKey(iu);

		adapterData.addArtifact(artifact);
		return artifact;
	}

	/**
	 * Variant for artifacts whose type and key come from ArtifactCommonAttributes. Here only
	 * plugin and feature are valid, so root is reported as invalid and leaves type at 0. Only the
	 * exploded attribute is read from the element.
	 */
	private IArtifact handleArtifactAttributes(ArtifactCommonAttributes aca, Attributes attributes) {
		int type = 0;
		// Boxed so that an absent attribute stays null and the EclipseArtifact constructor can
		// tell "not given" from false.
		Boolean explode = null;

		if (aca.getType().equals("plugin")) //$NON-NLS-1$
			type = 2;
		else if (aca.getType().equals("feature")) {//$NON-NLS-1$
			type = 3;
		} else {
			reporter.invalidAttributeValue("artifact", "type", aca.getType()); //$NON-NLS-1$ //$NON-NLS-2$
		}

		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			String name = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();

			if (name.equals("exploded")) { //$NON-NLS-1$
				explode = Boolean.valueOf(value);
				// if this is a feature and explode was set to false, report an error
				if (type == 3 && !explode)
					reporter.error(Messages.bind(Messages.EclipseData_artifact_unexploded_feature, aca));
			} else {
				reporter.unexpectedAttribute("artifact", name, value); //$NON-NLS-1$
			}
		}

		// Unlike the keyed variant, exploded is not forced to true for features here, and initKey
		// is not called.
		EclipseArtifact artifact = new EclipseArtifact(aca, explode, type);

		adapterData.addArtifact(artifact);
		return artifact;
	}

	/**
	 * Builds one bundle entry. Unknown attributes are reported and skipped, while unparseable
	 * values are reported as invalid and the field keeps its default.
	 */
	private void parseBundleAttributes(Attributes attributes) {
		String id = null;
		Version version = null;
		Integer startLevel = null;
		Integer expectedState = null;
		boolean exploded = false;
		// A bundle is a singleton unless singleton is given with a value other than true, whereas
		// exploded defaults to false.
		boolean singleton = true; // default isSingleton to true
		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			String name = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();

			try {
				if ("id".equals(name)) //$NON-NLS-1$
					id = value;
				else if ("version".equals(name)) //$NON-NLS-1$
					version = new Version(value);
				else if ("level".equals(name)) //$NON-NLS-1$
					startLevel = Integer.valueOf(value);
				else if ("state".equals(name)) //$NON-NLS-1$
					expectedState = EclipseBundleData.convertState(value);
				else if ("exploded".equals(name)) //$NON-NLS-1$
					exploded = Boolean.valueOf(value).booleanValue();
				else if ("singleton".equals(name)) //$NON-NLS-1$
					singleton = Boolean.valueOf(value).booleanValue();
				else
					reporter.unexpectedAttribute("bundle", name, value); //$NON-NLS-1$
			} catch (IllegalArgumentException e) {
				// Catches Version parse errors and NumberFormatException from level, which is a
				// subclass, plus any IllegalArgumentException from convertState. The loop then
				// goes on with the next attribute.
				reporter.invalidAttributeValue("bundle", name, value); //$NON-NLS-1$
			}
		}

		reporter.checkRequiredAttribute("bundle", "id", id); //$NON-NLS-1$ //$NON-NLS-2$
		reporter.checkRequiredAttribute("bundle", "version", //$NON-NLS-1$ //$NON-NLS-2$
				version != null ? version.toString() : null);
		// level and state are checked as required, yet missing or invalid values still fall back
		// to the defaults below, and the entry is created either way.
		reporter.checkRequiredAttribute("bundle", "level", startLevel != null ? startLevel.toString() : null); //$NON-NLS-1$ //$NON-NLS-2$
		reporter.checkRequiredAttribute("bundle", "state", //$NON-NLS-1$ //$NON-NLS-2$
				expectedState != null ? expectedState.toString() : null);

		// A missing level gives start level 5.
		IEclipseData bundleData = new EclipseBundleData(id, version, startLevel != null ? startLevel.intValue() : 5, //the bundle IU might not have a start level
                expectedState != null ? expectedState.intValue() : 4, 										   //set state to resolved by default if not set
				exploded, singleton);
		adapterData.addData(bundleData);
	}

	/**
	 * Builds one feature entry. Only id and version are required, and the plugin and
	 * patched-feature fields stay null when absent.
	 */
	private void parseFeatureAttributes(Attributes attributes) {
		String id = null;
		Version version = null;
		String pluginId = null;
		Version pluginVersion = null;
		boolean primary = false;
		String application = null;
		String patchedFeatureId = null;
		Version patchedFeatureVersion = null;
		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			String name = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();

			try {
				if ("id".equals(name)) { //$NON-NLS-1$
					id = value;
				} else if ("version".equals(name)) { //$NON-NLS-1$
				    version = new Version(value);
				} else if ("pluginId".equals(name) && value.length() > 0) { //$NON-NLS-1$
					pluginId = value;
				} else if ("pluginVersion".equals(name) && //$NON-NLS-1$
						value.length() > 0) {
					pluginVersion = new Version(value);
				} else if ("primary".equals(name)) { //$NON-NLS-1$
					primary = Boolean.valueOf(value).booleanValue();
				} else if ("application".equals(name)) { //$NON-NLS-1$
					application = value;
				} else if ("patchedFeatureId".equals(name) && value.length() > 0) { //$NON-NLS-1$
					patchedFeatureId = value;
				} else if ("patchedFeatureVersion".equals(name) && //$NON-NLS-1$
						value.length() > 0) {
					patchedFeatureVersion = new Version(value);
				} else {
					reporter.unexpectedAttribute("feature", name, value); //$NON-NLS-1$
				}
			} catch (Exception e) {
				reporter.invalidAttributeValue("feature", name, value); //$NON-NLS-1$
			}
		}

		reporter.checkRequiredAttribute("feature", "id", id); //$NON-NLS-1$ //$NON-NLS-2$
		reporter.checkRequiredAttribute("feature", "version", version != null ? version.toString(): null); //$NON-NLS-1$ //$NON-NLS-2$			

		IEclipseData featureData = new EclipseFeatureData(
				id, version, pluginId, pluginVersion, primary, application,
				patchedFeatureId, patchedFeatureVersion);

		adapterData.addData(featureData);
	}

	/**
	 * Agent bundles take only id and version, and both are checked as required. Unparseable
	 * versions are reported as invalid and leave version null.
	 */
	private void parseAgentBundleAttributes(Attributes attributes) {
		String id = null;
		Version version = null;
		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			String name = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();

			try {
				if ("id".equals(name)) //$NON-NLS-1$
					id = value;
				else if ("version".equals(name)) //$NON-NLS-1$
					version = new Version(value);
				else
					reporter.unexpectedAttribute("agentBundle", name, value); //$NON-NLS-1$
			} catch (Exception e) {
				reporter.invalidAttributeValue("agentBundle", name, value); //$NON-NLS-1$
			}
		}

		reporter.checkRequiredAttribute("agentBundle", "id", id); //$NON-NLS-1$ //$NON-NLS-2$
		reporter.checkRequiredAttribute("agentBundle", "version", version!= null ? version.toString() : null); //$NON-NLS-1$ //$NON-NLS-2$

		IEclipseData agentbundleData = new EclipseAgentBundleData(id, version);
		adapterData.addData(agentbundleData);
	}

	/**
	 * restart takes no attributes: each one is reported as unexpected, but the restart entry is
	 * still added.
	 */
	private void parseRestartAttributes(Attributes attributes) {
		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			String name = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();

			reporter.unexpectedAttribute("restart", name, value); //$NON-NLS-1$
		}

		IEclipseData restartData = new EclipseRestartData();
		adapterData.addData(restartData);
	}

	/**
	 * location is the only attribute. If it is missing, the reporter is given null and the entry
	 * is still created with a null location.
	 */
	private void parseSetVMAttributes(Attributes attributes) {
		String vmLocation = null;
		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			String name = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();

			if ("location".equals(name)) //$NON-NLS-1$
				vmLocation = value;
			else
				reporter.unexpectedAttribute("setvm", name, value); //$NON-NLS-1$
		}

		reporter.checkRequiredAttribute("setvm", "location", vmLocation); //$NON-NLS-1$ //$NON-NLS-2$

		IEclipseData vmData = new EclipseSetVirtualMachineData(vmLocation);
		adapterData.addData(vmData);
	}

	/**
	 * args is optional and is never checked as required, so the container may be created with
	 * null. Nested arg elements then add further arguments to this entry.
	 */
	private void parseVMArgsAttributes(Attributes attributes) {
		String vmArgs = null;
		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			String name = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();

			if ("args".equals(name)) //$NON-NLS-1$
				vmArgs = value;
			else
				reporter.unexpectedAttribute("vmargs", name, value); //$NON-NLS-1$
		}

		IEclipseData vmData = new EclipseAddVMArgumentsData(vmArgs);
		adapterData.addData(vmData);
	}

	private void parseVMArgAttributes(Attributes attributes) {
		// an arg element takes no attributes, so every attribute is reported as unexpected
		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			String name = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();

			reporter.unexpectedAttribute("arg", name, value); //$NON-NLS-1$
		}

		// The new argument is attached to whichever container was added last. startElement only
		// calls this inside vmargs or programargs. If the last entry is neither container, the
		// argument is created but not stored anywhere.
		EclipseVMArgumentData vmData = new EclipseVMArgumentData();
		IEclipseData data = adapterData.getLastData();
		if (data instanceof EclipseAddVMArgumentsData) {
			EclipseAddVMArgumentsData addVMArgsData = (EclipseAddVMArgumentsData) data;
			addVMArgsData.addArgument(vmData);
		}
		else if(data instanceof EclipseAddProgramArgumentsData) {
			EclipseAddProgramArgumentsData addCommandArgsData = (EclipseAddProgramArgumentsData) data;
			addCommandArgsData.addArgument(vmData);
		}
	}

	/**
	 * programargs accepts no attributes. It only adds an empty container that later arg elements
	 * fill.
	 */
	private void parseProgramArgsAttributes(Attributes attributes) {

		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			String name = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();

			reporter.unexpectedAttribute("programargs", name, value); //$NON-NLS-1$
		}

		IEclipseData pAdd = new EclipseAddProgramArgumentsData();
		adapterData.addData(pAdd);

	}

	/**
	 * key and value are both required. A missing one is reported, and the entry is still created
	 * with null in its place.
	 */
	private void parsePropertyAttributes(Attributes attributes) {
		String propertyKey = null;
		String propertyValue = null;
		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			String name = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();

			if ("key".equals(name)) //$NON-NLS-1$
				propertyKey = value;
			else if ("value".equals(name)) //$NON-NLS-1$
				propertyValue = value;
			else
				reporter.unexpectedAttribute("property", name, value); //$NON-NLS-1$
		}

		reporter.checkRequiredAttribute("property", "key", propertyKey); //$NON-NLS-1$ //$NON-NLS-2$
		reporter.checkRequiredAttribute("property", "value", propertyValue); //$NON-NLS-1$ //$NON-NLS-2$

		IEclipseData propertyData = new EclipseSetPropertyData(propertyKey,
				propertyValue);
		adapterData.addData(propertyData);
	}

	/**
	 * node, key and value are each checked as required, and the preference entry is added even if
	 * any of them is null.
	 */
	private void parseConfigPreferenceAttributes(Attributes attributes) {
		String preferenceNode = null;
		String preferenceKey = null;
		String preferenceValue = null;
		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			String name = attributes.getLocalName(i);
			String value = attributes.getValue(i).trim();

			if ("node".equals(name)) //$NON-NLS-1$
				preferenceNode = value;
			else if ("key".equals(name)) //$NON-NLS-1$
				preferenceKey = value;
			else if ("value".equals(name)) //$NON-NLS-1$
				preferenceValue = value;
			else
				reporter.unexpectedAttribute("preference", name, value); //$NON-NLS-1$
		}

		reporter.checkRequiredAttribute("preference", "node", preferenceNode); //$NON-NLS-1$ //$NON-NLS-2$
		reporter.checkRequiredAttribute("preference", "key", preferenceKey); //$NON-NLS-1$ //$NON-NLS-2$
		reporter.checkRequiredAttribute("preference", "value", preferenceValue); //$NON-NLS-1$ //$NON-NLS-2$

		IEclipseData preferenceData = new EclipseSetConfigPreferenceData(
				preferenceNode, preferenceKey, preferenceValue);
		adapterData.addData(preferenceData);
	}
	
	/**
	 * Looks up the XSD shipped inside the named bundle. FileLocator.find returns null when the
	 * file is not found at that path.
	 */
	public URL getSchema()
	{
		Bundle bundle = Platform.getBundle("com.ibm.cic.common.eclipseAdapterData"); //$NON-NLS-1$
		Path path = new Path("schema/eclipseAdapterData.xsd"); //$NON-NLS-1$
		return FileLocator.find(bundle, path, null);
	}
}
