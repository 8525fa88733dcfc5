/*
 * Records IStatus results as report child sections named Status. Each holds severity name, code
 * and message attributes, plus one StackElement child per stack frame of the status exception.
 * Child ids are the decimal running count fCount, which both the element-reading constructor and
 * createStatusSection advance, so ids stay unique when statuses are added after a reload.
 * getMultiStatus turns the Status children back into a flat MultiStatus, and getSevCode and
 * getSevString translate severities to and from their names.
 */
package com.ibm.cic.dev.core.reports;

import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.dev.p2.internal.OpUtils;

import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Report section holding status entries
 */
public class StatusSection extends XMLReportSection {

	private static final String UNKNOWN = "UNKNOWN"; //$NON-NLS-1$
	private static final String OK = "OK"; //$NON-NLS-1$
	private static final String INFO = "INFO"; //$NON-NLS-1$
	private static final String CANCEL = "CANCEL"; //$NON-NLS-1$
	private static final String WARNING = "WARNING"; //$NON-NLS-1$
	private static final String ERROR = "ERROR"; //$NON-NLS-1$
	private static final String STACK_ELEMENT = "StackElement"; //$NON-NLS-1$
	private static final String MESSAGE = "message"; //$NON-NLS-1$
	private static final String CODE = "code"; //$NON-NLS-1$
	private static final String SEVERITY = "severity"; //$NON-NLS-1$
	private static final String STATUS = "Status"; //$NON-NLS-1$
	/**
	 * Number of Status children so far; its decimal form is the next child's id.
	 */
	private int fCount;

	/**
	 * @param name
	 * @param id
	 * @param parent
	 */
	public StatusSection(String name, String id, XMLReportSection parent) {
		super(name, id);
		// Registers this section in the parent's child map under its id.
		setParent(parent);
	}

	/**
	 * Re-create a report from a document 
	 * 
	 * @param element
	 * @param id
	 * @param parent
	 */
	public StatusSection(Element element, String id, XMLReportSection parent) {
		super(element, id);
		setParent(parent);
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n instanceof Element) {
				Element el = (Element) n;
				if (el.getNodeName().equals(STATUS)) {
					// readChild restores only the element's attributes, so StackElement children
					// are not read back. For three Status elements the ids are 0, 1 and 2, and
					// fCount ends at 3, so the next added status gets id 3.
					readChild(el, String.valueOf(fCount));
					fCount++;
				}
			}
		}
	}

	/**
	 * Add a status
	 * @param s
	 */
	public void addStatus(IStatus s) {
		
		// Nested multi-statuses are flattened recursively and only leaf statuses get sections, so
		// an empty multi-status adds nothing.
		if (s.isMultiStatus()) {
			IStatus[] children = s.getChildren();
			for (int i = 0; i < children.length; i++) {
				addStatus(children[i]);
			}
			return; // don't do the multi status parent, but the leaf children
		} else {
			createStatusSection(s);
		}
	}
	public IStatus getMultiStatus() {
		MultiStatus ms = OpUtils.newMultiStatus();
		// Children are visited in HashMap order, so the result's order need not match the order
		// they were added.
		Iterator iter = fChildren.values().iterator();
		while (iter.hasNext()) {
			XMLReportSection section = (XMLReportSection) iter.next();
			if (STATUS.equals(section.getName())) {
				int sev = getSevCode(section.getAttribute(SEVERITY));
				String msg = section.getAttribute(MESSAGE);
				int code = 0;
				try {
					// A missing or non-numeric code attribute is logged and leaves the code at 0;
					// the exception itself is never restored.
					code = Integer.valueOf(section.getAttribute(CODE)).intValue();	
				} catch (NumberFormatException e) {
					ExceptionUtil.debugLogToReview(e);
				}
				ms.add(new Status(sev, "com.ibm.cic.dev.core", code, msg, null)); //$NON-NLS-1$
			}
		}
		return ms;
	}

	private void createStatusSection(IStatus s) {
		// createChild marks this section dirty, which isDirty keeps reporting until toElement
		// runs.
		XMLReportSection section = this.createChild(STATUS, String.valueOf(fCount));
		section.setAttribute(SEVERITY, getSevString(s.getSeverity()));
		section.setAttribute(CODE, String.valueOf(s.getCode()));
		section.setAttribute(MESSAGE, s.getMessage());
		if (s.getException() != null) {
			Throwable t = s.getException();
			StackTraceElement[] stack = t.getStackTrace();
			for (int i = 0; i < stack.length; i++) {
				XMLReportSection stackSection = section.createChild(STACK_ELEMENT, String.valueOf(i));
				stackSection.setValue(stack[i].toString());
			}
		}
		fCount++;
	}

	/**
	 * @param sevMsg
	 * @return the IStatus severity for the given severity name
	 */
	public static int getSevCode(String sevMsg) {
		// sevMsg must not be null, since equals is called on it; any name not listed, including OK
		// and UNKNOWN, maps to IStatus.OK.
		if (sevMsg.equals(ERROR)) {
			return IStatus.ERROR;
		} else if (sevMsg.equals(WARNING)) {
			return IStatus.WARNING;
		} else if (sevMsg.equals(CANCEL)) {
			return IStatus.CANCEL;
		} else if (sevMsg.equals(INFO)) {
			return IStatus.INFO;
		} else {
			return IStatus.OK;
		}
	}

	/**
	 * @param sevCode
	 * @return the severity name for the given IStatus severity
	 */
	public static String getSevString(int sevCode) {
		switch (sevCode) {
		case IStatus.ERROR: return ERROR;
		case IStatus.CANCEL: return CANCEL;
		case IStatus.WARNING: return WARNING;
		case IStatus.INFO: return INFO;
		case IStatus.OK: return OK;
		// A value that is not exactly one of the five constants, such as a combined bit mask, is
		// named UNKNOWN and reads back through getSevCode as IStatus.OK.
		default: return UNKNOWN;
		}
	}
}
