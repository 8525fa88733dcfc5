/*
 * Represents a repository element with a single path attribute; equality and hash code follow the
 * path, so tasks that check for an equal child list each path once.
 */
package com.ibm.cic.dev.core.model.ant;

import com.ibm.cic.common.core.utils.Util;

public class OldRepositoryType extends ANTType {

    public final static String DEF_TYPE_NAME = "repository"; //$NON-NLS-1$

    private final static String ATTR_PATH = "path"; //$NON-NLS-1$

    public OldRepositoryType() {
        super(DEF_TYPE_NAME);
    }

    public void setPath(String path) {
        setParameter(ATTR_PATH, path);
    }

    public String getPath() {
        return getParameter(ATTR_PATH);
    }

    /**
     * Two repositories are equal when this one has a non-null path equal to the other's; with a
     * null path the check falls back to identity.
     */
    public boolean equals(Object obj) {
        if (obj instanceof OldRepositoryType) {
            OldRepositoryType other = (OldRepositoryType) obj;
            String oPath = other.getPath();
            if (getPath() != null && getPath().equals(oPath))
                return true;
        }

        return super.equals(obj);
    }

    public int hashCode() {
        return Util.hashCode(getPath());
    }

}
