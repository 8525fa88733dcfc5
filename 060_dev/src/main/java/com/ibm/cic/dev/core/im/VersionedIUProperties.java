/*
 * Holds fixed lists of property names, keyed by version, for offering IUs and for ordinary IUs.
 * The static block registers each list with a VersionHolder once at class load. The lookups then
 * ask that holder which list applies to a given version, so VersionHolder.get decides the mapping,
 * not this class.
 */
package com.ibm.cic.dev.core.im;

import com.ibm.cic.author.core.tools.VersionHolder;

import java.util.ArrayList;

import org.osgi.framework.Version;

public class VersionedIUProperties
{
	private static VersionHolder sOffIUVersions = new VersionHolder();
	private static VersionHolder sIUVersions = new VersionHolder();

	private static final String[] PROPS_OFFERING_IU = {
			"enablement.feature.id", //$NON-NLS-1$
			"enablement.flex.id", //$NON-NLS-1$
			"enablement.flex.version", //$NON-NLS-1$
			"enablement.kind", //$NON-NLS-1$
			"enablement.lum.id", //$NON-NLS-1$
			"enablement.lum.version", //$NON-NLS-1$
			"enablement.offering.id", //$NON-NLS-1$
			"enablement.offering.tolerance", //$NON-NLS-1$
			"enablement.term.duration", //$NON-NLS-1$

	};

	private static final String[] PROPS_IU_PRE_132 = {
			"order.dependencies", //$NON-NLS-1$
			"order.dependencies.are.retroactive", //$NON-NLS-1$
			"passive.order.dependencies" //$NON-NLS-1$
	};

	private static final String[] PROPS_IU_POST_132 = {
			"order.dependencies", //$NON-NLS-1$
			"order.dependencies.are.retroactive", //$NON-NLS-1$
			"passive.order.dependencies", //$NON-NLS-1$
			"replace.metadata", //$NON-NLS-1$
	};

	private static final String[] PROPS_IU_POST_143 = {
			"order.dependencies", //$NON-NLS-1$
			"order.dependencies.are.retroactive", //$NON-NLS-1$
			"passive.order.dependencies", //$NON-NLS-1$
			"replace.metadata", //$NON-NLS-1$
			"order.dependencies.categories" //$NON-NLS-1$
	};

	/**
	 * Each ordinary IU list repeats the earlier names and adds new ones: 1.3.2 adds
	 * replace.metadata and 1.4.3 adds order.dependencies.categories. Offering IU properties have a
	 * single list starting at 0.0.1.
	 */
	static
	{
		sOffIUVersions.addVersion(new VersionedPropertySet(PROPS_OFFERING_IU, new Version(
				0, 0, 1)));

		sIUVersions.addVersion(new VersionedPropertySet(PROPS_IU_PRE_132, new Version(0,
				0, 1)));
		sIUVersions.addVersion(new VersionedPropertySet(PROPS_IU_POST_132, new Version(1,
				3, 2)));
		sIUVersions.addVersion(new VersionedPropertySet(PROPS_IU_POST_143, new Version(1,
				4, 3)));
	}

	/**
	 * When the holder returns no set for the version, an empty array comes back instead of null;
	 * getIUProperties behaves the same way.
	 */
	public static String[] getOfferingIUProperties(Version forVersion)
	{
		VersionedPropertySet set = (VersionedPropertySet) sOffIUVersions.get(forVersion);
		if (set != null)
		{
			return set.getProperties();
		}
		return new String[0];
	}

	/**
	 * Merges the versions of both holders, offering versions first, and skips any version already
	 * present by equals. With the registrations above, 0.0.1 is registered in both holders and is
	 * kept once.
	 */
	public static Version[] getDeltaPoints()
	{
		Version[] iuVer = sIUVersions.getVersions();
		Version[] offVers = sOffIUVersions.getVersions();
		ArrayList ret = new ArrayList(iuVer.length + offVers.length);

		for (int i = 0; i < offVers.length; i++)
		{
			if (!ret.contains(offVers[i]))
			{
				ret.add(offVers[i]);
			}
		}
		for (int i = 0; i < iuVer.length; i++)
		{
			if (!ret.contains(iuVer[i]))
			{
				ret.add(iuVer[i]);
			}
		}

		Version[] arr = new Version[ret.size()];
		return (Version[]) ret.toArray(arr);
	}

	public static String[] getIUProperties(Version forVersion)
	{
		VersionedPropertySet set = (VersionedPropertySet) sIUVersions.get(forVersion);
		if (set != null)
		{
			return set.getProperties();
		}
		return new String[0];
	}
}
