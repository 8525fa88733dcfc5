/*
 * Parses a DOM document into collector settings. The constructor reads the attributes of the
 * single ies root, then every platform element into a map keyed by name, then every component
 * element into a list. It throws a CoreException on a duplicate platform name or on a component
 * whose validation reports an error. The getters expose the results and turn empty attribute
 * strings into null.
 */
package com.ibm.cic.dev.core.ies.collector.internal;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * Reads in an 'ies collector' document
 * 
 */
public class CollectorDocument {

	private static final String COMPONENT = "component"; //$NON-NLS-1$
	private static final String PLATFORM = "platform"; //$NON-NLS-1$
	private static final String REPORT = "report"; //$NON-NLS-1$
	private static final String STYLESHEET = "stylesheet"; //$NON-NLS-1$

	private static final String WEBROOT = "webroot"; //$NON-NLS-1$
	private static final String IES = "ies"; //$NON-NLS-1$

	private Document fDoc;

	/**
	 * Platform definitions keyed by name, used to detect duplicates while reading.
	 */
	private HashMap fPlatforms;

	private ArrayList fComps;

	private String fURLRoot;

	private String fStyleSheet;

	private String fReport;

	public CollectorDocument(Document doc) throws CoreException {
		fDoc = doc;
		fPlatforms = new HashMap();
		fComps = new ArrayList();

		readRoot();
		readPlatforms();
		readComponents();
	}

	/**
	 * With zero or several ies elements, all three root attributes stay null. DOM getAttribute
	 * returns an empty string for a missing attribute.
	 */
	protected void readRoot() {
		NodeList list = fDoc.getElementsByTagName(IES);
		if (list.getLength() == 1) {
			Element root = (Element) list.item(0);
			fURLRoot = root.getAttribute(WEBROOT);
			fStyleSheet = root.getAttribute(STYLESHEET);
			fReport = root.getAttribute(REPORT);
		}
	}

	protected void readPlatforms() throws CoreException {
		NodeList plats = fDoc.getElementsByTagName(PLATFORM);
		for (int i = 0; i < plats.getLength(); i++) {
			Element pEl = (Element) plats.item(i);
			PlatformDefinition def = new PlatformDefinition(pEl);
			// A second platform with a name already in the map aborts the whole parse instead of
			// overwriting the first.
			if (fPlatforms.get(def.getName()) != null) {
				throw new CoreException(new Status(IStatus.ERROR,
						"com.ibm.cic.dev.core", "Duplicate platform definition for " + def.getName())); //$NON-NLS-1$ //$NON-NLS-2$
			}
			fPlatforms.put(def.getName(), def);
		}
	}

	protected void readComponents() throws CoreException {
		NodeList comps = fDoc.getElementsByTagName(COMPONENT);
		for (int i = 0; i < comps.getLength(); i++) {
			Element cEl = (Element) comps.item(i);

			ComponentDefinition def = new ComponentDefinition(cEl);
			IStatus vStat = def.isValid();
			// Only an ERROR status stops parsing; any other severity still adds the component.
			if (vStat.matches(IStatus.ERROR)) {
				throw new CoreException(vStat);
			}
			fComps.add(def);
		}
	}

	public String getWebRoot() {
		// A present but empty webroot becomes null, so callers need only a null check.
		if (fURLRoot != null && fURLRoot.length() == 0) {
			return null;
		}
		return fURLRoot;
	}

	public String getStyleSheet() {
		if (fStyleSheet != null && fStyleSheet.length() == 0) {
			return null;
		}
		return fStyleSheet;
	}

	public String getReportPath() {
		if (fReport != null && fReport.length() == 0) {
			return null;
		}
		return fReport;
	}

	public ComponentDefinition[] getComponentDefinitions() {
		ComponentDefinition[] ret = new ComponentDefinition[fComps.size()];
		return (ComponentDefinition[]) fComps.toArray(ret);
	}

	public PlatformDefinition[] getPlatforms() {
		PlatformDefinition[] ret = new PlatformDefinition[fPlatforms.size()];
		// HashMap iteration gives platforms in no particular order, not document order.
		return (PlatformDefinition[]) fPlatforms.values().toArray(ret);
	}

}
