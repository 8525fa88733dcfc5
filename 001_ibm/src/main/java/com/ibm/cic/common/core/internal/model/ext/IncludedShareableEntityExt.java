/*
 * Makes an included shareable entity announce its changes. Setters for content, version, tolerance
 * and the referenced entity each store the value through the superclass and then publish a modify
 * event. Adding an included selector publishes an add event carrying the selector. The three
 * constructors only forward their arguments to IncludedShareableEntity and send no events.
 */
package com.ibm.cic.common.core.internal.model.ext;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IncludedShareableEntity;
import com.ibm.cic.common.core.model.IncludedShareableEntitySelector;
import com.ibm.cic.common.core.model.listeners.CicModelEventAdd;
import com.ibm.cic.common.core.model.listeners.CicModelEventModify;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class IncludedShareableEntityExt extends IncludedShareableEntity {

	/**
	 * Creates the inclusion from an existing entity together with a version range for tolerance.
	 * No listener is told about the creation.
	 */
	public IncludedShareableEntityExt(
			IShareableEntity shareableEntity,
			VersionRange tolerance) {
		super(shareableEntity, tolerance);
	}

	public IncludedShareableEntityExt(IIdentity id, Version version,
			VersionRange tolerance) {
		super(id, version, tolerance);
	}

	public IncludedShareableEntityExt(IShareableEntity shareableEntity) {
		super(shareableEntity);
	}

	public void setContent(IContent content) {
		super.setContent(content);
		publishEvent(new CicModelEventModify(this));
	}

	public void setVersion(Version version) {
		super.setVersion(version);
		publishEvent(new CicModelEventModify(this));
	}

	public void addIncludedSelector(IncludedShareableEntitySelector selector) {
		super.addIncludedSelector(selector);
		// The add event carries the selector so listeners can act on the new child without
		// scanning the selector list.
		publishEvent(new CicModelEventAdd(this, selector));
	}

	public void setShareableEntity(IShareableEntity shareableEntity) {
		super.setShareableEntity(shareableEntity);
		publishEvent(new CicModelEventModify(this));
	}

	public void setTolerance(VersionRange tolerance) {
		super.setTolerance(tolerance);
		// The range is stored before the event is published, so listeners that re-read the
		// tolerance get the new range.
		publishEvent(new CicModelEventModify(this));
	}

}
