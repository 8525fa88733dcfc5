/*
 * Gives listings a list-backed core: subclasses add names to fFiles, and the query methods here
 * answer from that list, while toURL is left to each subclass.
 */
package com.ibm.cic.author.core.repo;

import java.util.ArrayList;
import java.util.List;

/**
 * A listing that keeps its file names in fFiles, in the order they were read.
 */
public abstract class BaseMetadataListing implements IMetadataListing {

	protected final ArrayList fFiles = new ArrayList();
	private final IPolicyReader fReader;
	private final boolean fLocal;

	protected BaseMetadataListing(IPolicyReader reader, boolean local) {
		fReader = reader;
		fLocal = local;
	}

	/**
	 * Returns a fresh array, so callers cannot change fFiles through it.
	 */
	public String[] getNames() {
		return (String[]) fFiles.toArray(new String[fFiles.size()]);
	}

	public List getNamesList() {
		return new ArrayList(fFiles);
	}

	public int count() {
		return fFiles.size();
	}

	public boolean hasFile(String fileName) {
		return fFiles.contains(fileName);
	}

	/**
	 * True only once at least one name was added, so an unread or empty listing reports false.
	 */
	public boolean exists() {
		return count() > 0;
	}

	public boolean isLocal() {
		return fLocal;
	}

	public IPolicyReader getReader() {
		return fReader;
	}
}
