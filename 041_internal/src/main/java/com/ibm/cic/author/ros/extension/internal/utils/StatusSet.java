package com.ibm.cic.author.ros.extension.internal.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * An extension of TreeSet for IStatus types.
 * <p>
 * Statuses with equal messages are treated as duplicates.
 * <p>
 * To add will ignore the elements if the severity is lower than that specified
 * in the constructor. If the add element is a multistatus it will unroll the
 * element and add all its elements
 */

public class StatusSet extends TreeSet {
	/**
	 * Severities below this are rejected by add.
	 */
	private int fMinSev;
	/**
	 * Highest severity accepted so far; reset to OK by clear.
	 */
	private int fMaxSev = IStatus.OK;

	/**
	 * Create a set with the specified severity (IStatus.x) as the cutoff. Any
	 * severity lower than this will be ignored.
	 */
	public StatusSet(int severityMin) {
		super(new StatusComparator());
		fMinSev = severityMin;
	}

	public boolean add(Object arg0) {
		if (!(arg0 instanceof IStatus)) {
			throw new IllegalArgumentException("StatusSet content must be an IStatus (add)");
		}
		IStatus stat = (IStatus) arg0;
		// A multi-status itself is never stored, only its children, recursively; the call then
		// returns false even if children were added.
		if (stat.isMultiStatus()) {
			IStatus[] children = stat.getChildren();
			addAll(children);
		} else {
			//check if we contain it and if it even belongs
			if (contains(stat) || (stat.getSeverity() < fMinSev)) {
				return false;
			}
			if (stat.getSeverity() > fMaxSev) {
				fMaxSev = stat.getSeverity();
			}
			return super.add(arg0);
		}
		return false;
	}

	public void addAll(IStatus[] stats) {
		for (int i = 0; i < stats.length; i++) {
			add(stats[i]);
		}
	}

	/**
	 * Casts each element, so a non-IStatus element throws ClassCastException; always reports true.
	 */
	public boolean addAll(Collection arg0) {
		Iterator iter = arg0.iterator();
		while (iter.hasNext()) {
			IStatus stat = (IStatus) iter.next();
			add(stat);
		}
		return true;
	}

	public IStatus[] toStatusArray() {
		IStatus[] ret = new IStatus[size()];
		ret = (IStatus[]) toArray(ret);
		return ret;
	}

	public void clear() {
		super.clear();
		fMaxSev = IStatus.OK;
	}

	/**
	 * Get the highest severity in this collection
	 */
	public int getMaxSeverity() {
		return fMaxSev;
	}

	/**
	 * Okay if highest severity is OK
	 */
	public boolean isOK() {
		if (fMaxSev == IStatus.OK) return true;
		return false;
	}

	/**
	 * Convert the collection to a IMultiStatus
	 */
	public MultiStatus toMultiStatus(String message) {
		// The multi-status is built with severity OK, but the children it holds still carry their
		// own severities.
		MultiStatus ret = new MultiStatus("com.ibm.cic.author.ros.ui", IStatus.OK, toStatusArray(), message, null);
		return ret;
	}

}
