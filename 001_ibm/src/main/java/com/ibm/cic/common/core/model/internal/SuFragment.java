/*
 * Keeps the id and version tolerance of a target shareable unit together with an ordered list of
 * installable units. addInstallableUnit appends a unit and makes this fragment its parent, and
 * getInstallableUnits and getChildren both return that same list.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.ISuFragment;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * A shareable unit fragment: installable units added to the shareable unit of the target id whose
 * version lies in the target tolerance.
 */
public class SuFragment extends BaseUnit implements ISuFragment {

	private final IIdentity targetId;
	private final VersionRange targetTolerance;
	private final ArrayList children = new ArrayList(4);

	public SuFragment(IIdentity id, Version version, IIdentity targetId, VersionRange targetTolerance) {
		super(id, version);
		this.targetId = targetId;
		this.targetTolerance = targetTolerance;
	}

	public IIdentity getTargetId() {
		return targetId;
	}

	public VersionRange getTargetTolerance() {
		return targetTolerance;
	}

	public boolean isStrict() {
		return false;
	}

	public void addInstallableUnit(IInstallableUnit iu) {
		// Eclipse Assert throws when the unit (by equals) is already in the list, so no unit is
		// added twice.
		Assert.isTrue(!children.contains(iu));
		children.add(iu);
		iu.setParent(this);
	}

	public boolean hasInstallableUnits() {
		return !children.isEmpty();
	}

	public List getInstallableUnits() {
		// The internal list itself is returned, so changes made through it change the fragment.
		return children;
	}

	public String getProperty(String key) {
		// A fragment has no properties, so every key gives null.
		return null;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public List getChildren() {
		return children;
	}
}
