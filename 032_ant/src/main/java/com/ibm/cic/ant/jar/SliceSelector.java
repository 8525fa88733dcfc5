/*
 * Ant data type that holds the os, ws and arch strings given as attributes of a nested slice
 * selector element, read back by SliceOffering.
 */
package com.ibm.cic.ant.jar;

import org.apache.tools.ant.types.DataType;

public class SliceSelector extends DataType {

	private String os;
	private String ws;
	private String arch;

	public SliceSelector() {
	}

	public void setOS(String os) {
		this.os = os;
	}

	public void setWS(String ws) {
		this.ws = ws;
	}

	public void setArch(String arch) {
		this.arch = arch;
	}

	public String getOS() {
		return os;
	}

	public String getWS() {
		return ws;
	}

	public String getArch() {
		return arch;
	}
}
