package com.ibm.cic.common.core.artifactrepo.base;

import java.util.List;

public interface IMultiArtifactOperationArguments extends
		IArtifactOperation.IArtifactOperationArguments {

	/**
	 * Add a new method to be executed
	 * @param input
	 * @return the record created, or null if the input was discarded
	 */
	IArtifactOperation.IArtifactOperationRecord addInput(IArtifactOperation.IArtifactOperationInput input);

	/**
	 * Implementations may drop the record without reporting it, as duplicate filtering does.
	 */
	void addRecord(IArtifactOperation.IArtifactOperationRecord record);

	/** 
	* @return the 0 to n records, not null
	*/
	List getRecords();

	/** Get the record at the location
	 * @param i
	 * @return the specific record
	 */
	IArtifactOperation.IArtifactOperationRecord getRecord(int i);
	
	/** 
	* @return the number of records
	*/
	public int getRecordCount() ;
}
