package com.ibm.cic.common.core.model;

import java.util.Set;

import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * A shareable entity a selector needs, named by id and version tolerance, with the selectors of it
 * that must be selected.
 */
public interface IRequiredShareableEntity {

	IIdentity getShareableId();

	VersionRange getTolerance();

	void setTolerance(VersionRange tolerance);

	boolean hasSelectorIds();

	/**
	 * Returns the {@link IIdentity} of the required selectors.
	 */
	Set getSelectorIds();

	void addSelectorId(IIdentity selectorId);

	boolean requiresInstallationContext();

	void setRequiresInstallationContext(boolean requiresInstallationContext);

	IContentSelector getContainingSelector();
}
