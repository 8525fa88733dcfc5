/*
 * Pairs an installed fix with the profile and offering it belongs to, so the fix can be handled as
 * an adaptable item that still knows its profile. Equality and hashing use five values rather than
 * object identity: the profile id, the offering identity and version, and the fix identity and
 * version. As a result, wrappers built separately for the same fix compare equal.
 * getFixesFromProfileOffering builds these wrappers from the fixes the agent reports as installed.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.common.core.model.IFix;

import org.eclipse.core.runtime.IAdaptable;

public class ProfileOfferingFix implements IContainsFix, IAdaptable {
	private final ProfileOffering profileOffering;
	private final IFix fix;
	
	public ProfileOfferingFix(ProfileOffering profileOffering, IFix fix) {
		this.profileOffering = profileOffering;
		this.fix = fix;
	}
	
	/**
	 * A request for IFix returns the wrapped fix itself; any other type is passed on to the fix's
	 * own getAdapter.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IFix.class))
			return fix;
		return fix.getAdapter(adapter);
	}

	/**
	 * Sums the hash codes of the same five values that equals compares, so equal wrappers always
	 * get equal hashes.
	 */
	public int hashCode() {
		return fix.getIdentity().hashCode() + fix.getVersion().hashCode() +
			profileOffering.getOffering().getIdentity().hashCode() + profileOffering.getOffering().getVersion().hashCode() +
			profileOffering.getProfile().getProfileId().hashCode();
	}

	public static ProfileOfferingFix[] getFixesFromProfileOffering(ProfileOffering profileOffering) {
		IFix[] fixes = Agent.getInstance().getInstalledFixes(profileOffering.getProfile(), profileOffering.getOffering());
		// Returns null, not an empty array, when the agent reports no fixes, so callers must check
		// for null. The sort runs in place on the agent's array before wrapping, so the result
		// keeps the name-and-version order.
		if (fixes != null && fixes.length > 0){
			ProfileOfferingFix[] result = new ProfileOfferingFix[fixes.length];
			SortUtil.sortByNameAndVersion(fixes);
			for (int i = 0; i < fixes.length; i++)
				result[i] = new ProfileOfferingFix(profileOffering, fixes[i]);
			return result;
		}
		return null;	
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ProfileOfferingFix) {
			if (obj == this)
				return true;
			ProfileOfferingFix other = (ProfileOfferingFix)obj;
			// Checks run from the profile outward to the fix, and the first value that differs
			// returns false.
			if (!other.getProfileOffering().getProfile().getProfileId().equals(profileOffering.getProfile().getProfileId()))
				return false;
			if (!other.getProfileOffering().getOffering().getIdentity().equals(profileOffering.getOffering().getIdentity()))
				return false;
			if (!other.getProfileOffering().getOffering().getVersion().equals(profileOffering.getOffering().getVersion()))
				return false;
			if (!other.getFix().getIdentity().equals(fix.getIdentity()))
				return false;
			if (!other.getFix().getVersion().equals(fix.getVersion()))
				return false;
			return true;
		}
		return false;
	}

	public ProfileOffering getProfileOffering() {
		return profileOffering;
	}
	
	public IFix getFix() {
		return fix;
	}
	
}
