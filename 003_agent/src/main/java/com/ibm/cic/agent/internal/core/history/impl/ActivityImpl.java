/*
 * Stores one history activity as an XML element. The scalar data live in string attributes and the
 * offerings are child elements. Every getter reads its attribute back, so the type and the status
 * severity are stored and parsed as decimal integers. Ending an activity stamps the current time
 * and then hands the activity to its history, if one has been set.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.core.history.IActivity;
import com.ibm.cic.agent.internal.core.history.IHistory;
import com.ibm.cic.agent.internal.core.history.IOfferingInfo;
import com.ibm.cic.common.logging.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An "activity" element: type, start and end time, status and log file as
 * attributes, the offerings as children. The status is kept as its severity
 * and message.
 */
public class ActivityImpl extends XMLElement implements IActivity {

	/**
	 * Not kept as an attribute. An activity rebuilt from a parsed file has no history until
	 * setHistory is called, so until then endActivity only sets the end time.
	 */
	private IHistory history;

	public ActivityImpl() {
		super("activity"); //$NON-NLS-1$
	}

	public ActivityImpl(int activityType) {
		this();
		addAttribute("type", Integer.toString(activityType)); //$NON-NLS-1$
	}

	/**
	 * Throws NumberFormatException when the type attribute is missing, as for an activity made
	 * with the no-argument constructor that was never given one.
	 */
	public int getActivityType() {
		return Integer.parseInt(getAttribute("type")); //$NON-NLS-1$
	}

	public IHistory getHistory() {
		return history;
	}

	public void setHistory(IHistory history) {
		this.history = history;
	}

	public void addOffering(IOfferingInfo offering) {
		addChild(offering);
	}

	public Iterator getAllOfferings() {
		return offerings().iterator();
	}

	public Object[] getAllOfferingArray() {
		return offerings().toArray();
	}

	/**
	 * Builds a new list on each call and keeps only the children that are offerings, so any other
	 * child elements read from a file are skipped.
	 */
	private List offerings() {
		List result = new ArrayList();
		for (Iterator it = getChildren(); it.hasNext();) {
			Object child = it.next();
			if (child instanceof IOfferingInfo)
				result.add(child);
		}
		return result;
	}

	public String getStartTime() {
		return getAttribute("startTime"); //$NON-NLS-1$
	}

	public void setStartTime(String startTime) {
		addAttribute("startTime", startTime); //$NON-NLS-1$
	}

	public String getEndTime() {
		return getAttribute("endTime"); //$NON-NLS-1$
	}

	public void endActivity() {
		addAttribute("endTime", LogUtil.toISO8601(System.currentTimeMillis())); //$NON-NLS-1$
		if (history != null)
			history.endActivity(this);
	}

	public IStatus getStatus() {
		String severity = getAttribute("status"); //$NON-NLS-1$
		if (severity == null)
			return null;
		String message = getAttribute("message"); //$NON-NLS-1$
		return new Status(Integer.parseInt(severity), Agent.PI_AGENT, message == null ? "" : message); //$NON-NLS-1$
	}

	public void setStatus(IStatus status) {
		addAttribute("status", Integer.toString(status.getSeverity())); //$NON-NLS-1$
		if (status.getMessage() != null)
			addAttribute("message", status.getMessage()); //$NON-NLS-1$
	}

	public String getLogFile() {
		return getAttribute("logFile"); //$NON-NLS-1$
	}

	public void setLogFile(String logFile) {
		addAttribute("logFile", logFile); //$NON-NLS-1$
	}
}
