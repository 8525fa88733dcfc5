/*
 * Index entry for an authored content item, identified by id plus version and holding a list of
 * child id entries. Children are added without duplicates and can be filtered by type bits, or by
 * type and id. Each getter returns a new array.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IContentEntry;
import com.ibm.cic.dev.core.index.IDEntry;
import com.ibm.cic.dev.core.model.IAuthorContent;

import java.util.ArrayList;
import java.util.Iterator;

import org.osgi.framework.Version;

public class ContentEntry extends NamedEntry implements IContentEntry {
	IAuthorContent fContent;
	Version fVersion;

	ArrayList fChildren;

	ContentEntry(IAuthorContent content, IXMLTextModelItem item) {
		super(item);
		fContent = content;
		// content must be non-null. Id and version are read once here, so later changes on the
		// content do not reach this entry.
		fId = content.getId();
		fVersion = content.getVersion();
		fChildren = new ArrayList(1);
	}

	public Version getVersion() {
		return fVersion;
	}
	
	public String getVersionStr() {
		if (fVersion != null) {
			return fVersion.toString();
		}
		return null;
	}

	/**
	 * Both arguments must be non-null. A null ver returns false even when this entry's own version
	 * is null as well.
	 */
	public boolean matches(String id, Version ver) {
		if (id == null) {
			return false;
		}
		if (super.matches(id)) {
			if (ver != null) {
				return ver.equals(fVersion);
			}
		}
		return false;
	}

	/**
	 * Validity depends only on the version here, and the inherited id check is not applied.
	 */
	public boolean isValid() {
		if (fVersion != null) {
			return true;
		}
		return false;
	}

	public IAuthorContent getContent() {
		return fContent;
	}

	void addChild(IDEntry entry) {
		if (!fChildren.contains(entry)) {
			fChildren.add(entry);
		}
	}

	void clearChildren() {
		fChildren.clear();
	}

	public IDEntry[] getChildren(int type, String id) {
		if (id == null) {
			return new IDEntry[0];
		}
		ArrayList ret = new ArrayList(fChildren.size());
		Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			IDEntry next = (IDEntry) iter.next();
			// isType requires every bit of type to be set, so a combined mask selects only entries
			// that have all of those bits.
			if (next.isType(type)) {
				if (id.equals(next.getId())) {
					ret.add(next);
				}
			}
		}
		IDEntry[] arr = new IDEntry[ret.size()];
		arr = (IDEntry[]) ret.toArray(arr);
		ret.clear();
		ret = null;
		return arr;
	}

	public IDEntry[] getChildren(int type) {
		ArrayList ret = new ArrayList(fChildren.size());
		Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			IDEntry next = (IDEntry) iter.next();
			if (next.isType(type)) {
				ret.add(next);
			}
		}
		IDEntry[] arr = new IDEntry[ret.size()];
		arr = (IDEntry[]) ret.toArray(arr);
		ret.clear();
		ret = null;
		return arr;
	}

	public IDEntry[] getChildren() {
		IDEntry[] ret = new IDEntry[fChildren.size()];
		ret = (IDEntry[]) fChildren.toArray(ret);
		return ret;
	}
}
