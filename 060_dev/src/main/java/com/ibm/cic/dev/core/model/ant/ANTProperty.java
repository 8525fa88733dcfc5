/*
 * Represents a single Ant property with a name and a value, serialized as a property element that
 * carries both as attributes. Equality and hash code depend on the name alone, which lets
 * ANTProject find and replace a property by name.
 */
package com.ibm.cic.dev.core.model.ant;

import com.ibm.cic.common.core.utils.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents an ant property element
 *
 */
public class ANTProperty implements IANTProperty {

    private String fName, fValue;
    private static final String ATTR_NAME = "name"; //$NON-NLS-1$
    private static final String ATTR_VALUE = "value"; //$NON-NLS-1$
    private static final String ELEMENT_PROP = "property"; //$NON-NLS-1$

    public String getName(){
        return fName;
    }

    public String getValue(){
        return fValue;
    }

    public void setName(String name) {
        fName = name;
    }

    public void setValue(String value) {
        fValue = value;
    }

    public Element toElement(Document document) {
        Element el = document.createElement(ELEMENT_PROP);
        el.setAttribute(ATTR_NAME, fName);
        el.setAttribute(ATTR_VALUE, fValue);

        return el;
    }

    /**
     * Any IANTProperty with the same non-null name is equal, whatever its value, and a null name
     * on the other side is never equal. Objects that are not properties fall back to identity.
     */
    public boolean equals(Object obj) {
        if (obj instanceof IANTProperty)
        {
            IANTProperty other = (IANTProperty)obj;
            String name = other.getName();
            if (name != null && name.equals(fName))
                return true;

            return false;
        }
        return super.equals(obj);
    }

    public int hashCode() {
        return Util.hashCode(fName);
    }


}
