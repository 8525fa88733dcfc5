package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.downloads.SizeInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Sizes an install needs in the install location and in the artifact cache.
 */
public class MaxInstallSizeUtil {

	/**
	 * Adds the install sizes of the units to profileSize. Each artifact not yet in the cache
	 * (haveArtifacts) is counted once in cacheSize; the cache's peak also holds the largest of
	 * these artifacts a second time, the space used while it is unpacked.
	 */
	public static void getSizeInfo(Collection haveArtifacts, Collection ius, SizeInfo profileSize, MaxInstallSizeInfo cacheSize) {
		Set counted = new HashSet(haveArtifacts);
		long largest = SizeInfo.UNDEFINED;
		for (Iterator it = ius.iterator(); it.hasNext();) {
			IInstallableUnit iu = (IInstallableUnit) it.next();
			profileSize.addInstallSize(InstallableUnitSizeUtil.getSizeInfo(iu).getInstallSize());
			profileSize.addDownloadSize(InstallableUnitSizeUtil.getSizeInfo(iu).getDownloadSize());
			if (iu.getAdapterData() == null)
				continue;
			for (Iterator ait = iu.getAdapterData().getArtifacts().iterator(); ait.hasNext();) {
				IArtifact artifact = (IArtifact) ait.next();
				if (!counted.add(artifact))
					continue;
				SizeInfo size = artifact.getContentInfo().getSizeInfo();
				if (size == null)
					continue;
				cacheSize.addDownloadSize(size.getDownloadSize());
				cacheSize.addInstallSize(size.getDownloadSize());
				if (size.getInstallSize() != SizeInfo.UNDEFINED && (largest == SizeInfo.UNDEFINED || size.getInstallSize() > largest))
					largest = size.getInstallSize();
			}
		}
		cacheSize.setMaxSize(cacheSize.getInstallSize());
		if (largest != SizeInfo.UNDEFINED)
			cacheSize.setMaxSize(SizeInfo.UNDEFINED == cacheSize.getInstallSize() ? largest : cacheSize.getInstallSize() + largest);
	}

	/**
	 * The sizes of installing the units with an empty artifact cache: their download and install
	 * sizes, and as peak the install size with the cache's peak on top.
	 */
	public static MaxInstallSizeInfo getMaxInstallSizeInfo(IInstallableUnit[] ius) {
		SizeInfo profileSize = new SizeInfo();
		MaxInstallSizeInfo cacheSize = new MaxInstallSizeInfo();
		getSizeInfo(new HashSet(), Arrays.asList(ius), profileSize, cacheSize);
		MaxInstallSizeInfo size = new MaxInstallSizeInfo(profileSize);
		size.setMaxSize(profileSize.getInstallSize());
		if (cacheSize.getMaxSize() != SizeInfo.UNDEFINED)
			size.setMaxSize(profileSize.getInstallSize() == SizeInfo.UNDEFINED ? cacheSize.getMaxSize()
					: profileSize.getInstallSize() + cacheSize.getMaxSize());
		return size;
	}

	private MaxInstallSizeUtil() {
		// static access only
	}
}
