/*
 * Models an Ant target element that holds a name, an optional description, the names of the
 * targets it depends on, and its tasks. toElement writes the name, writes the description only
 * when one is set, always writes a depends attribute, and adds each task as a child element in the
 * order added.
 */
package com.ibm.cic.dev.core.model.ant;

import com.ibm.cic.dev.core.model.IDOMSerializable;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents an ant target element
 *
 */
public class ANTTarget implements IANTTarget {

    private String fName,fDesc;
    private ArrayList fDepends, fChildren;

    private final static String DELIM = ", "; //$NON-NLS-1$
    private static final String ATTR_DEPENDS = "depends"; //$NON-NLS-1$
    private static final String ATTR_NAME = "name"; //$NON-NLS-1$
    private static final String ATTR_DESC = "description"; //$NON-NLS-1$
    private static final String ELEMENT_TARGET = "target"; //$NON-NLS-1$


    public ANTTarget(String name){
        fName = name;
        fChildren = new ArrayList();
        fDepends = new ArrayList();
    }

    public String getName(){
        return fName;
    }

    public void setName(String name){
        fName = name;
    }

    /**
     * Joins the dependency names with a comma and a space, so init and compile give "init,
     * compile". With no dependencies it returns an empty string, which is still written as the
     * depends attribute.
     */
    private String getDependsValue(){
        StringBuffer buf = new StringBuffer();
        Iterator iter = fDepends.iterator();
        while(iter.hasNext()){
            String dep = (String)iter.next();
            buf.append(dep);
            if (iter.hasNext())
                buf.append(DELIM);
        }
        return buf.toString();
    }

    public Element toElement(Document document) {
        Element el = document.createElement(ELEMENT_TARGET);
        el.setAttribute(ATTR_NAME, fName);
        if (fDesc != null)
            el.setAttribute(ATTR_DESC, fDesc);
        el.setAttribute(ATTR_DEPENDS, getDependsValue());

        Iterator iter = fChildren.iterator();
        while(iter.hasNext()){
            IDOMSerializable ser = (IDOMSerializable)iter.next();
            Element serEl = ser.toElement(document);
            el.appendChild(serEl);
        }
        return el;
    }

    /**
     * Stores only the other target's name as it is at the time of the call, so renaming that
     * target later is not reflected; a name already listed is ignored.
     */
    public void addDependency(IANTTarget other) {
        String depName = other.getName();
        if (!fDepends.contains(depName))
            fDepends.add(other.getName());
    }

    public void setDescription(String desc) {
        fDesc = desc;
    }

    public void addTask(IANTTask task) {
        fChildren.add(task);

    }

    /**
     * Returns a new array of the children that are tasks, in insertion order; changing the array
     * does not change the target.
     */
    public IANTTask[] getTasks() {
        ArrayList ret = new ArrayList();
        Iterator iter = fChildren.iterator();
        while(iter.hasNext()){
            Object next = iter.next();
            if (next instanceof IANTTask)
                ret.add(next);
        }

        IANTTask tasks[] = new IANTTask[ret.size()];
        tasks = (IANTTask[])ret.toArray(tasks);
        ret.clear();
        return tasks;
    }

}
