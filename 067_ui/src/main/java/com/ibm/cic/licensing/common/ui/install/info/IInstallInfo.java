package com.ibm.cic.licensing.common.ui.install.info;

/**
 * Main container for installInfo.
 */
public interface IInstallInfo extends IInfo {

    /**
     * Returns the locations in this installInfo.
     * 
     * @return the locations
     */
    public ILocation[] getLocations();

    /**
     * Returns the locations in this installInfo that match the specified filter.
     * 
     * @return the locations that match the filter
     */
    public ILocation[] getLocations(ILocationFilter filter);

    /**
     * Returns the value of the xmlns:xsi attribute on the top-level installInfo
     * element.
     * 
     * @return the xmlns:xsi value, never <code>null</code>
     */
    public String getXmlnsXsi();

    /**
     * Returns the value of the xmlns:installed attribute on the top-level
     * installInfo element.
     * 
     * @return the xmlns:installed value, never <code>null</code>
     */
    public String getXmlnsInstalled();

    /**
     * Returns the value of the xsi:schemaLocation attribute on the top-level
     * installInfo element.
     * 
     * @return the xsi:schemaLocation value, never <code>null</code>
     */
    public String getXsiSchemaLocation();
}
