package com.ibm.cic.common.core.model.adapterdata;

import com.ibm.cic.common.core.model.internal.Util;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Holds the top-level artifacts of one adapter data document in insertion order.
 */
public abstract class IAdapterData {
	/**
	 * Returns a list of adapter data ids (Strings)
	 */
	public static Collection getAdapterIds() {
		return Util.getAdapterIds();
	}
	
	/**
	 * Returns the Schema URL for the adapter data with the given id.
	 */
	public static URL getAdapterDataSchema(String id) {
		return Util.getAdapterDataParser(id).getSchema();
	}
	
	public abstract String toXML(boolean forInconsistentIUCheck);
		
	private LinkedList artifacts = new LinkedList();
	
	public IAdapterData() {
	}
	
	public String toString() {
		return artifacts.toString();
	}
	
	/**
	 * Gets all top-level Artifact instances associated with this IAdapterData.
	 */
	public Collection getArtifacts() {
		// Returns the live list, so callers that change it change this object.
		return artifacts; 
	}
	
	public void addArtifact(IArtifact artifact) {
		artifacts.add(artifact);
	}
	
	/**
	 * Indicates whether the given artifact is an active one: the files pointed to
	 * by the artifact should not be disposed of, since they are assumed to be part
	 * of a live archive.
	 */
	public boolean isActiveArtifact(IArtifact artifact) {
		// No artifact is active by default, so its files may be disposed of.
		return false;
	}
	
	/**
	 * Requests the zero-based index location of an artifact in this
	 * IAdapterData instance's artifacts.
	 * @param artifact The IArtifact to retrieve the index for. Cannot be null
	 * @return The zero-based index of the IArtifact, or -1 if the requested
	 * IArtifact is not part of this IAdapterData.
	 */
	public int artifactIndexOf(IArtifact artifact) {
		// Matches by equals, so an equal artifact that is a different instance still finds the
		// index.
		return artifacts.indexOf(artifact);
	}
	
	private LinkedList installSizeInfos = new LinkedList();

	/**
	 * Records the install size of a piece of this data; only active entries are kept.
	 */
	public void addInstallSizeInfo(IInstallSizeInfo info, boolean isActive) {
		if (isActive)
			installSizeInfos.add(info);
	}

	/**
	 * The active install sizes recorded for this data.
	 */
	public Collection getInstallSizeInfos() {
		return installSizeInfos;
	}

	public ICommonData[] getCommonData() {
		return new ICommonData[0];
	}

}
