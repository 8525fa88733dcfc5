/*
 * Takes a snapshot at construction of the offerings installed in every profile that is neither the
 * agent nor the license profile, then answers queries against that fixed set. Lookups by offering
 * use set membership, while lookups by identity scan the whole set comparing identities.
 */
package com.ibm.cic.agent.core.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class InstalledOfferingsState {
	private final HashSet<IOffering> installedOfferings;

	public InstalledOfferingsState() {
		this(true);
	}

	/**
	 * Passing false gives an empty state, so every isInstalled call returns false and getInstalled
	 * returns null.
	 */
	public InstalledOfferingsState(boolean checkInstalledOfferings) {
		if (checkInstalledOfferings) {
			installedOfferings = getInstalledProductOfferings();
		} else {
			installedOfferings = new HashSet<IOffering>(0);
		}
	}
	
	/**
	 * Builds a new set on each call, so an offering found in several profiles is kept once if its
	 * equals and hashCode match.
	 */
	public static HashSet<IOffering> getInstalledProductOfferings() {
		HashSet<IOffering> installedOfferings = new HashSet<IOffering>();
		Profile[] profiles = Agent.getInstance().getProfiles();
		for (int i = 0; i < profiles.length; i++) {
			if (!profiles[i].isAgentProfile() && !profiles[i].isLicenseProfile()) {
				IOffering[] offerings =
					Agent.getInstance().getInstalledOfferings(profiles[i]);
				for (IOffering offering : offerings) {
					installedOfferings.add(offering);
				}
			}
		}
		return installedOfferings;
	}

	public boolean isEmpty() {
		return installedOfferings.isEmpty();
	}

	public boolean isInstalled(IOffering offering) {
		return installedOfferings.contains(offering);
	}

	public Collection<IOffering> getOfferings() {
		return Collections.unmodifiableCollection(installedOfferings);
	}

	public boolean isInstalled(IIdentity id) {
		for (IOffering installedOffering : installedOfferings) {
			if (installedOffering.getIdentity().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects every offering with an equal identity, and returns an empty list when none match.
	 */
	public List<IOffering> getInstalledList(IIdentity id) {
		List result = new ArrayList<IOffering>();
		for (IOffering installedOffering : installedOfferings) {
			if (installedOffering.getIdentity().equals(id)) {
				result.add(installedOffering);
			}
		}

		return result;
	}

	/**
	 * When several offerings share the identity, which one is returned depends on HashSet
	 * iteration order, which is unspecified.
	 */
	public IOffering getInstalled(IIdentity id) {
		for (IOffering installedOffering : installedOfferings) {
			if (installedOffering.getIdentity().equals(id)) {
				return installedOffering;
			}
		}
		return null;
	}

}
