package com.ibm.cic.licensing.common.ui.install.info;

import org.osgi.framework.Version;

/**
 * A package in installInfo.
 */
public interface IPackage extends IPackageContainer {

    /** Package kind: &quot;offering&quot; */
    public static final String OFFERING_KIND = "offering"; //$NON-NLS-1$

    /** Package kind: &quot;feature&quot; */
    public static final String FEATURE_KIND = "feature"; //$NON-NLS-1$

    /** Package kind: &quot;fix&quot; */
    public static final String FIX_KIND = "fix"; //$NON-NLS-1$

    /**
     * Returns the package's id
     * 
     * @return the package's id
     */
    public String getId();

    /**
     * Returns the package's kind
     * 
     * @return the package's kind
     * @see #OFFERING_KIND
     * @see #FEATURE_KIND
     * @see #FIX_KIND
     */
    public String getKind();

    /**
     * Returns the package's name
     * 
     * @return the package's name
     */
    public String getName();

    /**
     * Returns the package's version
     * 
     * @return the package's version
     */
    public Version getVersion();
}
