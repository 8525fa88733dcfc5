package com.ibm.cic.author.eclipse.reader.internal;

import com.ibm.cic.common.core.model.utils.SupportedPlatforms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class used to store supported platform values.
 * 
 *
 */
public class EclipseReaderSupportedPlatforms {
	
	/**
	 * One concrete os/ws/arch triple. Fields are set only by the constructor.
	 */
	private static class Platform {
		String os;
		String ws;
		String arch;
		
		public Platform(String os, String ws, String arch) {
			this.os = os;
			this.ws = ws;
			this.arch = arch;
		}
		
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("os=").append(os);  //$NON-NLS-1$
			buf.append(" ws=").append(ws); //$NON-NLS-1$
			buf.append(" arch=").append(arch); //$NON-NLS-1$
			return buf.toString();
		}
	}
	
	private List supportedPlatforms;
	
	private static final String WILD_CARD = "*"; //$NON-NLS-1$
	
	public EclipseReaderSupportedPlatforms() {
		supportedPlatforms = new ArrayList();
	}

	/**
	 *  Returns true if the given OS, WS and Arch
	 *  values are supported by the supported platforms. 
	 *  
	 * @param newOS
	 * @param newWS
	 * @param newArch
	 * @return
	 */
	public boolean isSupported(String newOS, String newWS, String newArch) {
		
		// If no OS, WS or Arch is supplied, use wild card value
		if (newOS == null || newOS.length() == 0)
			newOS = WILD_CARD;
			
		if (newWS == null || newWS.length() == 0)
			newWS = WILD_CARD;
		
		if (newArch == null || newArch.length() == 0)
			newArch = WILD_CARD;
		
		// If there are no supported platforms setup and all three values
		// specified are wildcards, we support any platform
		if (supportedPlatforms.size() == 0 &&
			(newOS.equals(WILD_CARD) && newWS.equals(WILD_CARD) && newArch.equals(WILD_CARD)))
			return true;
		
		// A wildcard argument matches any value of that field. For example, isSupported(null,
		// "gtk", null) matches any entry whose ws is "gtk".
		for (Iterator i = supportedPlatforms.iterator(); i.hasNext(); ) {
			Platform p = (Platform) i.next();
			if (((newOS.equals(WILD_CARD) || newOS.equals(p.os)) &&
				(newWS.equals(WILD_CARD) || newWS.equals(p.ws)) &&
				(newArch.equals(WILD_CARD) || newArch.equals(p.arch))))
				return true;
		}
		// With an empty list, only an all-wildcard query returns true; any more specific query
		// returns false.
		return false;
	}
	
	/**
	 * Set the list of supported platforms to the default platforms.
	 *
	 */
	public void setDefault() {
		String[][] supportedPlatformList = SupportedPlatforms.getInstance().getAllSupportedPlatforms();
		for (int i = 0; i < supportedPlatformList.length; i++) {
			// Rows are read with the window system in column 0, the OS in column 1 and the arch in
			// column 2.
			String newOS = supportedPlatformList[i][1];
			String newWS = supportedPlatformList[i][0];
			String newArch = supportedPlatformList[i][2];
			add(newOS, newWS, newArch);
		}
	}
	
	/**
	 * Add the OS, WS and Arch values to the list of supported platform values.
	 * None of tehse can be null or empty, or an IllegalArgumentException will be thrown.
	 * 
	 * @param newOS
	 * @param newWS
	 * @param newArch
	 */
	public void add(String newOS, String newWS, String newArch) {
		// Entries must be concrete values, because the wildcard only has meaning as a query
		// argument in isSupported.
		if (newOS == null || newWS == null || newArch == null)
			throw new IllegalArgumentException();
		
		if (newOS.length() == 0 || newWS.length() == 0 || newArch.length() == 0)
			throw new IllegalArgumentException();
		
		// If any of the supplied values are a wildcard, throw an exception
		if (newOS.equals(WILD_CARD) || newWS.equals(WILD_CARD) || newArch.equals(WILD_CARD))
			throw new IllegalArgumentException();
		
		// Duplicates are not checked, so adding the same triple twice stores it twice.
		supportedPlatforms.add(new Platform(newOS, newWS, newArch));
	}
	
	public void clear() {
		supportedPlatforms.clear();
	}
}
