/*
 * Builds, on first request, the child tree compared for one installed profile: a packages
 * container with one OfferingProxy per installed offering and a translations container with one
 * NLProxy per language listed in the profile's language data. The children are built once and
 * cached, so later changes to the profile are not reflected.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.response.IPackageGroupElement;
import com.ibm.cic.agent.core.internal.response.IPackagesElement;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An installed profile as the target of a package group: its installed packages and its
 * translations (the languages of the profile, property cic.selector.nl).
 */
public class ProfileProxy extends ElementProxy {

	private final Profile profile;
	private List children;

	public ProfileProxy(Profile profile) {
		this.profile = profile;
	}

	public Profile getProfile() {
		return profile;
	}

	public String getId() {
		return profile.getProfileId();
	}

	public String getInstallationDirectory() {
		return profile.getInstallLocation();
	}

	public boolean hasChild() {
		// True even for a profile with no offerings and no languages, because the two containers
		// are built regardless.
		return true;
	}

	public List getChildElements() {
		if (children == null) {
			children = new ArrayList();
			List packages = new ArrayList();
			// Passing this proxy as the package group lets each OfferingProxy reach the profile's
			// install registry and build its own features and fixes.
			IOffering[] offerings = profile.getInstalledOfferings();
			for (int i = 0; i < offerings.length; i++)
				packages.add(new OfferingProxy(this, offerings[i]));
			children.add(new DiffHelper.ContainerProxy(IPackagesElement.NAME, packages));
			List translations = new ArrayList();
			String nl = profile.getData(Profile.PROP_NAME_NL);
			if (nl != null) {
				// For data "en, fr, ,de" the tokens are "en", " fr", " " and "de"; after trimming,
				// the blank one is dropped, giving en, fr and de.
				for (StringTokenizer st = new StringTokenizer(nl, ","); st.hasMoreTokens();) { //$NON-NLS-1$
					String value = st.nextToken().trim();
					if (value.length() > 0)
						translations.add(new NLProxy(value));
				}
			}
			// Added even when the property is unset or yields no languages, so the child list
			// always holds exactly the packages and translations containers.
			children.add(new DiffHelper.ContainerProxy("translations", translations)); //$NON-NLS-1$
		}
		return children;
	}

	public String getConfigName() {
		return IPackageGroupElement.NAME;
	}
}
