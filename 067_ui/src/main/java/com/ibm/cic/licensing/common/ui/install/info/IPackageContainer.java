package com.ibm.cic.licensing.common.ui.install.info;

/**
 * Container of <code>IPackage</code>s
 * 
 * @see IPackage
 */
public interface IPackageContainer extends IInfo {

    /**
     * Returns the packages in this container
     * 
     * @return the packages in this container
     */
    public IPackage[] getPackages();

    /**
     * Returns the packages in this container that match the specified filter.
     * 
     * @return the packages that match the filter
     */
    public IPackage[] getPackages(IPackageFilter filter);
}
