/*
 * Gives the SU fragment property names for a version from one VersionHolder entry registered at
 * 1.4.3. The caller passes a version and receives that entry's names, or an empty array when the
 * holder returns no set.
 */
package com.ibm.cic.dev.core.im;

import com.ibm.cic.author.core.tools.VersionHolder;

import org.osgi.framework.Version;

public class VersionedSUFragmentProperties {

	private static VersionHolder sSUFragmentVersions = new VersionHolder();

	private static final String[] PROPS_SUFRAGMENT_POST_143 = { "order.dependencies", //$NON-NLS-1$
			"passive.order.dependencies", "order.dependencies.categories" }; //$NON-NLS-1$ //$NON-NLS-2$

	
	static {
		// The only registered set, so the result is either these three names or an empty array.
		sSUFragmentVersions.addVersion(new VersionedPropertySet(PROPS_SUFRAGMENT_POST_143, new Version(1, 4, 3)));
	}
	
	public static String[] getSUFragmentProperties(Version forVersion) {
		VersionedPropertySet set = (VersionedPropertySet) sSUFragmentVersions.get(forVersion);
		if (set != null){
			return set.getProperties();
		}
		// An empty array rather than null, so callers can loop over the result without a null
		// check.
		return new String[0];
	}

}
