/*
 * Declares an SU fragment content file that targets an SU by id and tolerance range and holds
 * installable units and selectors, which can be looked up by selector id.
 */
package com.ibm.cic.dev.core.model;

import org.eclipse.osgi.service.resolver.VersionRange;

public interface IAuthorSUFragment extends IAuthorContent {

	String getTargetSUId();

	void setTargetSUId(String id);

	void setTargetSUTolerance(VersionRange version);

	VersionRange getTargetSUTolerance();

	IAuthorInstallableUnit[] getInstallableUnits();

	IAuthorSelector[] getSelectors();

	IAuthorSelector getSelector(String selectorId);

}
