package com.ibm.cic.common.core.volrepo;

import com.ibm.cic.common.core.repository.ICicLocation;

import org.eclipse.core.runtime.IStatus;

/**
 * Checks that the location given by the user holds the disk asked for.
 */
public interface IDiskInsertedValidator {

	/**
	 * @param diskLocation where the user says the disk is
	 * @return OK when the location holds the disk the validator was made for
	 */
	public IStatus validateDisk(ICicLocation diskLocation);
}
