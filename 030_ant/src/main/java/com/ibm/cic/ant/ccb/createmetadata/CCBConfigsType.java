package com.ibm.cic.ant.ccb.createmetadata;

import org.apache.tools.ant.types.DataType;

/**
 * A configs element of a ccbFeature: the os, ws and arch it applies to.
 */
public class CCBConfigsType extends DataType {

	private String fOs;
	private String fWs;
	private String fArch;

	public void setOs(String os) {
		fOs = os;
	}

	public void setWs(String ws) {
		fWs = ws;
	}

	public void setArch(String arch) {
		fArch = arch;
	}

	public String getOs() {
		return fOs;
	}

	public String getWs() {
		return fWs;
	}

	public String getArch() {
		return fArch;
	}
}
