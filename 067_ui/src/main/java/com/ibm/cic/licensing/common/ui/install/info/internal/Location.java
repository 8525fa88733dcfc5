package com.ibm.cic.licensing.common.ui.install.info.internal;

import com.ibm.cic.licensing.common.ui.install.info.ILocation;

/**
 * Root implementation of ILocation.
 */
public class Location extends AbstractPackageContainer implements ILocation {

    /**
     * All three are non-null, because the parser creates a Location only when id, kind and path
     * are present.
     */
    private String id;
    private String kind;
    private String path;

    /**
     * Protected constructor
     */
    protected Location(String id, String kind, String path) {
        this.id = id;
        this.kind = kind;
        this.path = path;
    }

    /**
     * @return The location's id
     */
    public String getId() {
        return id;
    }

    /**
     * @return The location's kind
     */
    public String getKind() {
        // Compared as plain strings with the kind constants in ILocation.
        return kind;
    }

    /**
     * @return The location's path
     */
    public String getPath() {
        return path;
    }
}
