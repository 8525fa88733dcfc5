/*
 * Abstract index for one authored content item. setContent empties the id-and-version references,
 * the id-only references and the child indexes, then calls the subclass's index method and keeps
 * the returned entry as the identity. While indexing, subclasses fill the lists through the
 * protected add methods. Parents link child indexes with addChild, and each lookup scans its list
 * linearly.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IContentEntry;
import com.ibm.cic.dev.core.index.IContentIndex;
import com.ibm.cic.dev.core.index.IIDReferenceTo;
import com.ibm.cic.dev.core.index.IIDVersionRefTo;
import com.ibm.cic.dev.core.model.IAuthorContent;

import java.util.ArrayList;
import java.util.Iterator;

import org.osgi.framework.Version;

public abstract class AuthorContentIndex implements IContentIndex {
	IContentEntry fIdentity;
	IAuthorContent fContent;

	/**
	 * Holds the id-and-version references gathered by the last index call, and keeps duplicates.
	 */
	ArrayList fRefTo = new ArrayList();
	/**
	 * Holds id-only references; addLocalReference skips any reference already present by equals.
	 */
	ArrayList fLocalNames = new ArrayList();
	/**
	 * Created lazily by addChild, so it stays null until the first child is added, and every
	 * reader checks for null.
	 */
	ArrayList fChildren;

	AuthorContentIndex() {

	}

	public void setContent(IAuthorContent content, IXMLTextModelItem item, boolean fullIndex) {
		fContent = content;
		// The lists are emptied before index runs, so references and children from an earlier
		// setContent do not survive reindexing.
		clearReferencesTo();
		if (fChildren != null)
			fChildren.clear();
		fLocalNames.clear();
		fIdentity = index(content, item, fullIndex);
	}

	protected abstract IContentEntry index(IAuthorContent content, IXMLTextModelItem item, boolean fullIndex);

	public IContentEntry getIdentity() {
		return fIdentity;
	}

	public IAuthorContent getContent() {
		return fContent;
	}

	protected void addReferenceTo(IIDVersionRefTo ref) {
		fRefTo.add(ref);
	}
	
	protected void clearReferencesTo() {
		fRefTo.clear();
	}
	
	protected void addLocalReference(IIDReferenceTo refTo) {
		if (!fLocalNames.contains(refTo))
			fLocalNames.add(refTo);
	}

	public IIDReferenceTo[] getLocalReferencesTo() {
		IIDReferenceTo[] ret = new IIDReferenceTo[fLocalNames.size()];
		ret = (IIDReferenceTo[]) fLocalNames.toArray(ret);
		return ret;
	}

	public IIDVersionRefTo[] getReferencesTo() {
		IIDVersionRefTo[] ret = new IIDVersionRefTo[fRefTo.size()];
		ret = (IIDVersionRefTo[]) fRefTo.toArray(ret);
		return ret;
	}
	
	public IIDVersionRefTo[] getReferencesTo(String id) {
		ArrayList matches = new ArrayList(2);
		Iterator iter = fRefTo.iterator();
		while(iter.hasNext()) {
			IIDVersionRefTo ref = (IIDVersionRefTo) iter.next();
			// Every stored reference needs a non-null id here, or this call throws
			// NullPointerException.
			if (ref.getId().equals(id)) {
				matches.add(ref);
			}
		}
		return (IIDVersionRefTo[]) matches.toArray(new IIDVersionRefTo[matches.size()]);
	}

	/**
	 * Returns the first reference whose XML item equals the given item, or null when none matches.
	 */
	protected IIDReferenceTo getRefToByItem(IXMLTextModelItem item) {
		Iterator iter = fRefTo.iterator();
		IIDReferenceTo ref;
		while (iter.hasNext()) {
			ref = (IIDReferenceTo) iter.next();
			if (ref.getXMLItem() != null && ref.getXMLItem().equals(item))
				return ref;
		}
		return null;
	}

	public void addChild(IContentIndex idx) {
		if (fChildren == null) {
			fChildren = new ArrayList();
		}
		fChildren.add(idx);
	}

	/**
	 * Needs a non-null entry. Children without an identity are skipped, and the first child
	 * matching the entry's exact id and version is returned.
	 */
	public IContentIndex findChild(IContentEntry entry) {
		if (fChildren == null) {
			return null;
		}
		Iterator iter = fChildren.iterator();
		IContentIndex idx;
		while (iter.hasNext()) {
			idx = (IContentIndex) iter.next();
			if (idx.getIdentity() == null)
				continue;
			if (idx.getIdentity().matches(entry.getId(), entry.getVersion()))
				return idx;
		}
		return null;
	}

	public IContentIndex findChild(String id, Version version) {
		if (fChildren == null || id == null || version == null) {
			return null;
		}
		Iterator iter = fChildren.iterator();
		IContentIndex idx;
		while (iter.hasNext()) {
			idx = (IContentIndex) iter.next();
			if (idx.getIdentity() == null)
				continue;
			// A wildcard version short-circuits the test, so the first child that has any identity
			// is returned whatever its id.
			if (CoreNomenclature.WILDCARD_VERSION.equals(version) || idx.getIdentity().matches(id, version))
				return idx;
		}
		return null;
	}

	public IContentIndex[] getChildren() {
		if (fChildren == null) {
			return new IContentIndex[0];
		}
		IContentIndex[] ret = new IContentIndex[fChildren.size()];
		ret = (IContentIndex[]) fChildren.toArray(ret);
		return ret;
	}

	public boolean equals(Object o) {
		if (o instanceof IContentIndex) {
			IContentIndex other = (IContentIndex) o;
			// Two indexes are equal when both identities exist, their ids are equal and both
			// versions are non-null and equal. In every other case it falls back to Object's
			// reference equality.
			if (other.getIdentity() != null && fIdentity != null && fIdentity.getId().equals(other.getIdentity().getId()) && fIdentity.getVersion() != null && other.getIdentity().getVersion() != null)
				return fIdentity.getVersion().equals(other.getIdentity().getVersion());
		}
		return super.equals(o);
	}

	public int hashCode() {
		// Hashes id and version together to agree with equals, and requires fIdentity to be set.
		return Util.hashCode(new Object[] {fIdentity.getId(), fIdentity.getVersion()});
	}

}
