package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Interface for adapting a metadata map to the IMetadata interface 
 *
 */
public interface IMetadataMapAdapter {
	
	/**
	 * Returns Suggested, Shareable entity that matches the given id and range
	 * 
	 * @return a <code>List</code> of suggested, Shareable Entities
	 * @param id the identity of shareable entity
	 * @param range verionrange of id
	 */
	List findShareableEntities(IIdentity id, VersionRange range, IProgressMonitor monitor);

	
	/**
	 * Returns the containers of shareable entities matching the id within the version range.
	 */
	List findShareableEntityContainers(IIdentity id, VersionRange range, IProgressMonitor monitor);
	
	/**
	 * Same lookup as above, but for one exact version instead of a range.
	 */
	List findShareableEntityContainers(IIdentity id, Version version, IProgressMonitor monitor);
	
		
	/**
	 * Adds a un-abstracted piece of content to this metadata
	 * @param content
	 */
	void addInformation(IContent content);
	
	/**
	 * Removes an un-abstracted piece of content from this metadata
	 * @param content
	 */
	void removeInformation(IContent content);	
	
	/**
	 * Saves this metadata if not using in memory
	 */	
	void save();

}
