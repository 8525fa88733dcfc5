package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IInstallSizeInfo;
import com.ibm.cic.common.downloads.SizeInfo;

import java.util.Iterator;

/**
 * Sizes of installable units.
 */
public class InstallableUnitSizeUtil {

	/**
	 * @return the sizes the unit states, else the sums of its artifacts' sizes and of the install sizes its adapter data records;
	 *         sizes of 0 for no unit (the side of an install or uninstall pair that is not there)
	 */
	public static SizeInfo getSizeInfo(IInstallableUnit iu) {
		if (iu == null)
			return new SizeInfo(0, 0);
		if (iu.getSizeInfo() != null)
			return iu.getSizeInfo();
		SizeInfo result = new SizeInfo();
		if (iu.getAdapterData() != null) {
			for (Iterator it = iu.getAdapterData().getArtifacts().iterator(); it.hasNext();) {
				SizeInfo artifactSize = ((IArtifact) it.next()).getContentInfo().getSizeInfo();
				if (artifactSize != null)
					result.add(artifactSize);
			}
			for (Iterator it = iu.getAdapterData().getInstallSizeInfos().iterator(); it.hasNext();)
				result.addInstallSize(((IInstallSizeInfo) it.next()).getInstallSize());
		}
		return result;
	}

	private InstallableUnitSizeUtil() {
		// static access only
	}
}
