/*
 * A shareable entity that accepts included shareable entities and included SU fragments as
 * children.
 */
package com.ibm.cic.common.core.model;

public interface IAssembly extends IShareableEntity {

	void addChild(IIncludedShareableEntity iss);

	void addChild(IIncludedSuFragment isuf);

}
