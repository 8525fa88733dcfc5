/*
 * Parses this bundle's adapter-data XML through SAX-style callbacks, turning each valid
 * desktopIcon_zos element into a DesktopIconNativeData collected in one NativeAdapterData.
 * initialize must run first: it creates the result holder and element stack, keeps the reporter,
 * and hands all three to the common base parser. startElement pushes every element and lets the
 * base class claim common elements before checking for the desktop icon; endElement and
 * endArtifact pop. getAdapterData returns the collected result and getSchema locates the XSD
 * inside the bundle.
 */
package com.ibm.cic.common.nativeAdapterData.zos.internal;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeAdapterDataParser;
import com.ibm.cic.common.nativeAdapterData.NativeAdapterData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.ArtifactCommonAttributes;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IErrorReporter;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.nativeAdapterData.zos.DesktopIconNativeData;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.xml.sax.Attributes;

public class NativeAdapterDataParser extends ICommonNativeAdapterDataParser implements IXMLConstants {

	/**
	 * A fresh container is created on each initialize, and every accepted desktop icon is appended
	 * to it.
	 */
	private NativeAdapterData nativeData;
	private IErrorReporter reporter; 	
	/**
	 * Tracks open elements. It is shared with the base parser through initialize and the artifact
	 * calls, so both sides see the same nesting.
	 */
	private ElemStack elemStack;
	
	
	public void initialize(IInstallableUnit iu, IErrorReporter reporter) {

		nativeData = new NativeAdapterData();
		this.reporter = reporter;
		elemStack = new ElemStack();
		// Called last so the base class receives the holder, stack and reporter already created
		// above.
		super.initialize( iu, nativeData, elemStack, reporter );
	}
	

	public IArtifact startArtifact(String uri, String localName, String rawName, Attributes a, String artifactKey) {
		return super.startArtifact(elemStack,reporter, uri, localName, rawName, a, artifactKey);

	}

	public void endArtifact() {
		elemStack.pop();
	}
	
	public IArtifact startArtifactNoKey(String nameSpaceURI, String localName, String rawName, Attributes attributes, ArtifactCommonAttributes aca ) {
		return super.startArtifactNoKey( elemStack, reporter, nameSpaceURI, localName, rawName, attributes, aca   );
	}


	/*
	 * Any xml elements related to data that is handled in the common classes,
	 * will be handled in the super class. 
	 * So search for any elements that are in the supported schema for this adapter,
	 * that are not in the common list, and handle here.
	 */
	
	
	
	public void startElement(String uri, String localName, String rawName, Attributes a) {
		// Pushed before any handling, so the nesting check in handleDesktopIconAttributes already
		// sees this element on the stack. endElement pops it, keeping push and pop paired.
		elemStack.push( new ElemStackEntry(localName));

		boolean found = super.processCommonElement(localName, a); 
		if( !found ) {
			// TODO if more than one adapter data elements possible, add here
			if( localName.equals(DESKTOP_ELEMENT_NAME ) ) {
				handleDesktopIconAttributes(a);
			} else {
				// An element that is neither common nor a desktop icon is reported here, and no
				// data is added for it.
				reporter.unexpectedElement(localName, a);
			}
		}
	}


	public void endElement(String uri, String localName, String name) {
		elemStack.pop();
	}


	public IAdapterData getAdapterData() {
		return nativeData;
	}

	public URL getSchema() {
		// The schema is resolved from this plugin's own bundle by its symbolic name.
		// FileLocator.find returns null when the file is not found.
		Bundle bundle = Platform.getBundle("com.ibm.cic.common.nativeAdapterData.zos");
		Path schemaXsdPath = new Path("schema/nativeAdapterData.xsd");
		return FileLocator.find(bundle, schemaXsdPath, null);
	}

	

	/**
	 * Runs every check even after the first failure, so all problems in one element are reported
	 * in a single pass, and adds an entry only when none failed. name, workingDirectory, command
	 * and categories are required. arguments, iconPath, description and desktopFile may be absent
	 * and are passed on as null. context is allowed by the key list but never read; it comes from
	 * the access-rights mode instead.
	 */
	private void handleDesktopIconAttributes(Attributes a) {
		
		boolean hasError = false;
		
		
		// A desktop icon nested inside another element is reported as unexpected and is not added.
		if( !isTopLevelElement()) {
			reporter.unexpectedElement(DESKTOP_ELEMENT_NAME, a);
			hasError = true;
		} 
		
		String key[] = {
				DESKTOP_NAME_NAME,
				DESKTOP_WORKING_DIRECTORY_NAME,
				DESKTOP_COMMAND_NAME,
				DESKTOP_ARGUMENTS_NAME,
				DESKTOP_ICON_PATH_NAME,
				DESKTOP_CONTEXT_NAME,
				DESKTOP_CATEGORIES_NAME,
				DESKTOP_DESCRIPTION_NAME,
				DESKTOP_DESKTOP_FILE_NAME,
			}; 

		if( hasUnexpectedAttributes(a, DESKTOP_ELEMENT_NAME , key) ) {
			hasError = true;
		}
		
		
		String name = a.getValue(DESKTOP_NAME_NAME);
		if (null == name) {
			reporter.checkRequiredAttribute(DESKTOP_ELEMENT_NAME, DESKTOP_NAME_NAME, null);
			hasError = true;
		}
 
		String workingDirectory = a.getValue(DESKTOP_WORKING_DIRECTORY_NAME);
		if (null == workingDirectory) {
			reporter.checkRequiredAttribute(DESKTOP_ELEMENT_NAME, DESKTOP_WORKING_DIRECTORY_NAME, null);
			hasError = true;
		}

		String command = a.getValue(DESKTOP_COMMAND_NAME);
		if (null == command) {
			reporter.checkRequiredAttribute(DESKTOP_ELEMENT_NAME, DESKTOP_COMMAND_NAME, null);
			hasError = true;
		}


		String arguments = a.getValue(DESKTOP_ARGUMENTS_NAME); // optional
		
		String iconPath  = a.getValue(DESKTOP_ICON_PATH_NAME);  // optional
		
		String categories = a.getValue(DESKTOP_CATEGORIES_NAME);
		if (null == categories) {
			reporter.checkRequiredAttribute(DESKTOP_ELEMENT_NAME, DESKTOP_CATEGORIES_NAME, null);
			hasError = true;
		}
		
		String description = a.getValue(DESKTOP_DESCRIPTION_NAME);  // optional
		
		String desktopFile = a.getValue(DESKTOP_DESKTOP_FILE_NAME);  // optional

		if (!hasError) {
			
			// For example, an element with name, workingDirectory, command and categories but no
			// iconPath yields an entry whose icon path is null.
			DesktopIconNativeData dEntry = new DesktopIconNativeData(
					name, 
					workingDirectory,
					command, 
					arguments, 
					iconPath, 
					CicCommonSettings.getAccessRightsMode().isAdminMode(), 
					categories,
					description,
					desktopFile);
			
			nativeData.addData(dEntry);
		}
		
	}


	

}
