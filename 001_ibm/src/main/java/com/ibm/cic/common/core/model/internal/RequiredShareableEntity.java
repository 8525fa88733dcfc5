/*
 * Describes a required shareable entity: its id, an optional version tolerance, the selector ids
 * that refer to it, whether it needs an installation context and the content selector that
 * contains it. Selector ids are kept in a set created on first use that keeps insertion order.
 * toString renders the fields as a tag-like string.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.osgi.service.resolver.VersionRange;

public class RequiredShareableEntity implements IRequiredShareableEntity {

	private VersionRange tolerance;
	private IIdentity shareableId;

	private Set/*<IIdentity>*/ selectorIds;

	private boolean requiresInstallContext;

	private IContentSelector parent;
	
	public RequiredShareableEntity(IIdentity shareableId) {
		this.shareableId = shareableId;
		this.requiresInstallContext = false;
	}
	
	/**
	 * @param tolerance the tolerance to set
	 */
	public void setTolerance(VersionRange tolerance) {
		this.tolerance = tolerance;
	}

	/**
	 * This checks without creating the set, so an entity with no selector ids reports false and
	 * still has no set allocated.
	 */
	public boolean hasSelectorIds() {
		return (selectorIds != null && ! selectorIds.isEmpty());
	}
	
	/**
	 * The set is created on first use. As a LinkedHashSet it keeps insertion order and ignores an
	 * id that is already present by equals.
	 */
	public Set getSelectorIds() {
		if (selectorIds == null) {
			selectorIds = new LinkedHashSet(2);
		}
		return selectorIds;
	}
	
	public void addSelectorId(IIdentity selectorId) {
		getSelectorIds().add(selectorId);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.IRequiredShareableEntity#getTolerance()
	 */
	public VersionRange getTolerance() {
		return tolerance;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.IRequiredShareableEntity#getShareableId()
	 */
	public IIdentity getShareableId() {
		return shareableId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.IRequiredShareableEntity#requiresInstallationContext()
	 */
	public boolean requiresInstallationContext() {
		return requiresInstallContext;
	}

	/**
	 * @param requiresInstallationContext
	 */
	public void setRequiresInstallationContext(boolean requiresInstallationContext)
	{
		requiresInstallContext = requiresInstallationContext;
	}
	
	public IContentSelector getContainingSelector() {
		return parent;
	}
	
	/**
	 * Package-private, so only classes in this package can attach the containing selector.
	 */
	void setContainingSelector(IContentSelector parent) {
		this.parent = parent;
	}

	/**
	 * @return string rep of this object
	 */
	public String toString() {
		// Example: an identity printing as a, no tolerance and no install context gives
		// <requiredShareableEntity shareableId='a' tolerance='null'>. The installContext attribute
		// is added only when the flag is true.
		StringBuffer sb = new StringBuffer();
		sb.append('<').append("requiredShareableEntity").append(' ');
		sb.append("shareableId").append('=')
				.append('\'').append(getShareableId()).append('\'').append(' ');
		sb.append("tolerance").append('=')
				.append('\'').append(getTolerance()).append('\'');
		if (requiresInstallationContext()) {
			sb.append(' ')
					.append("installContext").append('=')
					.append("'true'").append('>');
		} else {
			sb.append('>');
		}
		return sb.toString();
	}

}
