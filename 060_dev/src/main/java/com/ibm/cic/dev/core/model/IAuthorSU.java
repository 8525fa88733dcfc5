/*
 * Declares a shareable unit: its IShareableUnit, installable units, install context flag and an IU
 * count setter.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.core.model.IShareableUnit;

public interface IAuthorSU extends IAuthorShareableEntity {
	IShareableUnit getShareableUnit();

	IAuthorInstallableUnit[] getIUs();

	boolean isInstallContext();

	void setIUCount(int size);
	
	}
