package com.ibm.cic.author.core.repo;

import java.util.List;

/**
 * The metadata file names of one kind (shareable entities, offerings or fixes) that a policy
 * reader found in a repository.
 */
public interface IMetadataListing {
	public String[] getNames();

	public List getNamesList();

	public int count();

	public boolean hasFile(String fileName);

	public boolean exists();

	public String toURL(String fileName);

	public boolean isLocal();

	public IPolicyReader getReader();
}
