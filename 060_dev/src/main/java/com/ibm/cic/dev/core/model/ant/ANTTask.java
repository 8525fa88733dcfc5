/*
 * Models a generic Ant task as an element named after the task, with a map of attributes and an
 * ordered list of nested type children. Subclasses fill the map through addParamater, and use
 * fChildren or containsChild to avoid adding a repeated child.
 */
package com.ibm.cic.dev.core.model.ant;

import com.ibm.cic.dev.core.model.IDOMSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a generic ant task element.
 *
 */
public class ANTTask implements IANTTask {

    private String fName;
    /**
     * Backed by a HashMap, so attributes are written in no fixed order, and a second value for the
     * same name replaces the first.
     */
    private HashMap fAttrs;

    protected ArrayList fChildren;

    public ANTTask(String task){
        fName = task;
        fChildren = new ArrayList();
        fAttrs = new HashMap();
    }

    public void addParamater(String name, String value) {
        fAttrs.put(name, value);

    }

    public void addType(IANTType type) {
        fChildren.add(type);
    }

    public String getTaskName() {
        return fName;
    }

    public String getParameter(String name){
        return (String)fAttrs.get(name);
    }

    public Element toElement(Document document){
        Element el = document.createElement(fName);

        Set keys = fAttrs.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()){
            String key = (String)iter.next();
            String val = (String)fAttrs.get(key);
            // Attributes whose value is null are left off the element.
            if (val != null)
                el.setAttribute(key, val);
        }

        // add child types (if any)
        iter = fChildren.iterator();
        while(iter.hasNext()){
            IDOMSerializable ser = (IDOMSerializable)iter.next();
            Element c = ser.toElement(document);
            el.appendChild(c);
        }

        return el;
    }

    /**
     * Uses the children's equals, so a child that is equal by content, not only the same object,
     * counts as present.
     */
    protected boolean containsChild(Object child){
        return fChildren.contains(child);
    }
}
