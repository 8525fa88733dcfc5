package com.ibm.cic.licensing.common.ui.install.info.internal;

import com.ibm.cic.licensing.common.ui.install.info.IInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Root class of the installInfo elements: holds the element's properties.
 */
public abstract class AbstractInfo implements IInfo {

    private Map/* <String, String> */properties = new HashMap/* <String, String> */();

    /**
     * Protected constructor
     */
    protected AbstractInfo() {
    }

    /**
     * @see IInfo#getProperty(String)
     */
    public String getProperty(String name) {
        return (String) properties.get(name);
    }

    /**
     * Called by the parser for each <code>property</code> child; a repeated name keeps the last
     * value.
     */
    protected void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
