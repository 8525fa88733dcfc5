package com.ibm.cic.licensing.common.ui.install.info.internal;

import com.ibm.cic.licensing.common.ui.install.info.IPackage;

import org.osgi.framework.Version;

/**
 * Root implementation of IPackage.
 */
public class Package extends AbstractPackageContainer implements IPackage {

    private String id;

    private String kind;

    /** Optional: null when the element has no name. */
    private String name;

    /** Null when the element has no or an invalid version. */
    private Version version;

    /**
     * Protected constructor
     */
    protected Package(String id, String kind, String name, Version version) {
        this.id = id;
        this.kind = kind;
        this.name = name;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public Version getVersion() {
        return version;
    }
}
