package com.ibm.cic.common.core.model;

import java.util.List;

/**
 * Content that directly holds installable units.
 */
public interface IInstallableUnitContainer extends IContent {

	void addInstallableUnit(IInstallableUnit iu);

	boolean hasInstallableUnits();

	List getInstallableUnits();

	/**
	 * @return the container's property of the key, or null
	 */
	String getProperty(String key);

}
