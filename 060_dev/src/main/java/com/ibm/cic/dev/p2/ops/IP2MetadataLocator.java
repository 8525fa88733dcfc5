package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

/**
 * Used to find metadata files
 * 
 */
public interface IP2MetadataLocator {

	/**
	 * Find the p2 IU that has the given filter or that provides to the given
	 * value.
	 * 
	 * @param require
	 * @return
	 */
	IP2InstallUnit resolveRequire(IP2Require require);

	/**
	 * Find the set of p2 IU's that match the criteria specified in the given
	 * p2Require
	 * 
	 * @param require must be non-null
	 * @return an array that is >= 0 in length
	 */
	IP2InstallUnit[] findRequire(IP2Require require);

	/**
	 * Find the unit with the given id and version range.
	 * 
	 * @param id
	 * @param versionRange
	 * @return the unit or null if not found
	 */
	IP2InstallUnit findUnit(String id, String versionRange);

	/**
	 * Find all of the fragments for the given unit.
	 * 
	 * @param hostUnit
	 * @return a non-null array of units.
	 */
	IP2InstallUnit [] findFragmentsOf(IP2InstallUnit hostUnit);
	
	/**
	 * Get all p2 IU's managed by this locator.
	 * 
	 * @return a non-null array of units
	 */
	IP2InstallUnit[] getAllUnits();

	/**
	 * Find the units with the given id.
	 * @param id
	 * @return
	 */
	IP2InstallUnit[] findIU(String id);

	
}
