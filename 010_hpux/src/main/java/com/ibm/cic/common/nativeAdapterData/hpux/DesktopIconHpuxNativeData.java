package com.ibm.cic.common.nativeAdapterData.hpux;

import com.ibm.cic.common.commonNativeAdapterData.CommonDesktopEntyNativeData;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

/**
 * Holds the settings of an HP-UX desktop icon and serializes them as attributes of a
 * desktopIcon_hpux element.
 */
public class DesktopIconHpuxNativeData extends CommonDesktopEntyNativeData {

	public String getElementName() {
		return "desktopIcon_hpux"; //$NON-NLS-1$
	}

	protected CommonAdapterData.NameValuePairs getAttrNameValuePairs() {
		return new CommonAdapterData.NameValuePairs()
				.add("folder", getFolder()) //$NON-NLS-1$
				.add("name", getName()) //$NON-NLS-1$
				.add("workingDirectory", getWorkingDirectory()) //$NON-NLS-1$
				.add("command", getCommand()) //$NON-NLS-1$
				.add("arguments", getArguments(), "") //$NON-NLS-1$ //$NON-NLS-2$
				.add("iconPath", getIconPath()) //$NON-NLS-1$
				.add("context", getContext()) //$NON-NLS-1$
				.add("categories", getCategories()) //$NON-NLS-1$
				.add("description", getDescription()) //$NON-NLS-1$
				.add("desktopFile", getDesktopFile(), ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
