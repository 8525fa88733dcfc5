/*
 * Turns the SAX events for a Linux native adapter-data document into entries on one
 * NativeLinuxAdapterData object. initialize must run first: it creates that object and the element
 * stack and hands both to the parent class. Each start callback pushes an ElemStackEntry and each
 * end callback pops it, so the stack's top is always the element being read. The parent class gets
 * the first chance at each element and at its text. Validation failures go to the reporter, and
 * the element's data is not built.
 */
package com.ibm.cic.common.nativeAdapterData.linux.internal;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeAdapterDataParser;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.ArtifactCommonAttributes;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IErrorReporter;
import com.ibm.cic.common.nativeAdapterData.CreateFileNativeData;
import com.ibm.cic.common.nativeAdapterData.CreateUninstallerNativeData;
import com.ibm.cic.common.nativeAdapterData.EnvironmentNativeData;
import com.ibm.cic.common.nativeAdapterData.LineNativeData;
import com.ibm.cic.common.nativeAdapterData.linux.DesktopIconLinuxNativeData;
import com.ibm.cic.common.nativeAdapterData.linux.NativeLinuxAdapterData;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.xml.sax.Attributes;

/**
 *  Parser to handle native linux data
 * 
 */
public class NativeLinuxAdapterDataParser extends ICommonNativeAdapterDataParser implements IXMLConstants {

	/**
	 * Holds every entry built during one parse, and getAdapterData returns it. It is replaced on
	 * each initialize call.
	 */
	private NativeLinuxAdapterData	nativeData;
	private IErrorReporter			reporter;
	/**
	 * Shared with the parent class and mirrors the open elements. An entry's data field carries a
	 * built node so that nested elements can reach it.
	 */
	private ElemStack				elemStack;

	/**
	 * A second call starts over with an empty result and a fresh stack.
	 */
	public void initialize(IInstallableUnit iu, IErrorReporter reporter) {

		this.nativeData = new NativeLinuxAdapterData();
		this.reporter = reporter;
		this.elemStack = new ElemStack();
		/*
		 * Call initialize on the parent.
		 */
		super.initialize(iu, nativeData, elemStack, reporter);
	}

	public IArtifact startArtifact(String namespaceURI, String localName, String qName, Attributes atts, String zipURI) {
		// The push comes before the type check, so endArtifact's pop stays balanced even when null
		// is returned.
		elemStack.push(new ElemStackEntry(localName));
		String type = atts.getValue("", "type"); //$NON-NLS-1$
		// A missing type is accepted just like "zip".
		if (type != null && !type.equals("zip")) {
			reporter.invalidAttributeValue(localName, "type", type); //$NON-NLS-1$
			return null;
		}
		return handleZipAttributes(zipURI, atts);
	}

	public IArtifact startArtifactNoKey(String namespaceURI, String localName, String qName, Attributes atts, ArtifactCommonAttributes aca) {
		return super.startArtifactNoKey(elemStack, reporter, namespaceURI, localName, qName, atts, aca);
	}

