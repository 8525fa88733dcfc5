/*
 * Pairs an installed offering with its profile so the pair can act as a key and be adapted to the
 * offering. getOfferingsFromProfile builds the pairs from the agent's installed offerings for a
 * profile, sorted before wrapping.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.common.core.model.IOffering;

import org.eclipse.core.runtime.IAdaptable;

public class ProfileOffering implements IContainsOffering, IAdaptable
{

    private final IOffering offering;
    private final Profile profile;

    public ProfileOffering(Profile profile, IOffering offering)
    {
        this.profile = profile;
        this.offering = offering;
    }

    @Override
	public Object getAdapter(Class adapter)
    {
        // Asking for IOffering returns the wrapped offering; any other type is passed to the
        // offering's own getAdapter.
        if (adapter.equals(IOffering.class))
        {
            return offering;
        }
        return offering.getAdapter(adapter);
    }

    public static ProfileOffering[] getOfferingsFromProfile(Profile profile)
    {
        IOffering[] offerings = Agent.getInstance().getInstalledOfferings(profile);
        // The array is sorted in place before wrapping, so the result keeps the sorted order.
        SortUtil.sortOfferings(offerings);
        ProfileOffering[] result = new ProfileOffering[offerings.length];
        for (int i = 0; i < offerings.length; i++)
        {
            result[i] = new ProfileOffering(profile, offerings[i]);
        }
        return result;
    }

    @Override
	public int hashCode()
    {
        // Hashes the same three values that equals compares, so equal pairs hash alike.
        return offering.getIdentity().hashCode() + offering.getVersion().hashCode() + profile.getProfileId().hashCode();
    }

    @Override
	public boolean equals(Object obj)
    {
        if (obj instanceof ProfileOffering)
        {
            if (obj == this)
                return true;

            ProfileOffering other = (ProfileOffering) obj;
            // Two pairs are equal when profile id, offering identity and offering version all
            // match; other offering fields are ignored.
            if (!other.profile.getProfileId().equals(profile.getProfileId()))
                return false;
            if (!other.offering.getIdentity().equals(offering.getIdentity()))
                return false;
            if (!other.offering.getVersion().equals(offering.getVersion()))
                return false;

            return true;
        }
        return false;
    }

    @Override
	public IOffering getOffering()
    {
        return offering;
    }

    public Profile getProfile()
    {
        return profile;
    }

}
