/*
 * Reads an XML document with a single NLMap root into named groups of locale codes, then answers
 * lookups: all group names, a group's codes, and the group holding a code. Call read first; it
 * fills the name-keyed map that the query methods share. Problems are gathered into the returned
 * MultiStatus instead of being thrown.
 */
package com.ibm.cic.author.core.nl;

import com.ibm.cic.author.core.internal.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NLGroupMap {
	private static final String ELEMENT_ROOT = "NLMap"; //$NON-NLS-1$
	private static final String ELEMENT_GROUP = "Group"; //$NON-NLS-1$

	private static final String ELEMENT_LOCALE = "Locale"; //$NON-NLS-1$

	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_CODE = "code"; //$NON-NLS-1$

	private HashMap fGroups = new HashMap();

	public IStatus read(Document doc) {
		MultiStatus ms = new MultiStatus("com.ibm.cic.author.core", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$

		NodeList root = doc.getElementsByTagName(ELEMENT_ROOT);
		// Zero or several NLMap elements both fail here, leaving the map unchanged.
		if (root.getLength() != 1) {
			ms.add(new Status(Status.ERROR, "com.ibm.cic.author.core", Messages.NLGroupMap_errRootMissing)); //$NON-NLS-1$
			return ms;
		}

		NodeList groups = ((Element) root.item(0)).getElementsByTagName(ELEMENT_GROUP);

		for (int i = 0; i < groups.getLength(); i++) {
			Element e = (Element) groups.item(i);
			Group g = new Group(e, ms);
			// Any error, including a bad Locale inside this group, stops reading, and this group
			// is not stored. A repeated group name replaces the earlier group.
			if (!ms.isOK())
				break;
			fGroups.put(g.fName, g);
		}

		return ms;
	}

	public String[] getGroups() {
		String[] ret = new String[fGroups.size()];
		// Names come in HashMap order, not document or sorted order.
		return (String[]) fGroups.keySet().toArray(ret);
	}

	public String[] getGroupLocales(String groupName) {
		Group g = (Group) fGroups.get(groupName);
		if (g != null)
			return g.getLocales();
		// An unknown name yields null rather than an empty array.
		return null;
	}

	public String getGroupForLocale(String loc) {
		// When a code sits in several groups, the group returned depends on HashMap order.
		for (Iterator iter = fGroups.values().iterator(); iter.hasNext();) {
			Group g = (Group) iter.next();
			if (g.hasLocale(loc))
				return g.fName;
		}
		return null;
	}

	private class Group {
		String fName;
		ArrayList fLocales = new ArrayList();

		Group(Element el, MultiStatus ms) {
			fName = el.getAttribute(ATTR_NAME);
			if (fName == null || fName.length() == 0) {
				ms.add(new Status(Status.ERROR, "com.ibm.cic.author.core", Messages.NLGroupMap_errNoNameForGroup)); //$NON-NLS-1$
				return;
			}

			NodeList list = el.getElementsByTagName(ELEMENT_LOCALE);
			for (int i = 0; i < list.getLength(); i++) {
				Element nlEl = (Element) list.item(i);
				String code = nlEl.getAttribute(ATTR_CODE);
				// Reading goes on after a bad Locale, so each one adds its own error naming this
				// group.
				if (code == null || code.length() == 0) {
					ms.add(new Status(Status.ERROR, "com.ibm.cic.author.core", Messages.bind(Messages.NLGroupMap_errNoCodeForLocale, fName))); //$NON-NLS-1$
				} else {
					fLocales.add(code);
				}
			}
		}

		public boolean hasLocale(String loc) {
			// Matching uses equals, so codes must match exactly, including case.
			return fLocales.contains(loc);
		}

		public String[] getLocales() {
			String[] ret = new String[fLocales.size()];
			return (String[]) fLocales.toArray(ret);
		}
	}
}
