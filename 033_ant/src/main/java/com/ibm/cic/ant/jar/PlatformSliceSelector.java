/*
 * Ant data type that holds the os, ws and arch strings set through attributes; values never set
 * stay null.
 */
package com.ibm.cic.ant.jar;

import org.apache.tools.ant.types.DataType;

/**
 * Selects a platform slice by operating system, windowing system and architecture.
 */
public class PlatformSliceSelector extends DataType {

	private String os;
	private String ws;
	private String arch;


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

	
	
	/**
	 * Writes os, arch, ws in that order, with unset values shown as null; for example "[Platform]
	 * os:linux arch:null ws:gtk".
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();

		buff.append("[Platform]"); //$NON-NLS-1$
		buff.append(" os:" + os); //$NON-NLS-1$
		buff.append(" arch:" + arch); //$NON-NLS-1$
		buff.append(" ws:" + ws); //$NON-NLS-1$

		return buff.toString();
	}
}
