/*
 * Holds the three root-element attribute values and an ordered list of locations.
 * InstallInfoParser creates it from the root element's attributes, then calls addLocation for each
 * valid child location element. Lookups copy the list into a fresh array, either whole or
 * filtered.
 */
package com.ibm.cic.licensing.common.ui.install.info.internal;

import com.ibm.cic.licensing.common.ui.install.info.IInstallInfo;
import com.ibm.cic.licensing.common.ui.install.info.ILocation;
import com.ibm.cic.licensing.common.ui.install.info.ILocationFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Root implementation of IInstallInfo
 */
public class InstallInfo extends AbstractInfo implements IInstallInfo {

    /**
     * InstallInfoParser only calls the constructor when all three attributes are non-null, so the
     * getters return non-null values for parsed input.
     */
    private String xmlnsXsi;
    private String xmlnsInstalled;
    private String xsiSchemaLocation;
    private List /* <ILocation> */locations = new ArrayList /* <ILocation> */();

    /**
     * Protected constructor
     */
    protected InstallInfo(String xmlnsXsi, String xmlnsInstalled, String xsiSchemaLocation) {
        this.xmlnsXsi = xmlnsXsi;
        this.xmlnsInstalled = xmlnsInstalled;
        this.xsiSchemaLocation = xsiSchemaLocation;
    }

    /**
     * @return the locations in this installInfo
     */
    public ILocation[] getLocations() {
        // Returns a new array on each call, so changing the array leaves the stored list
        // untouched.
        return (ILocation[]) locations.toArray(new ILocation[locations.size()]);
    }

    /**
     * @see IInstallInfo#getLocations(ILocationFilter)
     */
    public ILocation[] getLocations(ILocationFilter filter) {
        ArrayList /* <ILocation> */result = new ArrayList /* <ILocation> */(locations.size());
        for (Iterator it = locations.iterator(); it.hasNext();) {
            ILocation location = (ILocation) it.next();
            // The filter is called once per location, in insertion order.
            if (filter.accept(location)) {
                result.add(location);
            }
        }
        // An empty array comes back when nothing matches; InstallInfoUtils treats any count other
        // than one as an error.
        return (ILocation[]) result.toArray(new ILocation[result.size()]);
    }

    /**
     * Protected method, intended to be called by subclasses
     * @param location -
     *            the location to add
     */
    protected void addLocation(ILocation location) {
        // Appends with no duplicate check, so the same location added twice is returned twice.
        locations.add(location);
    }

    /**
     * @see IInstallInfo#getXmlnsXsi()
     */
    public String getXmlnsXsi() {
        return xmlnsXsi;
    }

    /**
     * @see IInstallInfo#getXmlnsInstalled()
     */
    public String getXmlnsInstalled() {
        return xmlnsInstalled;
    }

    /**
     * @see IInstallInfo#getXsiSchemaLocation()
     */
    public String getXsiSchemaLocation() {
        return xsiSchemaLocation;
    }
}
