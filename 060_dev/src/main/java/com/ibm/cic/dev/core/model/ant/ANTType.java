/*
 * Models a generic nested Ant type element with a changeable element name, a map of attributes,
 * and a list of sub types serialized recursively beneath it. Tasks and subclasses rename the
 * element with setTypeName before nesting it.
 */
package com.ibm.cic.dev.core.model.ant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a generic type element.
 *
 */
public class ANTType implements IANTType {

    private String fType;
    private HashMap fAttrs;
    private ArrayList fSubTypes;

    public ANTType(String typeName){
        fType = typeName;
        fAttrs = new HashMap();
        fSubTypes = new ArrayList();
    }


    public Element toElement(Document document) {
        Element el = document.createElement(fType);

        // set the attributes
        Set keys = fAttrs.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()){
            String key = (String)iter.next();
            String val = (String)fAttrs.get(key);
            // Skips entries with a null key or value; attribute order follows the HashMap and is
            // not fixed.
            if (key != null && val != null)
                el.setAttribute(key, val);
        }

        // add any sub types
        iter = fSubTypes.iterator();
        while(iter.hasNext()){
            IANTType type = (IANTType)iter.next();
            Element typeEl = type.toElement(document);
            el.appendChild(typeEl);
        }

        return el;
    }

    public void setTypeName(String typeName){
        fType = typeName;
    }

    public void setParameter(String name, String value) {
        fAttrs.put(name, value);
    }

    public String getParameter(String name){
        return (String)fAttrs.get(name);
    }
    
    /**
     * Appends sub types in call order, with no duplicate check.
     */
    public void addType(IANTType type){
        fSubTypes.add(type);
    }


}
