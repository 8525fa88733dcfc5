/*
 * Parses the native adapter data of an installable unit from SAX callbacks, collecting the
 * elements it accepts into one NativeAdapterData. initialize must run first: it creates the data,
 * the error reporter reference and the element stack, and hands them to the superclass. Every
 * element start pushes a stack entry and every end pops one. Elements the inherited
 * processCommonElement does not take are checked here as lumkit or reported as unexpected.
 * getAdapterData returns what was collected.
 */
package com.ibm.cic.common.nativeAdapterData.internal;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeAdapterDataParser;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.ArtifactCommonAttributes;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IErrorReporter;
import com.ibm.cic.common.nativeAdapterData.LumkitNativeData;
import com.ibm.cic.common.nativeAdapterData.NativeAdapterData;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.xml.sax.Attributes;

/**
 * Parser of the adapter data of the platform-neutral native adapter (adapter id "native"): the
 * common native elements and the lumkit element of licence kits.
 */
public class NativeAdapterDataParser extends ICommonNativeAdapterDataParser {

	/**
	 * These are null until initialize runs; the superclass gets the same data and stack objects,
	 * so both sides see one state.
	 */
	private NativeAdapterData nativeData;
	private IErrorReporter reporter;
	private ElemStack elemStack;

	/**
	 * Each call replaces all three objects, so data gathered by an earlier parse is no longer
	 * reachable through this parser.
	 */
	public void initialize(IInstallableUnit iu, IErrorReporter errorReporter) {
		nativeData = new NativeAdapterData();
		reporter = errorReporter;
		elemStack = new ElemStack();
		super.initialize(iu, nativeData, elemStack, errorReporter);
	}

	public IArtifact startArtifact(String uri, String name, String qName, Attributes attributes, String key) {
		return super.startArtifact(elemStack, reporter, uri, name, qName, attributes, key);
	}

	public IArtifact startArtifactNoKey(String uri, String name, String qName, Attributes attributes, ArtifactCommonAttributes aca) {
		return super.startArtifactNoKey(elemStack, reporter, uri, name, qName, attributes, aca);
	}

	/**
	 * Keeps pushes and pops paired; an unbalanced stack would make the nesting checks of later
	 * elements wrong.
	 */
	public void endArtifact() {
		elemStack.pop();
	}

	public void startElement(String uri, String name, String qName, Attributes attributes) {
		// The push comes before any handling, so the element is already on the stack when
		// isTopLevelElement judges its depth.
		elemStack.push(new ElemStackEntry(name));
		if (!processCommonElement(name, attributes)) {
			if (name.equals("lumkit")) { //$NON-NLS-1$
				handleLumkitAttributes(attributes);
			} else {
				reporter.unexpectedElement(name, attributes);
			}
		}
	}

	public void endElement(String uri, String name, String qName) {
		elemStack.pop();
	}

	public IAdapterData getAdapterData() {
		return nativeData;
	}

	public URL getSchema() {
		// The schema is looked up inside this plug-in's bundle through FileLocator, which works
		// whether the bundle is a jar or a folder.
		Bundle bundle = Platform.getBundle("com.ibm.cic.common.nativeAdapterData"); //$NON-NLS-1$
		return FileLocator.find(bundle, new Path("schema/nativeAdapterData.xsd"), null); //$NON-NLS-1$
	}

	/**
	 * lumkit is top-level only and requires ecfPath, the folder of the licence files to enrol.
	 */
	private void handleLumkitAttributes(Attributes atts) {
		boolean hasError = false;
		// Problems are flagged rather than returned at once, so one pass reports every fault of
		// the element; data is added only when none was found.
		if (!isTopLevelElement()) {
			reporter.unexpectedElement("lumkit", atts); //$NON-NLS-1$
			hasError = true;
		}
		if (hasUnexpectedAttributes(atts, "lumkit", new String[] { "ecfPath" })) { //$NON-NLS-1$ //$NON-NLS-2$
			hasError = true;
		}
		String ecfPath = atts.getValue("ecfPath"); //$NON-NLS-1$
		if (ecfPath == null) {
			// The null value is handed to the reporter so that it records the missing required
			// attribute.
			reporter.checkRequiredAttribute("lumkit", "ecfPath", ecfPath); //$NON-NLS-1$ //$NON-NLS-2$
			hasError = true;
		}
		if (!hasError)
			nativeData.addData(new LumkitNativeData(ecfPath));
	}
}
