package com.ibm.cic.licensing.common.ui.install.info;

/**
 * Filter for <code>ILocation</code>s.
 * 
 * @see IInstallInfo#getLocations(ILocationFilter)
 */
public interface ILocationFilter {

    /**
     * @return <code>true</code> if the location is accepted,
     *          <code>false</code> if it is not
     */
    public boolean accept(ILocation location);
}
