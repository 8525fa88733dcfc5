/*
 * Builds the cic.createPEK task element by storing each value as a named attribute, with a later
 * call to the same setter replacing the earlier value. Version and VersionRange arguments are
 * turned into strings at the time of the call, so passing null for one throws a
 * NullPointerException. Attributes that are never set are absent from the element.
 */
package com.ibm.cic.dev.core.model.ant;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Represents a createPEK cic element
 *
 */
public class CreatePEKTask extends ANTTask {

    private final static String TASK_NAME = "cic.createPEK"; //$NON-NLS-1$

    private static final String ATTR_OUTPUT = "outputdir"; //$NON-NLS-1$
    private static final String ATTR_LICFILE = "licensefile"; //$NON-NLS-1$
    private static final String ATTR_PLUGINID = "pluginid"; //$NON-NLS-1$
    private static final String ATTR_PLUGIN_VER = "pluginversion"; //$NON-NLS-1$
    private static final String ATTR_METAID = "metadatabaseid"; //$NON-NLS-1$
    private static final String ATTR_METAVER = "metadatacontentversion"; //$NON-NLS-1$
    private static final String ATTR_QUAL = "qualifier"; //$NON-NLS-1$
    private static final String ATTR_LIC_OFFER_ID = "licensedofferindid"; //$NON-NLS-1$
    private static final String ATTR_LIC_OFFER_TOL = "licensedofferingtolerance"; //$NON-NLS-1$
    private static final String ATTR_PLUGIN_DIR = "plugindirectory"; //$NON-NLS-1$
    private static final String ATTR_LABEL = "featurelabel"; //$NON-NLS-1$


    public CreatePEKTask() {
        super(TASK_NAME);
    }


    public void setLicenseFile(String filePath){
        addParamater(ATTR_LICFILE, filePath);
    }

    public void setPluginId(String id){
        addParamater(ATTR_PLUGINID, id);
    }

    /**
     * The OSGi Version text is major.minor.micro followed by the qualifier when one is present,
     * for example 1.2.0 or 1.2.0.beta.
     */
    public void setPluginVersion(Version ver){
        addParamater(ATTR_PLUGIN_VER, ver.toString());
    }

    public void setMetadataBaseId(String id){
        addParamater(ATTR_METAID, id);
    }

    public void setMetadataVersion(Version ver){
        addParamater(ATTR_METAVER, ver.toString());
    }

    public void setQualifier(String value){
        addParamater(ATTR_QUAL, value);
    }

    public void setLicensedOfferingId(String id){
        addParamater(ATTR_LIC_OFFER_ID, id);
    }

    /**
     * Stores the range's toString form as the attribute value.
     */
    public void setLicensedOfferingTolerance(VersionRange range){
        addParamater(ATTR_LIC_OFFER_TOL, range.toString());
    }

    public void setPluginDirectory(String dirPath){
        addParamater(ATTR_PLUGIN_DIR, dirPath);
    }

    public void setOutputDirectory(String dirPath){
        addParamater(ATTR_OUTPUT, dirPath);
    }

    public void setFeatureLabel(String label){
        addParamater(ATTR_LABEL, label);
    }
}
