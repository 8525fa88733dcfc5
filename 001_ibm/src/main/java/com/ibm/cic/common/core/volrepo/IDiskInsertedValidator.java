package com.ibm.cic.common.core.volrepo;

import com.ibm.cic.common.core.repository.ICicLocation;

import org.eclipse.core.runtime.IStatus;

/**
 * Checks that the location given by the user holds the disk asked for.
 */
public interface IDiskInsertedValidator {

	/**
	 * @param diskLocation where the user says the disk is
	 * @param diskNum the disk asked for, counting from 1
	 * @return OK when the location holds that disk
	 */
	public IStatus validateDisk(ICicLocation diskLocation, int diskNum);
}
