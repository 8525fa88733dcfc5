package com.ibm.cic.author.core.internal.volrepowriter;

import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An interface for gathering the artifacts to be placed in one disk of a publish process on volume repository. 
 */
public interface IGatherArtifactsForDisk {


	/**
	 * Supplied for each disk to decide when that disk is complete. checkLast is called after every
	 * artifact added to the disk.
	 */
	public interface IEndCriteria {
    	/**
    	 * @return true if current disk is considered done
    	 */
		public boolean isDone();
		
		/** called after each artifact is added to a disk
		 * 
		 * @param artifact 
		 * @return true if in original end criteria
		 */
    	public boolean checkLast( IArtifact artifact );


	}

	/** Retrieves the next disk artifacts into artCollector
	 * @param artCollector array of artifacts for a set should be added to this collector
	 * @param diskEndCriteria is the end criteria for this disk
	 * @param monitor is reporting progress
	 * @throws CoreException if encountering an error
	 */
	public void getNextArtifacts( List artCollector, IEndCriteria diskEndCriteria, IProgressMonitor monitor ) throws CoreException;


	/** checks if there are no more artifacts to send
	 *
	 * @return true if there are no more artifacts to send
	 */
	public boolean isDone();



}
