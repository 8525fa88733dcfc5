/*
 * Implements the locale set definition as a map from group name to an inner Group holding that
 * group's locale codes. read parses an NLMap XML document, creating one Group per Group element
 * from its name attribute and from the code attribute of each Locale element inside it. add,
 * removeLocale and removeGroup then edit the map in place. Lookups by locale walk the groups in
 * HashMap order, so when several groups share a locale, which group is returned is not fixed.
 */
package com.ibm.cic.dev.p2.nl;

import com.ibm.cic.dev.core.XMLUtility;
import com.ibm.cic.dev.core.internal.Messages;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Contains information loaded from xml which determines the various
 * NL Groups and their associated locales.
 * 
 */
public class NLGroupMap implements INLSetDefinition {
	
	/**
	 * <NLMap>
	 *   <Group name="efigs" > 
	 *   ...
	 *       </Group>
	 * </NLMap>
	 */
	
	private static final String ELEMENT_ROOT = "NLMap"; //$NON-NLS-1$
	private static final String ELEMENT_GROUP = "Group"; //$NON-NLS-1$
	private static final String ELEMENT_LOCALE = "Locale"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_CODE = "code"; //$NON-NLS-1$

	private HashMap fGroups = new HashMap();
	private String fId;

	public NLGroupMap() {
		
	}
	
	public void setId(String id) {
		fId = id;
	}
	
	public String getId() {
		return fId;
	}
	
	/**
	 * Parse failures from XMLUtility come back as the exception's status instead of being thrown.
	 */
	public IStatus read(InputStream stream) {
		try {
			Document d = XMLUtility.readDocument(stream);
			return read(d);
		}
		catch (CoreException e) {
			return e.getStatus();
		}
	}
	
	public IStatus read(Document doc) {

		MultiStatus ms = new MultiStatus("com.ibm.cic.dev.core", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		NodeList root = doc.getElementsByTagName(ELEMENT_ROOT);
		// Exactly one NLMap element must exist anywhere in the document; zero or several yields
		// one error and leaves the map unchanged.
		if (root.getLength() != 1) {
			ms.add(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind("There is no root element {0} defined.", ELEMENT_ROOT))); //$NON-NLS-1$
			return ms;
		}
		
		// getElementsByTagName matches Group elements at any depth below the root, not only its
		// direct children.
		NodeList groups = ((Element)root.item(0)).getElementsByTagName(ELEMENT_GROUP);
		for (int i = 0; i < groups.getLength(); i++) {
			Element e = (Element)groups.item(i);
			Group g = new Group(e, ms);
			// Parsing stops at the first group whose construction records an error, and that group
			// is not stored; groups read before it stay in the map.
			if (!ms.isOK()) {
				break;
			}
			// A repeated group name replaces the Group stored earlier.
			fGroups.put(g.fName, g);
		}

		return ms;
	}
	

	public String[] getGroups() {
		String[] ret = new String[fGroups.size()];
		return (String[]) fGroups.keySet().toArray(ret);
	}
	
	public String[] getGroupLocales(String groupName) {
		Group g = (Group) fGroups.get(groupName);
		if (g != null) {
			return g.getLocales();
		}
		// An unknown group name gives null rather than an empty array.
		return null;
	}
	public boolean isDefinedSet(String id) {
		if (fGroups.get(id) != null) {
			return true;
		}
	
		return false;
	}

	public String getGroupForLocale(String loc) {
		Iterator iter = fGroups.values().iterator();
		while (iter.hasNext()) {
			Group g = (Group)iter.next();
			if (g.hasLocale(loc))
				return g.fName;
		}
		return null;
	}

	public String[] getAllKnownLocales() {
		ArrayList ret = new ArrayList();
		Iterator iter = fGroups.values().iterator();
		while (iter.hasNext()) {
			Group g = (Group)iter.next();
			String[] locs = g.getLocales();
			for (int i = 0; i < locs.length; i++) {
				// A locale that appears in several groups is listed once, at the position where it
				// was first seen.
				if (!ret.contains(locs[i])) {
					ret.add(locs[i]);
				}
			}
		}
		return (String[]) ret.toArray(new String[ret.size()]);
	}

	
	/**
	 * Creates the group on first use; addLocale ignores a locale the group already holds.
	 */
	public void add(String setId, String locale) {
		Group g = (Group) fGroups.get(setId);
		if (g == null) {
			g = new Group(setId);
			fGroups.put(setId, g);
		}
		g.addLocale(locale);
	}

	public void removeGroup(String group) {
		fGroups.remove(group);
	}

	
	public void removeLocale(String set, String locale) {
		Group g = (Group) fGroups.get(set);
		if (g != null) {
			g.removeLocale(locale);
		}
	}
	
	private class Group {
		
		ArrayList fLocales;
		String fName;
		
		Group(String name) {
			fName = name;
			fLocales = new ArrayList();
		}
		
		/**
		 * Errors go into the shared MultiStatus instead of being thrown; a missing name returns
		 * before any locales are read, while a Locale without a code is reported and the remaining
		 * codes are still collected.
		 */
		Group(Element el, MultiStatus ms) {
			fLocales = new ArrayList();
			fName = el.getAttribute(ATTR_NAME);
			
			if (fName == null || fName.length() == 0) {
				ms.add(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", "The group is missing the name attribute.")); //$NON-NLS-1$
				return;
			}
			
			NodeList list = el.getElementsByTagName(ELEMENT_LOCALE);
			for (int i = 0; i < list.getLength(); i++) {
				Element nlEl = (Element) list.item(i);
				String code = nlEl.getAttribute(ATTR_CODE);
				if (code == null || code.length() == 0) {
					ms.add(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind("The local {0} has no locale code defined.", fName))); //$NON-NLS-1$
				}
				else {
					fLocales.add(code);
				}
			}
		}
		
		public boolean hasLocale(String loc) {
			return fLocales.contains(loc);
		}
		
		public void addLocale(String loc) {
			if (!fLocales.contains(loc)) {
				fLocales.add(loc);
			}
		}
		
		public void removeLocale(String loc) {
			// ArrayList.remove(Object) drops only the first equal entry; duplicate codes read from
			// XML are not merged, so one may remain.
			fLocales.remove(loc);
		}
		
		public String[] getLocales() {
			String[] ret = new String[fLocales.size()];
			return (String[])(fLocales.toArray(ret));
		}
	}

}
