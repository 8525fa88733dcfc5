package com.ibm.cic.licensing.common.ui.install.info;

/**
 * An element of installInfo that carries <code>property</code> children (name/value pairs).
 */
public interface IInfo {

    /**
     * Returns the value of the named property of this element.
     * 
     * @param name
     * @return the property's value, or <code>null</code> if it has none
     */
    public String getProperty(String name);
}
