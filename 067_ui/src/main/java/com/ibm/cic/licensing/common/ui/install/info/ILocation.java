package com.ibm.cic.licensing.common.ui.install.info;

/**
 * A location in installInfo.
 */
public interface ILocation extends IPackageContainer {

    /** Location kind: &quot;product&quot; */
    public static final String PRODUCT_KIND = "product"; //$NON-NLS-1$

    /** Location kind: &quot;existingEclipse&quot; */
    public static final String EXISTING_ECLIPSE_KIND = "existingEclipse"; //$NON-NLS-1$

    /** Location kind: &quot;license&quot; */
    public static final String LICENSE_KIND = "license"; //$NON-NLS-1$

    /** Location kind: &quot;self&quot; */
    public static final String SELF_KIND = "self"; //$NON-NLS-1$

    /**
     * Returns the location's id
     * 
     * @return the location's id
     */
    public String getId();

    /**
     * Returns the location's kind
     * 
     * @return the location's kind
     * @see #PRODUCT_KIND
     * @see #EXISTING_ECLIPSE_KIND
     * @see #LICENSE_KIND
     * @see #SELF_KIND
     */
    public String getKind();

    /**
     * Returns the location's path
     * 
     * @return the location's path
     */
    public String getPath();
}
