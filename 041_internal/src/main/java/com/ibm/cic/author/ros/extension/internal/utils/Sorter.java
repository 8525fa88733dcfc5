/*
 * Sorts an IContent array by insertion. Each element after the first goes in front of the first
 * placed element it does not outrank, or at the end when none qualifies. The three public methods
 * share this loop and differ only in the key: the name from Information, the version string from
 * Information, or the content's Version object. SWT.DOWN gives ascending order and SWT.UP
 * descending. The result is written back into the array passed in.
 */
package com.ibm.cic.author.ros.extension.internal.utils;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.Information;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.osgi.framework.Version;

/**
 * A simple sorting class for eclipse.
 */

public class Sorter {

	private static final String MAX_VERSION = "999.999.999";//$NON-NLS-1$
	private static final String MAX_NAME = "ZZZ";//$NON-NLS-1$

	/**
	 * Worked case for SWT.DOWN with names B, A, C: the list starts as [B]. A meets B, and B >= A,
	 * so A goes in front, giving [A, B]. No placed name is >= C, so C is appended, giving [A, B,
	 * C]. With equal names, the later input element ends up before the earlier one.
	 */
	public static IContent[] sortContentByName(IContent[] content, int direction) {
		ArrayList ret = new ArrayList(content.length);
		for (int i = 0; i < content.length; i++) {
			if (i == 0) {
				ret.add(content[i]);
			} else {
				Iterator iter = ret.iterator();
				while (iter.hasNext()) {
					IContent inList = (IContent) iter.next();
					Information info = inList.getInformation();
					String iname = null;
					String oname = null;
					if (info != null) {
						iname = info.getName();
					}
					info = content[i].getInformation();
					if (info != null) {
						oname = info.getName();
					}
					if (iname == null) {
						iname = MAX_NAME;
					}
					if (oname == null) {
						oname = MAX_NAME;
					}
					int idx = ret.indexOf(inList);
					if (direction == SWT.DOWN) {
						if ((iname.compareTo(oname) >= 0)) {
							// Each insert is followed by break, because the list iterator would
							// throw ConcurrentModificationException if advanced after the list
							// changed.
							ret.add(idx, content[i]);
							break;
						}
						if (!iter.hasNext()) {
							ret.add(content[i]);
							break;
						}
					} else if (direction == SWT.UP) {
						if ((iname.compareTo(oname) <= 0)) {
							// For UP the new entry goes directly before the matched entry.
							ret.add(idx, content[i]);
							break;
						}
						if (!iter.hasNext()) {
							ret.add(content[i]);
							break;
						}
					}
				}
			}
		}
		// With UP or DOWN each element is placed once, so the list holds content.length entries
		// and toArray fills and returns the passed array, keeping its runtime component type;
		// callers can therefore cast the result back to a subtype array such as IOffering[].
		content = (IContent[]) ret.toArray(content);
		return content;
	}

	public static IContent[] sortContentByDisplayVersion(IContent[] content, int direction) {
		ArrayList ret = new ArrayList(content.length);
		for (int i = 0; i < content.length; i++) {
			if (i == 0) {
				ret.add(content[i]);
			} else {
				Iterator iter = ret.iterator();
				while (iter.hasNext()) {
					IContent inList = (IContent) iter.next();
					Information info = inList.getInformation();
					String iver = null;
					String over = null;
					if (info != null) {
						iver = info.getVersion();
					}
					info = content[i].getInformation();
					if (info != null) {
						over = info.getVersion();
					}
					if (iver == null) {
						iver = MAX_VERSION;
					}
					if (over == null) {
						over = MAX_VERSION;
					}
					int idx = ret.indexOf(inList);
					if (direction == SWT.DOWN) {
						// Versions compare as strings, character by character, so "10.0" sorts
						// before "9.0" because '1' precedes '9'.
						if ((iver.compareTo(over) >= 0)) {
							ret.add(idx, content[i]);
							break;
						}
						if (!iter.hasNext()) {
							ret.add(content[i]);
							break;
						}
					} else if (direction == SWT.UP) {
						if ((iver.compareTo(over) <= 0)) {
							ret.add(idx, content[i]);
							break;
						}
						if (!iter.hasNext()) {
							ret.add(content[i]);
							break;
						}
					}
				}
			}
		}
		content = (IContent[]) ret.toArray(content);
		return content;
	}
	
	public static IContent[] sortContentByInternalVersion(IContent[] content, int direction) {
		ArrayList ret = new ArrayList(content.length);
		for (int i = 0; i < content.length; i++) {
			if (i == 0) {
				ret.add(content[i]);
			} else {
				Iterator iter = ret.iterator();
				while (iter.hasNext()) {
					IContent inList = (IContent) iter.next();
					Version iv = inList.getVersion();
					Version ov = content[i].getVersion();
					int idx = ret.indexOf(inList);
					if (direction == SWT.DOWN) {
						// Here both keys are Version objects taken straight from the content, with
						// no placeholder for a missing value.
						if ((iv.compareTo(ov) >= 0)) {
							ret.add(idx, content[i]);
							break;
						}
						if (!iter.hasNext()) {
							ret.add(content[i]);
							break;
						}
					} else if (direction == SWT.UP) {
						if ((iv.compareTo(ov) <= 0)) {
							ret.add(idx, content[i]);
							break;
						}
						if (!iter.hasNext()) {
							ret.add(content[i]);
							break;
						}
					}
				}
			}
		}
		content = (IContent[]) ret.toArray(content);
		return content;
	}
}
