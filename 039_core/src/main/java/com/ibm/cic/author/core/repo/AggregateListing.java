/*
 * Combines several metadata listings into one. Counts are summed and names concatenated across all
 * added listings, and a URL is resolved by the first listing, in insertion order, that reports
 * having the file.
 */
package com.ibm.cic.author.core.repo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AggregateListing extends BaseMetadataListing {

	private final ArrayList fListings = new ArrayList();
	
	public AggregateListing(IPolicyReader policyReader, boolean local) {
		super(policyReader, local);
	}

	public String toURL(String fileName) {
		IMetadataListing l = findListing(fileName);
		if (l != null) {
			return l.toURL(fileName);
		} 
		return null;
	}

	public int count() {
		int count = 0;
		Iterator iter = fListings.iterator();
		while( iter.hasNext()) {
			IMetadataListing l = (IMetadataListing)iter.next();
			count += l.count();
		}
		return count;
	}

	public String[] getNames() {
		List names = getNamesList();
		String[] ret = new String[names.size()];
		ret = (String[])names.toArray(ret);	
		// Clearing the temporary list leaves the returned array intact, because toArray has
		// already copied the references.
		names.clear();
		return ret;
	}

	public void addListing(IMetadataListing listing) {
		fListings.add(listing);
	}

	private IMetadataListing findListing(String fileName) {
		Iterator iter = fListings.iterator();
		while( iter.hasNext()) {
			IMetadataListing l = (IMetadataListing)iter.next();
			if (l.hasFile(fileName)) {
				return l;
			}
		}
		return null;
	}
	
	public List getNamesList() {
		ArrayList ret = new ArrayList();
		Iterator iter = fListings.iterator();
		while( iter.hasNext()) {
			IMetadataListing l = (IMetadataListing)iter.next();
			List toAdd = l.getNamesList();
			// Duplicates are kept, so a name that appears in two listings is returned twice.
			ret.addAll(toAdd);			
		}
		return ret;
	}

	public boolean exists() {
		// A listing with no children, or whose children are all empty, reports that it does not
		// exist.
		if (count() > 0) {
			return true;
		} 
		return false;
	}

}
