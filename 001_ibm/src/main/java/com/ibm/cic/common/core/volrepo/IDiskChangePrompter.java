package com.ibm.cic.common.core.volrepo;

import com.ibm.cic.common.core.repository.ICicLocation;

import org.eclipse.core.runtime.IStatus;

/**
 * Asks the user to insert a disk of a volume repository.
 */
public interface IDiskChangePrompter {

	/**
	 * @param validator checks the location the user gives
	 * @param rootDir the location of the disk used before
	 * @param diskLabel the label of the disk asked for
	 * @param diskSetId the disk set the disk belongs to, or null when not known yet
	 * @param diskNum the disk asked for, counting from 1
	 * @return OK once the disk is there (as the validator says), CANCEL when the user gives up
	 */
	public IStatus promptInsertDisk(IDiskInsertedValidator validator, ICicLocation rootDir, String diskLabel, String diskSetId, int diskNum);
}
