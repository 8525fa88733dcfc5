package com.ibm.cic.common.core.model;

import java.util.List;

/**
 * Content that directly holds installable units.
 */
public interface IInstallableUnitContainer extends IContent {

	void addInstallableUnit(IInstallableUnit iu);

	boolean hasInstallableUnits();

	List getInstallableUnits();

}
