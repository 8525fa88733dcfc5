package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.downloads.SizeInfo;

import java.util.Collections;
import java.util.List;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * An installable unit: the adapter id and adapter data of one unit of work, selected by an
 * optional expression, inside the container that holds it.
 */
public class InstallableUnit extends BaseUnit implements IInstallableUnit {

	/**
	 * Separates the container id from the unit id in a qualified id.
	 */
	public static final char QUALIFIED_ID_SEPARATOR = ':';

	private String adapterId;
	private IAdapterData adapterData;
	private VersionRange updateRange;
	private IInstallableUnitContainer parent;
	private ISelectionExpression expression;
	private LinkedProperties properties;
	private SizeInfo sizeInfo;

	public InstallableUnit(IIdentity id, Version version) {
		super(id, version);
	}

	public String getAdapterId() {
		return adapterId;
	}

	public void setAdapterId(String adapterId) {
		this.adapterId = adapterId;
	}

	public IAdapterData getAdapterData() {
		return adapterData;
	}

	public void setAdapterData(IAdapterData adapterData) {
		this.adapterData = adapterData;
	}

	public VersionRange getUpdateRange() {
		return updateRange;
	}

	public void setUpdateRange(VersionRange updateRange) {
		this.updateRange = updateRange;
	}

	public IInstallableUnitContainer getParent() {
		return parent;
	}

	public void setParent(IInstallableUnitContainer parent) {
		this.parent = parent;
	}

	/**
	 * The parent's id and this unit's id joined by {@link #QUALIFIED_ID_SEPARATOR}; the plain
	 * identity when the unit has no parent.
	 */
	public IIdentity getQualifiedId() {
		if (parent == null || parent.getIdentity() == null) {
			return getIdentity();
		}
		return new SimpleIdentity(parent.getIdentity().getId() + QUALIFIED_ID_SEPARATOR + getIdentity().getId());
	}

	public ISelectionExpression getExpression() {
		return expression;
	}

	public void setExpression(ISelectionExpression expression) {
		this.expression = expression;
	}

	public boolean isExpressionReferencing(IContentSelector selector) {
		return expression instanceof SelectionExpression
				&& ((SelectionExpression) expression).isReferencing(selector.getIdentity().getId(), null);
	}

	public LinkedProperties getProperties() {
		if (properties == null) {
			properties = new LinkedProperties();
		}
		return properties;
	}

	public String getProperty(String key) {
		return properties == null ? null : properties.getProperty(key);
	}

	public SizeInfo getSizeInfo() {
		return sizeInfo;
	}

	public void setSizeInfo(SizeInfo sizeInfo) {
		this.sizeInfo = sizeInfo;
	}

	public boolean hasChildren() {
		return false;
	}

	public List getChildren() {
		return Collections.EMPTY_LIST;
	}

	/**
	 * The copy shares the adapter data and expression but has its own properties and size.
	 */
	public Object clone() {
		try {
			InstallableUnit copy = (InstallableUnit) super.clone();
			if (properties != null) {
				copy.properties = new LinkedProperties();
				copy.properties.putAll(properties);
			}
			if (sizeInfo != null) {
				copy.sizeInfo = new SizeInfo(sizeInfo);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}
}
