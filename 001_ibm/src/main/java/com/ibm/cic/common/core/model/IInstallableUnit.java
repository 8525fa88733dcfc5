package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.downloads.SizeInfo;

import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * The unit the install adapters work on: it names its adapter and carries that adapter's data.
 */
public interface IInstallableUnit extends IContent, IHasProperties, ISelectionExpressionContainer, Cloneable {

	String getAdapterId();

	void setAdapterId(String adapterId);

	IAdapterData getAdapterData();

	void setAdapterData(IAdapterData adapterData);

	/**
	 * The versions of this unit that this unit may update, or null.
	 */
	VersionRange getUpdateRange();

	void setUpdateRange(VersionRange updateRange);

	/**
	 * The container that holds this unit, set when the unit is added to it.
	 */
	IInstallableUnitContainer getParent();

	void setParent(IInstallableUnitContainer parent);

	/**
	 * Returns the identity of this unit qualified by the unit that holds it, so that units of
	 * the same id in different containers stay apart.
	 */
	IIdentity getQualifiedId();

	String getProperty(String key);

	SizeInfo getSizeInfo();

	void setSizeInfo(SizeInfo sizeInfo);

	/**
	 * Returns a copy of this unit with its own properties.
	 */
	Object clone();

	/**
	 * @return true when the selection expression of this unit names the selector
	 */
	boolean isExpressionReferencing(IContentSelector selector);
}
