package com.ibm.cic.dev.p2;

import com.ibm.cic.dev.p2.internal.BundleUnit;
import com.ibm.cic.p2.model.IP2InstallUnit;

/**
 * Represents a unit grouping containing one Eclipse feature and all of its
 * referenced bundles as P2IUs.
 * 
 * @see IP2InstallUnit
 * 
 * 
 */
public interface IFeatureGroup {
    
    /**
     * Returns the feature
     * 
     * @return the feature unit
     */
    IP2InstallUnit getUnit();
    
    /**
     * Returns the array of referenced bundles
     * 
     * @return referenced bundles
     */
    BundleUnit[] getBundleUnits();

}
