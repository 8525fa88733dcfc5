/*
 * Gives IStatus objects no ordering and only spots duplicates: compare returns 0 when both are
 * IStatus with equal non-null messages, and 1 for every other pair in either argument order.
 */
package com.ibm.cic.author.ros.extension.internal.utils;

import java.util.Comparator;

import org.eclipse.core.runtime.IStatus;

/**
 * Compares two IStatus types by their messages
 */
public class StatusComparator implements Comparator {

	public int compare(Object one, Object two) {
		if ((one instanceof IStatus) && (two instanceof IStatus)) {
			IStatus s1 = (IStatus) one;
			IStatus s2 = (IStatus) two;
			if (s1.getMessage() != null && s2.getMessage() != null) {
				if (s1.getMessage().equals(s2.getMessage())) return 0;
			}
		}
		return 1;
	}

}
