package com.ibm.cic.dev.core.utils;

import com.ibm.cic.common.core.model.utils.PlatformFilter;
import com.ibm.cic.common.core.model.utils.SupportedPlatforms;
import com.ibm.cic.dev.core.model.PlatformSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for handling LDAP filters for supported platform.
 */
public class LDAPFilterUtils {

	private static List<PlatformSelection> platforms;
	
	/**
	 * 
	 * 
	 * @param LDAPFilter
	 *            A single or an OR of LDAP expressions Maps these expressions to
	 *            a list of platforms
	 */
	public static List<PlatformSelection> getSupportedPlatforms(String LDAPFilter) {
		// Each call replaces the static list, and the list returned is that same field.
		platforms = new ArrayList<PlatformSelection>();
		PlatformFilter LDAPString = new PlatformFilter(LDAPFilter);
		
		for (String os : SupportedPlatforms.getInstance().getOsValues()) {
			ArrayList<String> architectures = new ArrayList<String>();
			for (String arch : SupportedPlatforms.getInstance().getArchValues(os)) {
				// An os/arch pair is included only when the filter matches it with an OK status.
				if (LDAPString.matchesPlatform(os, arch).isOK()) {
					architectures.add(arch);      
				}
			}
			// If there are matching architecture
			if (architectures.size() > 0){ 
				// An OS with no matching architecture is left out, so every entry holds at least
				// one architecture.
				platforms.add(new PlatformSelection(os, architectures));
			}

		}
		return platforms;
	}

	/**
	 * @param platformSelectionList
	 *            A list of selected platforms.
	 * @return an OR of the LDAP string for all selected platforms.
	 */
	public static String createLDAPFilterString(List<PlatformSelection> platformSelectionList) {
		// An empty list gives "". A single selection is returned unwrapped. Two selections A and B
		// give "(|" + A + B + ")".
		if (platformSelectionList.size() == 0){ 
			return ""; //$NON-NLS-1$
		}
		if (platformSelectionList.size() == 1){ 
			return platformSelectionList.get(0).toLDAPString();
		}
		
		StringBuffer LDAPString = new StringBuffer();
		LDAPString.append("(|"); //$NON-NLS-1$
		for(PlatformSelection selection : platformSelectionList){
			LDAPString.append(selection.toLDAPString());      
		}
		LDAPString.append(")"); //$NON-NLS-1$

		return LDAPString.toString();
	}

}
