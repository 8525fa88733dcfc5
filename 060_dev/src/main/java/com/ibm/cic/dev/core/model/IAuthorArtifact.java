package com.ibm.cic.dev.core.model;

import com.ibm.cic.dev.core.index.IArtifactEntry;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;

import org.osgi.framework.Version;

/**
 * 
 * IAuthorArtifact represents a binary artifact
 * 
 */
public interface IAuthorArtifact extends IAuthorItem {

	/**
	 * 
	 * @return Version of the artifact
	 */
	Version getVersion();

	/**
	 * get id
	 * 
	 * @return String
	 */
	String getId();

	/**
	 * get key
	 * @return String
	 */
	String getKey();

	/**
	 * 
	 * get extension
	 * 
	 * @return String
	 */
	String getExtension();

	/**
	 * get artifact
	 * @return ISimpleArtifact
	 */
	ISimpleArtifact getArtifact();

	/**
	 * get index entry
	 * @return IArtifactEntry
	 */
	IArtifactEntry getIndexEntry();

}
