/*
 * Totals feature sizes split between the install location and the cache location. The constructor
 * builds its own size objects from the inputs, and add grows them in place by another instance's
 * parts. Download and installed sizes add both locations, while the maximum install size comes
 * from the cache part alone.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.utils.MaxInstallSizeInfo;
import com.ibm.cic.common.downloads.SizeInfo;

public class FeatureSizeInfo {
	private final MaxInstallSizeInfo cacheLocationSizeInfo;

	private final SizeInfo installLocationSizeInfo;

	public FeatureSizeInfo(SizeInfo installLocationSizeInfo, MaxInstallSizeInfo cacheLocationSizeInfo) {
		this.installLocationSizeInfo = new SizeInfo(installLocationSizeInfo);
		this.cacheLocationSizeInfo =  new MaxInstallSizeInfo(cacheLocationSizeInfo);
	}

	public void add(FeatureSizeInfo sizeInfo) {
		this.installLocationSizeInfo.add(sizeInfo.getInstallLocationSizeInfo());
		this.cacheLocationSizeInfo.add(sizeInfo.getCacheLocationSizeInfo());
	}

	public MaxInstallSizeInfo getCacheLocationSizeInfo() {
		return cacheLocationSizeInfo;
	}

	public long getDownloadSize() {
		return cacheLocationSizeInfo.getDownloadSize() + installLocationSizeInfo.getDownloadSize();
	}

	public long getInstalledSize() {
		return cacheLocationSizeInfo.getInstallSize() + installLocationSizeInfo.getInstallSize();
	}

	public SizeInfo getInstallLocationSizeInfo() {
		return installLocationSizeInfo;
	}

	public long getMaxInstallSize() {
		return (cacheLocationSizeInfo.getMaxSize());
	}

}
