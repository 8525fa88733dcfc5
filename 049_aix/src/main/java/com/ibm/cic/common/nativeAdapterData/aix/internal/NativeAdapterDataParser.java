package com.ibm.cic.common.nativeAdapterData.aix.internal;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeAdapterDataParser;
import com.ibm.cic.common.nativeAdapterData.NativeAdapterData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.ArtifactCommonAttributes;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IErrorReporter;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.nativeAdapterData.aix.DesktopIconNativeData;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.xml.sax.Attributes;

/**
 * Parser for the AIX native adapter data.
 * 
 */
public class NativeAdapterDataParser extends ICommonNativeAdapterDataParser implements IXMLConstants {
	
	private NativeAdapterData nativeData;
	private IErrorReporter reporter;
	private ElemStack elemStack;

	/*
	 * Initializes the parser before reuse. The parser must be initialized
	 * before use so that internal state can be reset properly.
	 */
	public void initialize(IInstallableUnit iu, IErrorReporter errorReporter) {
		// Fresh state on every initialize, so nothing from a previous parse is carried into a
		// reused parser.
		nativeData = new NativeAdapterData();
		reporter = errorReporter;
		elemStack = new ElemStack();
		// The base class receives the same data and stack instances, so both sides work on one
		// shared state.
		super.initialize(iu, nativeData, elemStack, errorReporter);
	}

	/**
	 * @param uri
	 * @param name
	 * @param qName
	 * @param attributes
	 * @param key
	 * @return artifact
	 */
	public IArtifact startArtifact(String uri, String name, String qName, Attributes attributes, String key) {

		return super.startArtifact(elemStack, reporter, uri, name, qName, attributes, key);

	}

	/**
	 * Called when reaching the end of an artifact node.
	 */
	public void endArtifact() {

		// Balances the push made while starting the artifact; a skipped pop would throw off the
		// top-level checks for later elements.
		elemStack.pop();
	}
	/**
	 * @param uri
	 * @param name
	 * @param qName
	 * @param attributes
	 * @param aca
	 * @return artifact
	 */
	public IArtifact startArtifactNoKey(String uri, String name, String qName, Attributes attributes, ArtifactCommonAttributes aca) {
		return super.startArtifactNoKey(elemStack, reporter, uri, name, qName, attributes, aca);
	}

	/**
	 * Handles the common elements first, then the desktop icon element;
	 * anything else is reported as unexpected.
	 * 
	 * @param uri
	 * @param name
	 * @param qName
	 * @param attributes
	 */

	public void startElement(String uri, String name, String qName, Attributes attributes) {

		// Pushed before any handling so isTopLevelElement sees this element, and endElement always
		// has an entry to pop, even for unexpected elements.
		elemStack.push(new ElemStackEntry(name));
		// Common elements take precedence; only names they don't claim are compared with
		// desktopIcon.
		boolean processed = processCommonElement(name, attributes);
		if (!processed) {
			if (name.equals(DESKTOP_ELEMENT_NAME)) {
				handleDesktopIconAttributes(attributes);
			} else {
				reporter.unexpectedElement(name, attributes);
			}
		}
	}

	/*
	 * Called when reaching the end of an element node.
	 */
	public void endElement(String uri, String name, String qName) {

		elemStack.pop();
	}

	/*
	 * Get the adapter data.
	 */
	public IAdapterData getAdapterData() {
		return nativeData;
	}

	/**
	 * Retrieve a URL for the schema file associated with this adapter data
	 * type.
	 * 
	 * @return URL
	 */
	public URL getSchema() {
		// Returns null if the bundle or the schema file cannot be found.
		Bundle bundle = Platform.getBundle("com.ibm.cic.common.nativeAdapterData.aix"); //$NON-NLS-1$
		Path schemaPath = new Path("schema/nativeAdapterData.xsd"); //$NON-NLS-1$
		return FileLocator.find(bundle, schemaPath, null);
	}



	// --- The following methods handle individual elements as parsed ---

	/**
	 * Handle a desktopIcon element.
	 */
	private void handleDesktopIconAttributes(Attributes attributes) {
		// Every check below still runs after a failure, so all problems with the element are
		// reported in one pass.
		boolean errorFound = false;
		if (!isTopLevelElement()) {
			reporter.unexpectedElement(DESKTOP_ELEMENT_NAME, attributes);
			errorFound = true;
		}
		// Context is allowed here but never read; the admin mode setting decides it instead.
		if (hasUnexpectedAttributes(attributes, DESKTOP_ELEMENT_NAME,
				new String[] {DESKTOP_NAME_NAME, DESKTOP_WORKING_DIRECTORY_NAME, 
				DESKTOP_COMMAND_NAME, DESKTOP_ARGUMENTS_NAME, 
				DESKTOP_ICON_PATH_NAME, DESKTOP_CONTEXT_NAME, DESKTOP_CATEGORIES_NAME, DESKTOP_DESCRIPTION_NAME, DESKTOP_DESKTOP_FILE_NAME} )) {
			errorFound = true;
		}
		
		String name = attributes.getValue(DESKTOP_NAME_NAME);
		if (name == null) {
			reporter.checkRequiredAttribute(DESKTOP_ELEMENT_NAME, DESKTOP_NAME_NAME, null);
			errorFound = true;
		} 
		
		String workDir = attributes.getValue(DESKTOP_WORKING_DIRECTORY_NAME);
		if (workDir == null) {
			reporter.checkRequiredAttribute(DESKTOP_ELEMENT_NAME, DESKTOP_WORKING_DIRECTORY_NAME, null);
			errorFound = true;
		} 
		
		String command = attributes.getValue(DESKTOP_COMMAND_NAME);
		if (command == null) {
			reporter.checkRequiredAttribute(DESKTOP_ELEMENT_NAME, DESKTOP_COMMAND_NAME, null);
			errorFound = true;
		} 
		
		
		// Arguments, iconPath, description and desktopFile are optional and may be null.
		String arguments = attributes.getValue(DESKTOP_ARGUMENTS_NAME);
	
			
		String iconPath = attributes.getValue(DESKTOP_ICON_PATH_NAME);
		 
		
		String categories = attributes.getValue(DESKTOP_CATEGORIES_NAME);
		if (categories == null) {
			reporter.checkRequiredAttribute(DESKTOP_ELEMENT_NAME, DESKTOP_CATEGORIES_NAME, null);
			errorFound = true;
		} 
		
		String description = attributes.getValue(DESKTOP_DESCRIPTION_NAME);
		
		String desktopFile = attributes.getValue(DESKTOP_DESKTOP_FILE_NAME);
		

		// Nothing is added when any check failed, so a broken element leaves no partial entry.
		if (!errorFound) {
			DesktopIconNativeData desktopIconNativeData 
			= new DesktopIconNativeData(name, workDir, command, arguments, iconPath, CicCommonSettings.getAccessRightsMode().isAdminMode(), categories, description, desktopFile);
			nativeData.addData(desktopIconNativeData);
		}
	}


}
