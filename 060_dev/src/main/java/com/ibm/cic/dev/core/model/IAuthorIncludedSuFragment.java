/*
 * Declares an SU fragment inclusion: its id, its included selectors, and a version and a version
 * tolerance range, both settable.
 */
package com.ibm.cic.dev.core.model;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public interface IAuthorIncludedSuFragment extends IAuthorItem, IUniqueItem {

	IAuthorIncludedSelector[] getIncludedSelectors();

	String getId();

	VersionRange getTolerance();

	void setTolerance(VersionRange versionRange);

	void setVersion(Version version);

	Version getVersion();

}
