/*
 * Models one platform build inside a component build report as an XML section. Target os, arch and
 * ws, activity, status and repository paths are kept as attributes, and the section owns a child
 * status log. A section is built fresh from ids, built from a platform definition, or rebuilt by
 * re-reading an existing element. Individual IStatus entries go to the status log through
 * addStatus.
 */
package com.ibm.cic.dev.core.reports.ies;

import com.ibm.cic.dev.core.ies.collector.internal.PlatformDefinition;
import com.ibm.cic.dev.core.reports.StatusSection;
import com.ibm.cic.dev.core.reports.XMLReportSection;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PlatformBuildSection extends XMLReportSection {
	private static final String STATS = "stats";
	private static final String STATUS_LOG = "statusLog";
	private static final String ACTIVITY = "activity";
	private static final String STATUS = "status";
	private static final String ARTIFACTS = "artifacts";
	private static final String METADATA = "metadata";
	private static final String ID = "id";
	private static final String NAME = "name";
	public static final String PLATFORM_BUILD = "platformBuild";
	private static final String OSGI_WS = "osgi.ws";
	private static final String OSGI_ARCH = "osgi.arch";
	private static final String OSGI_OS = "osgi.os";
	/**
	 * Child status log; it stays null when the section is read back from an element with no
	 * statusLog child, and addStatus then throws a NullPointerException.
	 */
	private StatusSection fStatus;

	public PlatformBuildSection(String id, String name, ComponentBuildSection parent) {
		super(PLATFORM_BUILD, id);
		setAttribute(NAME, name);
		setAttribute(ID, safeId(id));
		setParent(parent);
		fStatus = new StatusSection(STATUS_LOG, STATS, this);
		// The log id joins safeId of this id, safeId of the parent's id and the word status, so
		// the log is tied to both this platform and its component.
		fStatus.setAttribute(ID, new StringBuffer(String.valueOf(safeId(id))).append(safeId(parent.getId())).append(STATUS).toString());
	}

	public PlatformBuildSection(Element el, String id, ComponentBuildSection parent) {
		super(el, id);
		setParent(parent);
		NodeList l = el.getElementsByTagName(STATUS_LOG);
		if (l.getLength() > 0) {
			Element e = (Element) l.item(0);
			// Reuses the first statusLog element found and takes its id from the stored attribute
			// instead of rebuilding it.
			fStatus = new StatusSection(e, e.getAttribute(ID), this);
		}
	}

	public PlatformBuildSection(PlatformDefinition def, ComponentBuildSection compSection) {
		// The definition's name serves as both id and name, and os, arch and ws are written only
		// when the definition supplies them.
		this(def.getName(), def.getName(), compSection);
		if (def.getOs() != null) {
			setAttribute(OSGI_OS, def.getOs());
		}
		if (def.getArch() != null) {
			setAttribute(OSGI_ARCH, def.getArch());
		}
		if (def.getWS() != null) {
			setAttribute(OSGI_WS, def.getWS());
		}
	}

	public void setActivity(String activity) {
		setAttribute(ACTIVITY, activity);
	}

	public void setStatus(String stat) {
		setAttribute(STATUS, stat);
	}

	public void setStatus(int sev) {
		// Maps the numeric severity to its text form through StatusSection and stores that text as
		// the status attribute.
		setStatus(StatusSection.getSevString(sev));
	}

	public void addStatus(IStatus s) {
		fStatus.addStatus(s);
	}

	public void setOs(String os) {
		setAttribute(OSGI_OS, os);
	}

	public String getOs() {
		return getAttribute(OSGI_OS);
	}

	public void setArch(String arch) {
		setAttribute(OSGI_ARCH, arch);
	}

	public String getArch() {
		return getAttribute(OSGI_ARCH);
	}

	public void setWs(String ws) {
		setAttribute(OSGI_WS, ws);
	}

	public String getWs() {
		return getAttribute(OSGI_WS);
	}

	public void setArtifactRepo(String path) {
		setAttribute(ARTIFACTS, path);
	}

	public String getArtifactRepository() {
		return getAttribute(ARTIFACTS);
	}

	public void setMetadataRepo(String path) {
		setAttribute(METADATA, path);
	}

	public String getMetadataRepository() {
		return getAttribute(METADATA);
	}

	public StatusSection getStatusSection() {
		return fStatus;
	}
}
