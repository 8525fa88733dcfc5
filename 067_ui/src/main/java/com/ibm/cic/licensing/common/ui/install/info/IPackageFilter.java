package com.ibm.cic.licensing.common.ui.install.info;

/**
 * Filter for <code>IPackage</code>s.
 * 
 * @see IPackageContainer#getPackages(IPackageFilter)
 */
public interface IPackageFilter {

    /**
     * @return <code>true</code> if the package is accepted,
     *          <code>false</code> if it is not
     */
    public boolean accept(IPackage pkg);
}
