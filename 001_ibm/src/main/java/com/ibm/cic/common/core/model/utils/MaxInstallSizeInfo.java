package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.downloads.SizeInfo;

/**
 * Sizes of an install with the most space it needs at any one time: besides the space that stays
 * used (install size), the peak (max size) also counts the space held only while artifacts are
 * fetched and unpacked.
 */
public class MaxInstallSizeInfo extends SizeInfo {

	private long maxSize;

	public MaxInstallSizeInfo() {
		super();
		this.maxSize = UNDEFINED;
	}

	/**
	 * Sizes with no temporary space: the peak is the install size.
	 */
	public MaxInstallSizeInfo(SizeInfo sizes) {
		super(sizes);
		this.maxSize = sizes instanceof MaxInstallSizeInfo ? ((MaxInstallSizeInfo) sizes).maxSize : sizes.getInstallSize();
	}

	public MaxInstallSizeInfo(long downloadSize, long installSize, long maxSize) {
		super(downloadSize, installSize);
		this.maxSize = maxSize;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Raises the peak to size when size is larger; UNDEFINED is ignored.
	 */
	public void updateMaxSize(long size) {
		if (size != UNDEFINED && (maxSize == UNDEFINED || size > maxSize))
			maxSize = size;
	}

	public void setSizes(SizeInfo that) {
		super.setSizes(that);
		maxSize = that instanceof MaxInstallSizeInfo ? ((MaxInstallSizeInfo) that).maxSize : that.getInstallSize();
	}

	/**
	 * Sums the sizes; the peaks add up too, as the two installs hold their space together.
	 */
	public void add(SizeInfo that) {
		super.add(that);
		maxSize = add(maxSize, that instanceof MaxInstallSizeInfo ? ((MaxInstallSizeInfo) that).maxSize : that.getInstallSize());
	}

	public boolean equals(Object obj) {
		return obj instanceof MaxInstallSizeInfo && super.equals(obj) && ((MaxInstallSizeInfo) obj).maxSize == maxSize;
	}

	public int hashCode() {
		return super.hashCode() * 31 + (int) maxSize;
	}

	public String toString() {
		return super.toString() + ", maxSize=" + toString(maxSize); //$NON-NLS-1$
	}
}
