/*
 * Represents a metadata element whose element name the caller chooses, with id, version, tolerance
 * and description attributes. Version and range values are stored as their string forms, and each
 * setter replaces an earlier value.
 */
package com.ibm.cic.dev.core.model.ant;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Represents a meta data type element
 *
 */
public class MetaDataType extends ANTType {


    private static final String ATTR_TOLERANCE = "tolerance"; //$NON-NLS-1$
    private static final String ATTR_ID = "id"; //$NON-NLS-1$
    private static final String ATTR_VER = "version"; //$NON-NLS-1$
    private static final String ATTR_DESC = "description"; //$NON-NLS-1$


    public MetaDataType(String typeName) {
        super(typeName);
    }

    public void setId(String id){
        setParameter(ATTR_ID, id);
    }

    public void setTolerance(VersionRange tolerance){
        setParameter(ATTR_TOLERANCE, tolerance.toString());
    }

    public void setVersion(Version ver){
        setParameter(ATTR_VER, ver.toString());
    }

    public void setDescription(String description){
        setParameter(ATTR_DESC, description);
    }
}
