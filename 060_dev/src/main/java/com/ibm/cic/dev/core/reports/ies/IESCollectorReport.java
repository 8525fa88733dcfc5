/*
 * Builds the XML report for a whole build run. The root BuildReport element carries attributes for
 * the build id, start and end times, the log path and the composite repository locations. It holds
 * one ComponentBuildSection per component, keyed by label, plus a top-level statusLog section. The
 * report is created fresh for a run or reloaded from a parsed Document. Its path helpers turn file
 * locations into "./"-style paths under the build root, or into web paths under a root URL.
 */
package com.ibm.cic.dev.core.reports.ies;

import com.ibm.cic.dev.core.ies.collector.internal.ComponentDefinition;
import com.ibm.cic.dev.core.reports.StatusSection;
import com.ibm.cic.dev.core.reports.XMLReport;
import com.ibm.cic.dev.core.reports.XMLReportSection;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IESCollectorReport extends XMLReport {

	private static final String FSLASH = "/";//$NON-NLS-1$
	private static final String DOT = ".";//$NON-NLS-1$
	private static final String DELIMITERS = "\\/";//$NON-NLS-1$
	private static final String ACTIVITY = "activity";//$NON-NLS-1$
	private static final String END_TIME = "endTime";//$NON-NLS-1$
	private static final String BUILD_LOG = "buildLog";//$NON-NLS-1$
	private static final String BUILD_ID = "buildId";//$NON-NLS-1$
	private static final String START_TIME = "startTime";//$NON-NLS-1$
	private static final String ID = "id";//$NON-NLS-1$
	private static final String STATUS = "status";//$NON-NLS-1$
	private static final String STATUS_LOG = "statusLog";//$NON-NLS-1$
	private static final String ROOT = "root";//$NON-NLS-1$
	private static final String BUILD_REPORT = "BuildReport";//$NON-NLS-1$
	private static final String ARTIFACT_COMPOSITE = "artifactComposite";//$NON-NLS-1$
	private static final String METADATA_COMPOSITE = "metadataComposite";//$NON-NLS-1$
	private StatusSection fStatus;
	private File fBuildRoot;
	private URL fWebRoot;

	/**
	 * The build root set here is the base that makeRelativePath, and so the log, stylesheet and
	 * composite setters, measure against. The start time is taken when the report is constructed.
	 */
	public IESCollectorReport(File outputPath, File buildRoot, URL webRoot,
			String styleSheet, String buildId) {
		super(BUILD_REPORT, ROOT);
		fBuildRoot = buildRoot;
		setFile(outputPath);
		if (styleSheet != null)
			setStyleSheet(styleSheet, true);
		this.fWebRoot = webRoot;

		// Set up the main status section
		fStatus = new StatusSection(STATUS_LOG, STATUS, this);
		// The status id is the build id after safeId, followed by "status".
		fStatus.setAttribute(ID, safeId(buildId) + STATUS);

		// Set the start time and the build id
		setAttribute(START_TIME, makeTimeDateStamp());
		setAttribute(BUILD_ID, buildId);
	}

	/**
	 * If the document does not contain exactly one BuildReport element, this returns with no
	 * element set. fBuildRoot and fWebRoot are not restored by this constructor.
	 */
	public IESCollectorReport(Document doc) {
		NodeList els = doc.getElementsByTagName(BUILD_REPORT);
		if (els.getLength() != 1)
			return;
		Element el = (Element) els.item(0);
		setElement(el);
		this.fSectionId = ROOT;
		NodeList nodes = el.getChildNodes();
		Node n;
		for (int i = 0; i < nodes.getLength(); i++) {
			n = nodes.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element e = (Element) n;
			// Only componentBuild and statusLog children are read back. Any other child element is
			// ignored.
			if (ComponentBuildSection.COMPONENT_BUILD.equals(n.getNodeName())) {
				ComponentBuildSection cbs = new ComponentBuildSection(e);
				addChild(cbs);
			} else if (STATUS_LOG.equals(n.getNodeName())) {
				fStatus = new StatusSection(e, STATUS, this);
			}
		}
	}

	/**
	 * Uses a medium date style and a long time style in the default locale.
	 */
	private String makeTimeDateStamp() {
		Date now = Calendar.getInstance().getTime();
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG)
				.format(now);
	}

	public void setStyleSheet(File ssPath) {
		setStyleSheet(makeRelativePath(ssPath), true);
	}

	public void setLogPath(File log) {

		if (log != null)
			setAttribute(BUILD_LOG, makeRelativePath(log));
	}

	public void setBuildId(String id) {
		setAttribute(BUILD_ID, id);
	}

	public String getBuildId() {
		return getAttribute(BUILD_ID);
	}

	public void setStartTime(String dateTime) {
		setAttribute(START_TIME, dateTime);
	}

	public void setEndTime(String endTime) {
		setAttribute(END_TIME, endTime);
	}

	public void setStatus(String statusMsg) {
		setAttribute(STATUS, statusMsg);
	}

	public void setStatus(int sevCode) {
		setStatus(StatusSection.getSevString(sevCode));
	}

	public void setActivity(String activity) {
		setAttribute(ACTIVITY, activity);
	}

	public void addStatus(IStatus s) {
		this.fStatus.addStatus(s);
	}

	/**
	 * Walks the input and build-root paths token by token, splitting on both slash kinds. At the
	 * first differing token it appends that input token and everything after it, behind "./". For
	 * example, root /b/r and input /b/r/logs/a.log give "./logs/a.log". Input /x/y under the same
	 * root gives "./x/y". An input no deeper than the root gives ".". The output always uses
	 * forward slashes.
	 */
	public String makeRelativePath(File input) {
		StringTokenizer outputTok = new StringTokenizer(
				input.getAbsolutePath(), DELIMITERS);
		StringBuffer path = new StringBuffer(DOT);
		StringTokenizer rootTok = new StringTokenizer(fBuildRoot
				.getAbsolutePath(), DELIMITERS);
		String tok;
		String outTok;
		while (rootTok.hasMoreTokens() && outputTok.hasMoreTokens()) {
			tok = rootTok.nextToken();
			outTok = outputTok.nextToken();
			if (!tok.equals(outTok)) {
				path.append(FSLASH);
				path.append(outTok);
				break;
			}
		}
		while (outputTok.hasMoreTokens()) {
			path.append(FSLASH);
			path.append(outputTok.nextToken());
		}
		return path.toString();
	}

	/**
	 * Follows the same token walk as makeRelativePath, but the prefix is the URL's external form
	 * instead of ".". For example, srcRoot /b and input /b/r1/meta give the web root text followed
	 * by "/r1/meta".
	 */
	public static String makeWebPath(URL webRoot, File srcRoot, File input) {
		StringTokenizer outputTok = new StringTokenizer(
				input.getAbsolutePath(), DELIMITERS);
		StringBuffer path = new StringBuffer(webRoot.toExternalForm());
		StringTokenizer rootTok = new StringTokenizer(srcRoot.getAbsolutePath(),
				DELIMITERS);
		String tok, outTok;
		while (rootTok.hasMoreTokens() && outputTok.hasMoreTokens()) {
			tok = rootTok.nextToken();
			outTok = outputTok.nextToken();
			if (!tok.equals(outTok)) {
				path.append(FSLASH);
				path.append(outTok);
				break;
			}
		}
		while (outputTok.hasMoreTokens()) {
			path.append(FSLASH);
			path.append(outputTok.nextToken());
		}
		return path.toString();
	}

	public URL getWebRoot() {
		return this.fWebRoot;
	}

	public File getBuildRoot() {
		return this.fBuildRoot;
	}

	public void setDone() {
		setEndTime(makeTimeDateStamp());
	}

	/**
	 * Repeated calls with the same label return the same section. If the entry under that label is
	 * absent or is not a ComponentBuildSection, a new section replaces it.
	 */
	public ComponentBuildSection getComponentSection(ComponentDefinition def) {
		XMLReportSection section = getChild(def.getLabel());
		if (section instanceof ComponentBuildSection) {
			return (ComponentBuildSection) section;
		} else {
			ComponentBuildSection created = new ComponentBuildSection(def);
			this.fChildren.put(def.getLabel(), created);
			return created;
		}
	}

	public ComponentBuildSection[] getComponentBuildSections() {
		ArrayList ret = new ArrayList(fChildren.size());
		Iterator iter = this.fChildren.values().iterator();
		Object next;
		while (iter.hasNext()) {
			next = iter.next();
			if (next instanceof ComponentBuildSection)
				ret.add(next);
		}
		ComponentBuildSection[] arr = new ComponentBuildSection[ret.size()];
		arr = (ComponentBuildSection[]) ret.toArray(arr);
		ret.clear();
		ret = null;
		return arr;
	}

	/**
	 * Stores the path relative to the build root, not an absolute path.
	 */
	public void setMainMetadataComposite(File path) {
		setAttribute(METADATA_COMPOSITE, makeRelativePath(path));
	}

	public String getMainMetadataComposite() {
		return getAttribute(METADATA_COMPOSITE);
	}

	public void setMainArtifactComposite(File path) {
		setAttribute(ARTIFACT_COMPOSITE, makeRelativePath(path));
	}

	public String getMainArtifactComposite() {
		return getAttribute(ARTIFACT_COMPOSITE);
	}

	public StatusSection getStatusSection() {
		return this.fStatus;
	}
}
