/*
 * Groups a caller-supplied list of author items under a display name and presents them as a
 * container node. The list is stored as given, not copied. Each method that reads or replaces it
 * is synchronized on the instance.
 */
package com.ibm.cic.dev.core.internal;

import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ILogicalContainer;
import com.ibm.cic.dev.core.model.internal.AuthorItem;

import java.util.Iterator;
import java.util.List;

public class LogicalContainer extends AuthorItem implements ILogicalContainer {
	
	private List fList;

	
	public LogicalContainer(String name, List contents, IAuthorItem parent) {
		super(parent.getCICProject(), parent, null);
		fList = contents;
		setDisplayString(name);
	}
	
	public synchronized IAuthorItem[] getChildren() {
		IAuthorItem ret[] = new IAuthorItem[fList.size()];
		return (IAuthorItem[])fList.toArray(ret);
	}

	
	/**
	 * True as soon as any child reports errors; an empty list gives false.
	 */
	public synchronized boolean hasErrors() {
		Iterator iter = fList.iterator();
		IAuthorItem item;
		while (iter.hasNext()) {
			item = (IAuthorItem)iter.next();
			if (item.hasErrors())
				return true;
		}
		return false;
	}


	public synchronized boolean hasChildren() {
		if (fList.size() > 0)
			return true;
		return false;
	}

	public byte getType() {
		return TYPE_CONTAINER;
	}

	/**
	 * Swaps the whole backing list; later calls to getChildren reflect the new contents.
	 */
	public synchronized void setList(List contents) {
		fList = contents;
	}


}
