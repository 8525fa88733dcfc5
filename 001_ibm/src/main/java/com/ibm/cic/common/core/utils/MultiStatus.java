/*
 * Extends the Eclipse multi-status with constructors that fix the plug-in id, take a severity or
 * accept a null child array, and adds severity tests and a leaf walk. Constructors chain down to
 * the two that call the superclass; those taking a severity apply it after the superclass has set
 * its own.
 */
package com.ibm.cic.common.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * A multi-status whose severity may also be set up front; the no-argument and message-only forms
 * collect children and start OK.
 */
public class MultiStatus extends org.eclipse.core.runtime.MultiStatus {

	public MultiStatus() {
		// Starts OK with code 0 and an empty message; children added later raise the severity.
		this(IStatus.OK, AbstractStatuses.COMMON_PLUGIN_ID, 0, "", null); //$NON-NLS-1$
	}

	public MultiStatus(String message) {
		this(IStatus.OK, AbstractStatuses.COMMON_PLUGIN_ID, 0, message, null);
	}

	public MultiStatus(int code, String message) {
		this(AbstractStatuses.COMMON_PLUGIN_ID, code, message, null);
	}

	/**
	 * An error holding child.
	 */
	public MultiStatus(String message, IStatus child) {
		this(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, 0, message, new IStatus[] { child }, null);
	}

	public MultiStatus(String pluginId, int code, String message, Throwable exception) {
		super(pluginId, code, message, exception);
	}

	public MultiStatus(String pluginId, int code, IStatus[] children, String message, Throwable exception) {
		super(pluginId, code, children, message, exception);
	}

	public MultiStatus(int severity, String pluginId, int code, String message, Throwable exception) {
		super(pluginId, code, message, exception);
		setSeverity(severity);
	}

	public MultiStatus(int severity, String pluginId, int code, String message, IStatus[] children, Throwable exception) {
		// A null array becomes empty; the severity is only raised, so WARNING given with an ERROR
		// child stays ERROR.
		super(pluginId, code, children == null ? new IStatus[0] : children, message, exception);
		if (severity > getSeverity())
			setSeverity(severity);
	}

	/**
	 * Adds each status of the collection as a child.
	 */
	public void addAll(Collection statuses) {
		for (Iterator it = statuses.iterator(); it.hasNext();)
			add((IStatus) it.next());
	}

	public boolean isErrorOrCancel() {
		// True for ERROR or CANCEL, as matches tests the severity against the bit mask; OK matches
		// nothing.
		return matches(IStatus.ERROR | IStatus.CANCEL);
	}

	public boolean isWarning() {
		return getSeverity() == IStatus.WARNING;
	}

	public void setCanceled() {
		setSeverity(IStatus.CANCEL);
	}

	public void setMessage(String message) {
		super.setMessage(message);
	}

	/**
	 * The statuses of the tree that have no children, in depth-first order.
	 */
	public IStatus[] getLeaves() {
		List leaves = new ArrayList();
		collectLeaves(this, leaves);
		return (IStatus[]) leaves.toArray(new IStatus[leaves.size()]);
	}

	private static void collectLeaves(IStatus status, List leaves) {
		IStatus[] children = status.getChildren();
		// Any childless status is a leaf, the root included: an empty MultiStatus returns an array
		// holding itself.
		if (children.length == 0) {
			leaves.add(status);
			return;
		}
		for (int i = 0; i < children.length; i++)
			collectLeaves(children[i], leaves);
	}
}
