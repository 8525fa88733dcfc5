package com.ibm.cic.agent.internal.eclipse.qualification;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.eclipseAdapterData.EclipseAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseBundleData;
import com.ibm.cic.common.eclipseAdapterData.EclipseFeatureData;
import com.ibm.cic.common.eclipseAdapterData.IEclipseData;

import java.util.Iterator;

/**
 * Finds the Eclipse bundle or feature that units and shareable entities stand for. Elements are
 * told apart by their kind, so an agent bundle counts as neither.
 */
public class ModelUtils {

	/**
	 * The first bundle or feature element of the unit's eclipse adapter data, or null.
	 */
	public static IEclipseData getBundleOrFeature(IInstallableUnit unit) {
		if (!(unit.getAdapterData() instanceof EclipseAdapterData))
			return null;
		for (Iterator i = ((EclipseAdapterData) unit.getAdapterData()).getDataElements().iterator(); i.hasNext();) {
			IEclipseData data = (IEclipseData) i.next();
			if (isBundle(data) || isFeature(data))
				return data;
		}
		return null;
	}

	public static boolean isBundle(IEclipseData data) {
		return EclipseBundleData.getKind().equals(data.getDataKind());
	}

	public static boolean isFeature(IEclipseData data) {
		return EclipseFeatureData.getKind().equals(data.getDataKind());
	}

	/**
	 * The id of the bundle the unit stands for, or null when it stands for none.
	 */
	public static String getBundleId(IInstallableUnit unit) {
		IEclipseData data = getBundleOrFeature(unit);
		return data != null && isBundle(data) ? ((EclipseBundleData) data).getId() : null;
	}

	/**
	 * The feature of the first unit of the shareable entity that stands for one, or null.
	 */
	public static EclipseFeatureData getFeature(IShareableEntity se) {
		if (!(se instanceof IInstallableUnitContainer))
			return null;
		for (Iterator i = ((IInstallableUnitContainer) se).getInstallableUnits().iterator(); i.hasNext();) {
			IEclipseData data = getBundleOrFeature((IInstallableUnit) i.next());
			if (data != null && isFeature(data))
				return (EclipseFeatureData) data;
		}
		return null;
	}

	public static String getFeatureId(IShareableEntity se) {
		EclipseFeatureData feature = getFeature(se);
		return feature == null ? null : feature.getId();
	}
}
