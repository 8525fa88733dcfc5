/*
 * Gives the SU property names for a version from one VersionHolder entry registered at 1.4.3. Its
 * lookup matches the fragment variant, with its own holder and name array.
 */
package com.ibm.cic.dev.core.im;

import com.ibm.cic.author.core.tools.VersionHolder;

import org.osgi.framework.Version;

public class VersionedSUProperties {

	private static VersionHolder sSUVersions = new VersionHolder();
	
	private static final String[] PROPS_SU_POST_143 = { "order.dependencies", //$NON-NLS-1$
			"passive.order.dependencies", "order.dependencies.categories" }; //$NON-NLS-1$ //$NON-NLS-2$

	
	static {
		// Only this set is registered; any version for which the holder returns nothing yields an
		// empty array.
		sSUVersions.addVersion(new VersionedPropertySet(PROPS_SU_POST_143, new Version(1, 4, 3)));
	}
	
	public static String[] getSUProperties(Version forVersion) {
		VersionedPropertySet set = (VersionedPropertySet) sSUVersions.get(forVersion);
		if (set != null){
			return set.getProperties();
		}
		return new String[0];
	}

}
