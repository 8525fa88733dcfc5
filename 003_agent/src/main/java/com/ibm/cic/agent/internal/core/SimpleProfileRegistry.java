/*
 * Keeps profiles in a LinkedHashMap keyed by profile id, so getProfiles returns them in
 * first-insertion order, and keeps the registry properties in a separate LinkedProperties. The
 * profile methods are synchronized on the registry; the property methods are not, and
 * getProperties hands out the live properties object.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Profile registry held in memory; a profile added with an id already present
 * replaces the earlier one.
 */
public class SimpleProfileRegistry implements ProfileRegistry {

	private final Map profiles = new LinkedHashMap();
	private final LinkedProperties properties = new LinkedProperties();

	public synchronized Profile getProfile(String id) {
		return (Profile) profiles.get(id);
	}

	public synchronized void addProfile(Profile profile) {
		// Replacing an id keeps the earlier profile's map position: adding A, then B, then a new A
		// leaves the order A, B.
		profiles.put(profile.getProfileId(), profile);
	}

	public synchronized void removeProfile(Profile profile) {
		// Removal goes by id, so it drops whichever profile currently holds that id, even if it is
		// a different object from the one passed in.
		profiles.remove(profile.getProfileId());
	}

	public synchronized Profile[] getProfiles() {
		// Returns a fresh array, so callers can modify it without affecting the map.
		return (Profile[]) profiles.values().toArray(new Profile[profiles.size()]);
	}

	public synchronized Profile getProfileByInstallLocation(String installLocation) {
		for (Iterator it = profiles.values().iterator(); it.hasNext();) {
			Profile profile = (Profile) it.next();
			// Profiles without an install location are skipped; the first profile in insertion
			// order whose location FileUtil judges to be the same file is returned.
			if (profile.getInstallLocation() != null && FileUtil.filesAreSame(installLocation, profile.getInstallLocation()))
				return profile;
		}
		return null;
	}

	public synchronized List getProfilesByOfferingOrFixId(String offeringOrFixId) {
		List result = new ArrayList();
		for (Iterator it = profiles.values().iterator(); it.hasNext();) {
			Profile profile = (Profile) it.next();
			// A profile is added at most once, because the || skips the fix check when an offering
			// already matched.
			if (hasId(profile.getInstalledOfferings(), offeringOrFixId) || hasId(profile.getInstalledFixes(), offeringOrFixId))
				result.add(profile);
		}
		return result;
	}

	private static boolean hasId(IOfferingOrFix[] installed, String id) {
		for (int i = 0; i < installed.length; i++) {
			// An exact, case-sensitive comparison on the identity id.
			if (installed[i].getIdentity().getId().equals(id))
				return true;
		}
		return false;
	}

	public LinkedProperties getProperties() {
		return properties;
	}

	public String getProperty(String key) {
		return (String) properties.get(key);
	}

	public IStatus setProperty(String key, String value) {
		properties.put(key, value);
		// Always reports OK; nothing in this method rejects a key or value.
		return Status.OK_STATUS;
	}

	public void removeProperty(String key) {
		properties.remove(key);
	}
}
