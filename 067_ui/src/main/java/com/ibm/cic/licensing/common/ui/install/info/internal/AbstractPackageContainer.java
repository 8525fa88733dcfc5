package com.ibm.cic.licensing.common.ui.install.info.internal;

import com.ibm.cic.licensing.common.ui.install.info.IPackage;
import com.ibm.cic.licensing.common.ui.install.info.IPackageContainer;
import com.ibm.cic.licensing.common.ui.install.info.IPackageFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Root class for implementations of <code>IPackageContainer</code>.
 */
public abstract class AbstractPackageContainer extends AbstractInfo implements
        IPackageContainer {

    /**
     * Kept in document order; the getters return copies, so callers cannot change this list
     * through them.
     */
    private List/* <IPackage> */packages = new ArrayList/* <IPackage> */();

    /**
     * Protected constructor
     */
    protected AbstractPackageContainer() {
    }

    /**
     * Returns the packages in this container
     * 
     * @return the packages in this container
     */
    public IPackage[] getPackages() {
        return (IPackage[]) packages.toArray(new IPackage[packages.size()]);
    }

    /**
     * Returns the packages in this container that match the specified filter.
     * 
     * @return the packages that match the filter
     */
    public IPackage[] getPackages(IPackageFilter filter) {
        // Presized to the full count, the largest possible result, and filtered in order; an empty
        // container gives an empty array, never null.
        ArrayList/* <IPackage> */result = new ArrayList/* <IPackage> */(
                packages.size());
        for (Iterator it = packages.iterator(); it.hasNext();) {
            IPackage pkg = (IPackage) it.next();
            if (filter.accept(pkg)) {
                result.add(pkg);
            }
        }
        return (IPackage[]) result.toArray(new IPackage[result.size()]);
    }

    /**
     * Protected method, intended to be called by subclasses
     * 
     * @param pkg -
     *            the package to add
     */
    protected void addPackage(IPackage pkg) {
        // No duplicate check is made, so the same id may appear twice; InstallInfoUtils treats
        // that as an error where it requires exactly one match.
        packages.add(pkg);
    }
}
