package com.ibm.cic.common.downloads;

/**
 * Download and install sizes
 * 
 */
public class SizeInfo {

	/**
	 * Marks an unknown size; Long.MIN_VALUE is used so it cannot clash with any real size.
	 */
	public static final long UNDEFINED = Long.MIN_VALUE;

	private long downloadSize;
	private long installSize;

	public SizeInfo() {
		this(UNDEFINED, UNDEFINED);
	}

	public SizeInfo(SizeInfo rhs) {
		this(rhs.getDownloadSize(), rhs.getInstallSize());
	}

	public boolean equals(Object obj) {
		if (obj instanceof SizeInfo) {
			SizeInfo rhs = (SizeInfo) obj;
			return this.downloadSize == rhs.downloadSize
					&& this.installSize == rhs.installSize;
		}
		return false;
	}

	public int hashCode() {
		// Mixes both sizes so that objects equal under equals share a hash; the long result is
		// truncated to int.
		return (int) ((this.downloadSize * 17) + this.installSize);
	}

	public SizeInfo(long download, long installSize) {
		super();
		this.downloadSize = download;
		this.installSize = installSize;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("downloadSize=").append(toString(this.downloadSize)); //$NON-NLS-1$
		buf.append(", installSize=").append(toString(this.installSize)); //$NON-NLS-1$
		return buf.toString();
	}

	public long getDownloadSize() {
		return this.downloadSize;
	}
	
	public void setDownloadSize(long download) {
		this.downloadSize = download;
	}

	public long getInstallSize() {
		return this.installSize;
	}
	
	public void setInstallSize(long installSize) {
		this.installSize = installSize;
	}

	public void setSizes(long download, long installSize) {
		this.downloadSize = download;
		this.installSize = installSize;
	}

	public void setSizes(SizeInfo that) {
		this.downloadSize = that.getDownloadSize();
		this.installSize = that.getInstallSize();
	}

	public void add(SizeInfo that) {
		addDownloadSize(that.downloadSize);
		addInstallSize(that.installSize);
	}

	/**
	 * Adds to the download size; UNDEFINED operands are ignored.
	 * 
	 * @param size
	 *            size to add or UNDEFINED
	 */
	public void addDownloadSize(long size) {
		this.downloadSize = add(this.downloadSize, size);
	}

	/**
	 * Adds to the install size; UNDEFINED operands are ignored.
	 * 
	 * @param size
	 *            size to add or UNDEFINED
	 */
	public void addInstallSize(long size) {
		this.installSize = add(this.installSize, size);
	}

	/**
	 * @return y if x is UNDEFINED, x if y is UNDEFINED, otherwise x + y
	 */
	protected static long add(long x, long y) {
		// UNDEFINED is treated as an identity: adding an unknown size keeps the known one, and two
		// unknowns stay UNDEFINED. Two defined values are summed without an overflow check.
		return x == UNDEFINED ? y : y == UNDEFINED ? x : x + y;
	}

	protected static String toString(long x) {
		return x == UNDEFINED ? "undefined" : Long.toString(x); //$NON-NLS-1$
	}
}
