package com.ibm.cic.author.eclipse.reader.proxy.content;

/**
 * Encapsulates the information contained within a bundle property such as start and startlevel
 *
 */
public class BundleInfo {
	private boolean start;
	/**
	 * -2 means no start level was given.
	 */
	private int startLevel = -2;

	public boolean isStart() {
		return start;
	}
	public void setStart(boolean start) {
		this.start = start;
	}
	public int getStartLevel() {
		return startLevel;
	}
	public void setStartLevel(int startLevel) {
		this.startLevel = startLevel;
	}

	public String toString () {
		return "bundleInfo start="+start+" startLevel="+startLevel;
	}
}
