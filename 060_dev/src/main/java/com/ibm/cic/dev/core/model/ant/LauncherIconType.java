/*
 * Describes a launcher icon element with os and path attributes; CreateMetadataTask sets the same
 * element name again when it adds one.
 */
package com.ibm.cic.dev.core.model.ant;

/**
 * Represents a launcherIcon type element
 *
 */
public class LauncherIconType extends ANTType {

    private static final String ATTR_OS = "os"; //$NON-NLS-1$
    private static final String ATTR_PATH = "path"; //$NON-NLS-1$

    private static final String TYPE_NAME = "launcherIcon"; //$NON-NLS-1$

    public LauncherIconType() {
        super(TYPE_NAME);

    }

    public void setOS(String os){
        setParameter(ATTR_OS, os);
    }

    public void setPath(String path){
        setParameter(ATTR_PATH, path);
    }

}
