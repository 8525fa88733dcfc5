/*
 * Builds os400 native adapter data from SAX-style element callbacks into a single
 * NativeAdapterData object. initialize must run first, because it creates the data object and
 * element stack and stores the reporter that every other callback uses. startElement pushes a
 * stack entry for each element and endElement pops it. Elements the common processing does not
 * handle are either desktop icons or reported as unexpected. Valid desktop icons are added to the
 * data that getAdapterData returns, and getSchema locates the XSD inside the bundle.
 */
package com.ibm.cic.common.nativeAdapterData.os400.internal;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeAdapterDataParser;
import com.ibm.cic.common.nativeAdapterData.NativeAdapterData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.ArtifactCommonAttributes;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IErrorReporter;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.nativeAdapterData.os400.DesktopIconNativeData;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.xml.sax.Attributes;

public class NativeAdapterDataParser extends ICommonNativeAdapterDataParser implements IXMLConstants {

	private NativeAdapterData nativeData;
	private IErrorReporter reporter;
	private ElemStack elemStack;

	@Override
	public void initialize(IInstallableUnit iu, IErrorReporter errorReporter) {
		this.nativeData = new NativeAdapterData();
		this.reporter = errorReporter;
		this.elemStack = new ElemStack();
		// initialize the data
		super.initialize(iu, nativeData, elemStack, errorReporter);
	}

	@Override
	public IArtifact startArtifact(String uri, String localName, String qName,
			Attributes attributes, String key) {
		return super.startArtifact(elemStack, reporter, uri, localName, qName, attributes, key);
	}

	@Override
	public void endArtifact() {
		// Removes the top element-stack entry without checking which element it belongs to.
		elemStack.pop();
	}

	@Override
	public IArtifact startArtifactNoKey(String uri, String localName, String qName, Attributes attributes, ArtifactCommonAttributes aca) {
		return super.startArtifactNoKey(elemStack, reporter, uri, localName, qName, attributes, aca);
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The entry is pushed before any check, so endElement's pop is balanced even when the
		// element is reported as unexpected.
		elemStack.push(new ElemStackEntry(localName));
		// When the common processing reports that it handled the element, the os400-specific
		// handling is skipped.
		boolean done = processCommonElement(localName, attributes);
		if (done) {
			return;
		}
		if (localName.equals("desktopIcon_os400")) {
			this.handleDesktopIconAttributes(attributes);
		} else {
			this.reporter.unexpectedElement(localName, attributes);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		elemStack.pop();
	}

	@Override
	public IAdapterData getAdapterData() {
		return nativeData;
	}

	public URL getSchema() {
		Bundle os400Bundle = Platform.getBundle("com.ibm.cic.common.nativeAdapterData.os400"); //$NON-NLS-1$
		Path path = new Path("schema/nativeAdapterData.xsd"); //$NON-NLS-1$
		// FileLocator.find returns null when the schema file is not present in the bundle, and
		// that null is returned unchanged.
		return FileLocator.find(os400Bundle, path, null);
	}

	private void handleDesktopIconAttributes(Attributes attributes) {
		// Every check runs even after an earlier failure, so all problems with one element are
		// reported in a single pass. hadError only decides whether the icon is built.
		boolean hadError = false;
		if (!isTopLevelElement()) { // desktop icons must be top-level elements
			this.reporter.unexpectedElement("desktopIcon_os400", attributes);
			hadError = true;
		}

		if (hasUnexpectedAttributes(attributes, "desktopIcon_os400", new String[] { "name", 
				"workingDirectory", "command", "arguments", "iconPath", 
				"context", "categories", "description", "desktopFile"
		})) {
			hadError = true;
		}

		// get and check the required attributes
		String name = attributes.getValue("name");
		if (name == null) {
			this.reporter.checkRequiredAttribute("desktopIcon_os400", "name", null);
			hadError = true;
		}

		String workingDir = attributes.getValue("workingDirectory");
		if (workingDir == null) { /*Working dir is a mandatory field*/
			this.reporter.checkRequiredAttribute("desktopIcon_os400", "workingDirectory", null);
			hadError = true;
		}

		String command = attributes.getValue("command");
		if (command == null) {
			this.reporter.checkRequiredAttribute("desktopIcon_os400", "command", null);
			hadError = true;
		}

		// arguments, iconPath, description and desktopFile are optional and are passed on as null
		// when absent.
		String arguments = attributes.getValue("arguments");

		String iconPath = attributes.getValue("iconPath");

		String categories = attributes.getValue("categories");
		if (categories == null) {
			this.reporter.checkRequiredAttribute("desktopIcon_os400", "categories", null);
			hadError = true;
		}

		String description = attributes.getValue("description");

		String desktopFilePath = attributes.getValue("desktopFile");

		if (!hadError) {
			// The admin flag comes from the access-rights mode in effect while parsing, not from
			// any attribute.
			DesktopIconNativeData desktopIconData = new DesktopIconNativeData(name, workingDir,
					command, arguments, iconPath, CicCommonSettings.getAccessRightsMode().isAdminMode(),
					categories, description, desktopFilePath);
			this.nativeData.addData(desktopIconData);
		}
	}	
}
