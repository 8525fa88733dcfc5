/*
 * Builds the cic.createMetadata task element: each setter stores one attribute and replaces any
 * earlier value, and repository and launcher icon children are nested as typed elements. Both add
 * methods rename the element they are given, overwriting any name the caller set on it.
 */
package com.ibm.cic.dev.core.model.ant;

/**
 * Represents a createMetadata cic element
 *
 */
public class CreateMetadataTask extends ANTTask{

    public static final String TASK_NAME = "cic.createMetadata"; //$NON-NLS-1$

    private static final String REPO_TYPE_NAME = "repository"; //$NON-NLS-1$

    private static final String ATTR_ECLIPSESITE = "eclipsesite"; //$NON-NLS-1$
    private static final String ATTR_DEST = "dest"; //$NON-NLS-1$
    private static final String ATTR_APP_NAME = "appName"; //$NON-NLS-1$
    private static final String ATTR_APP_VER = "appVersion"; //$NON-NLS-1$
    private static final String ATTR_LAUNCHER_NAME = "launcherName"; //$NON-NLS-1$

    private static final String TYPE_LAUNCHER_ICO = "launcherIcon"; //$NON-NLS-1$
    private static final String ATTR_COMPAT = "compatibility"; //$NON-NLS-1$

    public CreateMetadataTask() {
        super(TASK_NAME);
    }

    public void setDest(String dir){
        addParamater(ATTR_DEST, dir);
    }

    public String getDest(){
        return getParameter(ATTR_DEST);
    }

    public void setEclipseSite(String site){
        addParamater(ATTR_ECLIPSESITE, site);
    }

    public String getEclipseSite(){
        return getParameter(ATTR_ECLIPSESITE);
    }

    /**
     * Skips a repository equal to one already added; OldRepositoryType treats two repositories
     * with the same non-null path as equal, so each path is listed once.
     */
    public void addRepository(OldRepositoryType repoType){
        repoType.setTypeName(REPO_TYPE_NAME);
        if (!fChildren.contains(repoType))
            addType(repoType);
    }

    public void setRCPAppName(String appName){
        addParamater(ATTR_APP_NAME, appName);
    }

    public void setRCPAppVersion(String ver){
        addParamater(ATTR_APP_VER, ver);
    }

    public void setLauncherName(String launcher){
        addParamater(ATTR_LAUNCHER_NAME, launcher);
    }

    /**
     * No duplicate check is made, so adding the same icon twice nests it twice.
     */
    public void addLauncherIcon(LauncherIconType icon){
        icon.setTypeName(TYPE_LAUNCHER_ICO);
        addType(icon);
    }

    public void setCompatibility(String version){
        addParamater(ATTR_COMPAT, version);
    }

}