	/**
	 * This pop pairs with the push in startArtifact. It runs whether or not an artifact was
	 * returned.
	 */
	public void endArtifact() {
		/*
		 * Pop the end element
		 */
		elemStack.pop();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {
		// The push comes before dispatch, so the handlers below can read and annotate the top
		// entry and its parent.
		elemStack.push(new ElemStackEntry(localName));

		// Only elements the common parser does not claim reach this Linux-specific dispatch.
		if (!processCommonElement(localName, attributes)) {
			if (localName.equals("desktopIcon_linux")) {
				handleDesktopIconLinuxAttributes(attributes);
			} else if (localName.equals("createFile")) {
				handleCreateFileAttributes(attributes);
			} else if (localName.equals("line") && "createFile".equals(getParentElementName())) {
				handleLineAttributes(attributes);
			} else if (localName.equals("createUninstaller")) {
				handleCreateUninstallerAttributes(attributes);
			} else if (localName.equals("environment")) {
				handleEnvironmentAttributes(attributes);
			} else {
				reporter.unexpectedElement(localName, attributes);
			}
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) {
		elemStack.pop();
	}

	public void characters(String str) {
		// Text is routed by the name of the innermost open element.
		String name = elemStack.top().name;
		if (name.equals("line") && "createFile".equals(getParentElementName())) {
			// The line text may come in several chunks; it is dropped if the line failed validation.
			LineNativeData line = (LineNativeData) elemStack.top().data;
			if (line != null) {
				line.addLineText(str);
			}
		} else if (!processCommonCharacters(name, str)) {
			reporter.unexpectedCharacterData(str);
		}
	}

	public IAdapterData getAdapterData() {
		return nativeData;
	}

	public URL getSchema() {
		// getBundle returns null if the bundle is not installed. find returns null if the schema
		// file is not in it.
		Bundle bundle = Platform.getBundle("com.ibm.cic.common.nativeAdapterData.linux");
		Path schemaPath = new Path("schema/nativeAdapterData.xsd"); //$NON-NLS-1$
		return FileLocator.find(bundle, schemaPath, null);
	}

	/**
	 * Handler for the desktopIcon_linux elements
	 * 
	 */
	private void handleDesktopIconLinuxAttributes(Attributes atts) {
		// Every check runs even after one fails, so all problems with the element are reported in
		// one pass.
		boolean hasError = false;
		if (!isTopLevelElement()) {
			reporter.unexpectedElement("desktopIcon_linux", atts);
			hasError = true;
		}
		// These nine names are the only attributes allowed. Any other attribute marks the element
		// as an error.
		String attrNames[] = new String[9];
		attrNames[0] = "name";
		attrNames[1] = "workingDirectory";
		attrNames[2] = "command";
		attrNames[3] = "arguments";
		attrNames[4] = "iconPath";
		attrNames[5] = "context";
		attrNames[6] = "categories";
		attrNames[7] = "description";
		attrNames[8] = "desktopFile";
		if (hasUnexpectedAttributes(atts, "desktopIcon_linux", attrNames)) {
			hasError = true;
		}
		String name = atts.getValue("name");
		if (name == null) {
			reporter.checkRequiredAttribute("desktopIcon_linux", "name", name);
			hasError = true;
		}
		String workingDir = atts.getValue("workingDirectory");
		if (workingDir == null) {
			reporter.checkRequiredAttribute("desktopIcon_linux", "workingDirectory", workingDir);
			hasError = true;
		}
		String command = atts.getValue("command");
		if (command == null) {
			reporter.checkRequiredAttribute("desktopIcon_linux", "command", command);
			hasError = true;
		}
		String arguments = atts.getValue("arguments"); // null allowed
		String iconPath = atts.getValue("iconPath"); // null allowed
		String context = atts.getValue("context");
		if (context == null) {
			reporter.checkRequiredAttribute("desktopIcon_linux", "context", context);
			hasError = true;
		} else if (!context.equals("ALL_USER") && !context.equals("CURR_USER")) {
			reporter.invalidAttributeValue("desktopIcon_linux", "context", context);
			hasError = true;
		}
		String categories = atts.getValue("categories");
		if (categories == null) {
			reporter.checkRequiredAttribute("desktopIcon_linux", "categories", categories);
			hasError = true;
		}

		String description = atts.getValue("description"); // null allowed
		String desktopFile = atts.getValue("desktopFile"); // null allowed

		if (!hasError) {
			// The context becomes a boolean: "ALL_USER" gives true and "CURR_USER" gives false.
			// context cannot be null here because its null case set hasError.
			DesktopIconLinuxNativeData desktopIconData = new DesktopIconLinuxNativeData(null, name, workingDir, command, arguments, iconPath,
					context.equals("ALL_USER"), categories, description, desktopFile);
			nativeData.addData(desktopIconData);
		}
	}

	/**
	 * createFile is top-level only and requires file; resolveString is false unless "true" or
	 * "yes". The node is kept on the stack entry so that its line elements attach to it.
	 */
	private void handleCreateFileAttributes(Attributes atts) {
		boolean hasError = false;
		if (!isTopLevelElement()) {
			reporter.unexpectedElement("createFile", atts);
			hasError = true;
		}
		if (hasUnexpectedAttributes(atts, "createFile", new String[] { "file", "resolveString" })) {
			hasError = true;
		}
		String file = atts.getValue("file");
		if (file == null) {
			reporter.checkRequiredAttribute("createFile", "file", file);
			hasError = true;
		}
		String resolveString = atts.getValue("resolveString");
		if (!hasError) {
			// For example, resolveString="yes" gives true, while a missing attribute gives false
			// without calling isAttributeTrue.
			CreateFileNativeData data = new CreateFileNativeData(file, resolveString != null && isAttributeTrue(resolveString));
			nativeData.addData(data);
			// If validation failed, data stays null, so child lines find no parent and are not
			// attached to any file.
			elemStack.top().data = data;
		}
	}

	/**
	 * A line takes no attributes; its text arrives through characters.
	 */
	private void handleLineAttributes(Attributes atts) {
		if (hasUnexpectedAttributes(atts, "line", new String[0])) {
			return;
		}
		LineNativeData data = new LineNativeData();
		// top(-1) is the createFile entry. startElement only calls this method when the parent is
		// createFile, so the cast holds.
		CreateFileNativeData parent = (CreateFileNativeData) elemStack.top(-1).data;
		if (parent != null) {
			parent.addChild(data);
		}
		// The line is stored even when it has no parent, so characters can still append its text.
		elemStack.top().data = data;
	}

	/**
	 * createUninstaller is top-level only; every attribute may be left out.
	 */
	private void handleCreateUninstallerAttributes(Attributes atts) {
		boolean hasError = false;
		if (!isTopLevelElement()) {
			reporter.unexpectedElement("createUninstaller", atts);
			hasError = true;
		}
		if (hasUnexpectedAttributes(atts, "createUninstaller", new String[] { "location", "uninstaller", "inputFile" })) {
			hasError = true;
		}
		if (!hasError) {
			// Absent attributes are passed as null.
			nativeData.addData(new CreateUninstallerNativeData(atts.getValue("location"), atts.getValue("uninstaller"), atts
					.getValue("inputFile")));
		}
	}

	/**
	 * environment is top-level only and requires name and value; append and prepend are false
	 * unless "true" or "yes".
	 */
	private void handleEnvironmentAttributes(Attributes atts) {
		boolean hasError = false;
		if (!isTopLevelElement()) {
			reporter.unexpectedElement("environment", atts);
			hasError = true;
		}
		if (hasUnexpectedAttributes(atts, "environment", new String[] { "name", "value", "append", "prepend", "context" })) {
			hasError = true;
		}
		String name = atts.getValue("name");
		if (name == null) {
			reporter.checkRequiredAttribute("environment", "name", name);
			hasError = true;
		}
		String value = atts.getValue("value");
		if (value == null) {
			reporter.checkRequiredAttribute("environment", "value", value);
			hasError = true;
		}
		String append = atts.getValue("append");
		String prepend = atts.getValue("prepend");
		if (!hasError) {
			// Unlike desktopIcon_linux, context is passed through unchecked and may be null.
			nativeData.addData(new EnvironmentNativeData(name, value, append != null && isAttributeTrue(append), prepend != null
					&& isAttributeTrue(prepend), atts.getValue("context")));
		}
	}

}
