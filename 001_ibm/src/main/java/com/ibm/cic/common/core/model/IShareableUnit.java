/*
 * A shareable entity that also holds installable units and reports whether it defines an
 * installation context.
 */
package com.ibm.cic.common.core.model;

public interface IShareableUnit extends IShareableEntity, IInstallableUnitContainer {

	boolean definesAnInstallationContext();

}
