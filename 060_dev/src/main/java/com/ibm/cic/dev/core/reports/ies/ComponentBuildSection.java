/*
 * Keeps one component's part of a build report as an XML section, built either from a
 * ComponentDefinition for a new run or from a saved componentBuild element. Features and bundles
 * become generic child sections under "feature:" or "bundle:" keys. Platform builds are stored in
 * fChildren under their id, and the statusLog child is held apart in fStatus. getPlatformBuilds
 * and getPlatformBuildSection read platform builds back out of the same fChildren map.
 */
package com.ibm.cic.dev.core.reports.ies;

import com.ibm.cic.dev.core.ies.collector.internal.ComponentDefinition;
import com.ibm.cic.dev.core.ies.collector.internal.PlatformDefinition;
import com.ibm.cic.dev.core.reports.StatusSection;
import com.ibm.cic.dev.core.reports.XMLReportSection;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentBuildSection extends XMLReportSection {

	private static final String STATUS = "status";//$NON-NLS-1$
	private static final String STATUS_LOG = "statusLog";//$NON-NLS-1$
	private static final String BUNDLE = "bundle";//$NON-NLS-1$
	private static final String FEATURE = "feature";//$NON-NLS-1$
	public static final String COMPONENT_BUILD = "componentBuild";//$NON-NLS-1$
	private static final String ATTR_STATUS = "status";//$NON-NLS-1$
	private static final String ATTR_NAME = "name";//$NON-NLS-1$
	private static final String ATTR_ACTIVITY = "activity";//$NON-NLS-1$
	private static final String ATTR_VERSION = "version";//$NON-NLS-1$
	private static final String ATTR_ID = "id";//$NON-NLS-1$
	private StatusSection fStatus;
	
	public ComponentBuildSection(ComponentDefinition def) {
		super(COMPONENT_BUILD, def.getLabel());
		// The id attribute is the label after safeId, and the name attribute keeps the raw label,
		// which getComponentName returns.
		setAttribute(ATTR_ID, safeId(def.getLabel()));
		setAttribute(ATTR_NAME, def.getLabel());
		// The status section id is the label with "status" appended, so a label "core" gives
		// "corestatus".
		fStatus = new StatusSection(STATUS_LOG, def.getLabel() + STATUS,
				this);
	}

	/**
	 * fStatus is assigned here only when the element has a statusLog child.
	 */
	public ComponentBuildSection(Element element) {
		super(COMPONENT_BUILD, element.getAttribute(ATTR_NAME));
		setElement(element);
		NodeList children = element.getChildNodes();
		Node n;
		for (int i = 0; i < children.getLength(); i++) {
			n = children.item(i);
			// Skips text and comment nodes, such as whitespace between child elements.
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element e = (Element) n;
			if (STATUS_LOG.equals(e.getNodeName())) {
				fStatus = new StatusSection(e, e.getAttribute(ATTR_ID), this);
			} else if ("platformBuild".equals(e
					.getNodeName())) {
				PlatformBuildSection pbs = new PlatformBuildSection(e, e
						.getAttribute(ATTR_ID), this);
				// The id key matches the one getPlatformBuildSection looks up, so a reloaded
				// platform build is found again rather than recreated.
				fChildren.put(pbs.getId(), pbs);
			} else {
				// Any other element becomes a generic child section, keyed by its element name and
				// id, so a feature and a bundle of one id are both kept.
				XMLReportSection child = createChild(e.getNodeName(), e.getNodeName() + ':' + e.getAttribute(ATTR_ID));
				// Copies every attribute across, so reloaded features and bundles keep both id and
				// version.
				NamedNodeMap attrs = e.getAttributes();
				for (int j = 0; j < attrs.getLength(); j++)
					child.setAttribute(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
			}
		}
	}

	public void setActivity(String activity) {
		setAttribute(ATTR_ACTIVITY, activity);
	}

	public void setStatus(String statusSev) {
		setAttribute(ATTR_STATUS, statusSev);
	}

	public void setStatus(int sev) {
		setStatus(StatusSection.getSevString(sev));
	}

	/**
	 * Uses the same "feature:" key form as the element constructor, so re-adding a reloaded
	 * feature reaches the same key. For example, addFeature("a", "1.0") uses "feature:a".
	 */
	public void addFeature(String id, String ver) {
		XMLReportSection section = createChild(FEATURE, FEATURE + ':' + id);
		section.setAttribute(ATTR_ID, id);
		section.setAttribute(ATTR_VERSION, ver);
	}

	public void addBundle(String id, String ver) {
		XMLReportSection section = createChild(BUNDLE, BUNDLE + ':' + id);
		section.setAttribute(ATTR_ID, id);
		section.setAttribute(ATTR_VERSION, ver);
	}

	/**
	 * Looks up by the platform's name, which is its id attribute. If there is none, it constructs
	 * a new section with this one as parent.
	 */
	public PlatformBuildSection getPlatformBuildSection(PlatformDefinition def) {
		PlatformBuildSection existing = (PlatformBuildSection) fChildren
				.get(def.getName());
		if (existing == null)
			existing = new PlatformBuildSection(def, this);
		return existing;
	}

	public PlatformBuildSection getPlatformBuildSection(String id, String name) {
		PlatformBuildSection existing = (PlatformBuildSection) fChildren
				.get(id);
		if (existing == null)
			existing = new PlatformBuildSection(id, name, this);
		return existing;
	}

	/**
	 * Filters children by type, leaving out feature, bundle and other generic sections. The order
	 * follows fChildren's value iteration.
	 */
	public PlatformBuildSection[] getPlatformBuilds() {
		ArrayList arr = new ArrayList();
		Iterator iter = fChildren.values().iterator();
		Object next;
		while (iter.hasNext()) {
			next = iter.next();
			if (next instanceof PlatformBuildSection)
				arr.add(next);
		}
		PlatformBuildSection[] ret = new PlatformBuildSection[arr.size()];
		ret = (PlatformBuildSection[]) arr.toArray(ret);
		arr.clear();
		arr = null;
		return ret;
	}

	public void addStatus(IStatus s) {
		this.fStatus.addStatus(s);
	}

	public StatusSection getStatusSection() {
		return this.fStatus;
	}
	
	public String getComponentName() {
		return getAttribute(ATTR_NAME);
	}
}
