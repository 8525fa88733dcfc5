/*
 * Stores an install unit and a locale array given at construction and returns the same references
 * without copying them.
 */
package com.ibm.cic.dev.p2.nl;

import com.ibm.cic.p2.model.IP2InstallUnit;

public class P2NLInfo implements IP2NLInfo {

	private String[] fLocales;
	private IP2InstallUnit fUnit;
	
	public P2NLInfo(IP2InstallUnit unit, String[] locales) {
		fLocales = locales;
		fUnit = unit;
	}
	
	public String[] getLocales() {
		return fLocales;
	}
	public IP2InstallUnit getNLP2Unit() {
		return fUnit;
	}

}
