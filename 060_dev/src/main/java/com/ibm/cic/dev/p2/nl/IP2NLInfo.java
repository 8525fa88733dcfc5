/*
 * Exposes a p2 install unit together with the locale strings associated with it.
 */
package com.ibm.cic.dev.p2.nl;

import com.ibm.cic.p2.model.IP2InstallUnit;

public interface IP2NLInfo {
	
	public String[] getLocales();
	
	public IP2InstallUnit getNLP2Unit();
}
