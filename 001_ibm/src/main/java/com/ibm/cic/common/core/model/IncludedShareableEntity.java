/*
 * Records one shareable entity that an assembly includes: its id, version and version tolerance,
 * the selectors to select in it, and the metadata line it came from. Until an entity is attached,
 * identity and version come from the stored fields. After that they come from the attached entity,
 * so setVersion has no visible effect. Tolerance and selectors stay independent of the attached
 * entity.
 */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.model.internal.CicModelEventPublisher;
import com.ibm.cic.common.core.utils.VersionUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * A shareable entity included by an assembly, by id and version with a tolerance. Once the entity
 * is resolved, its identity and version are the entity's.
 */
public class IncludedShareableEntity extends CicModelEventPublisher implements IIncludedShareableEntity {

	private IIdentity identity;
	private Version version;
	private VersionRange tolerance;
	private IShareableEntity shareableEntity;
	private Set selectors;
	private int lineNumber;

	/**
	 * Copies id and version into the fields before keeping the entity, so the fields still answer
	 * if the entity is later set to null. A null entity throws NullPointerException.
	 */
	public IncludedShareableEntity(IShareableEntity shareableEntity, VersionRange tolerance) {
		this(shareableEntity.getIdentity(), shareableEntity.getVersion(), tolerance);
		this.shareableEntity = shareableEntity;
	}

	public IncludedShareableEntity(IIdentity id, Version version, VersionRange tolerance) {
		this.identity = id;
		this.version = version;
		this.tolerance = tolerance;
	}

	/** Included with the default tolerance: the entity's version exactly. */
	public IncludedShareableEntity(IShareableEntity shareableEntity) {
		this(shareableEntity, VersionUtil.getDefaultTolerance(shareableEntity.getVersion()));
	}

	public IIdentity getIdentity() {
		return shareableEntity != null ? shareableEntity.getIdentity() : identity;
	}

	public Version getVersion() {
		return shareableEntity != null ? shareableEntity.getVersion() : version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public VersionRange getTolerance() {
		return tolerance;
	}

	public void setTolerance(VersionRange tolerance) {
		this.tolerance = tolerance;
	}

	public IShareableEntity getShareableEntity() {
		return shareableEntity;
	}

	public void setShareableEntity(IShareableEntity shareableEntity) {
		this.shareableEntity = shareableEntity;
	}

	public IContent getContent() {
		return shareableEntity;
	}

	/**
	 * Only a shareable entity can be the content of an inclusion.
	 */
	public void setContent(IContent content) {
		// A content of any other type throws ClassCastException.
		setShareableEntity((IShareableEntity) content);
	}

	public Set getIncludedShareableEntitySelectors() {
		// The set is created on first use and keeps insertion order. Selectors are equal by
		// selector id, so adding a second selector with the same id leaves the first one in place.
		if (selectors == null) {
			selectors = new LinkedHashSet(2);
		}
		return selectors;
	}

	public void addIncludedSelector(IncludedShareableEntitySelector extSel) {
		getIncludedShareableEntitySelectors().add(extSel);
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String toString() {
		return getIdentity() + "_" + getVersion() + " " + tolerance; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
