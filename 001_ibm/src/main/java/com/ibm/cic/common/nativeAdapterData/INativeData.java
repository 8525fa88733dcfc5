package com.ibm.cic.common.nativeAdapterData;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the platform native data elements (createFile, line, createUninstaller, environment,
 * lumkit and the platform specific ones).
 */
public abstract class INativeData extends ICommonNativeData {

	/**
	 * Flattens name, value, name, value... leaving out each pair whose value is null.
	 */
	protected static String[] pairs(String[] namesAndValues) {
		List result = new ArrayList();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				result.add(namesAndValues[i]);
				result.add(namesAndValues[i + 1]);
			}
		}
		return (String[]) result.toArray(new String[result.size()]);
	}
}
