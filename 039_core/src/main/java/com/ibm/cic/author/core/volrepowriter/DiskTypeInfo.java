/*
 * Immutable pairing of a size estimator with a disk's total capacity, built by DiskTypeInfoUtil
 * and passed by WriteDiskSet to each disk it creates.
 */
package com.ibm.cic.author.core.volrepowriter;

public class DiskTypeInfo {

	private final IDiskSizeEstimator estimator;

	private final long totalCapacity;

	public DiskTypeInfo(final IDiskSizeEstimator estimator, final long totalCapacity) {
		this.estimator = estimator;
		this.totalCapacity = totalCapacity;
	}

	public IDiskSizeEstimator getEstimator() {
		return this.estimator;
	}

	public long getTotalCapacity() {
		return this.totalCapacity;
	}
}
