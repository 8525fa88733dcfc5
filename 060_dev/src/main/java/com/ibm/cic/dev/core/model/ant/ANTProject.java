/*
 * Models the root project element of an Ant build file as an ordered list of children, such as
 * targets, properties and other serializable elements, which toElement writes out in insertion
 * order. Targets are deduplicated by name and properties by equality; a property that is added
 * again is moved to the end. An absolute property value is rewritten to refer to a workspace path
 * variable, and that variable is declared as a property ahead of the property that uses it.
 */
package com.ibm.cic.dev.core.model.ant;

import com.ibm.cic.dev.core.model.IDOMSerializable;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a build.xml project element
 *
 */
public class ANTProject implements IANTProject {


    private static final String ATTR_NAME = "name"; //$NON-NLS-1$
    private static final String ATTR_DEFAULT = "default"; //$NON-NLS-1$
    private static final String ELEM_PROJECT = "project"; //$NON-NLS-1$
    private String fName, fDefault;
    /**
     * Order matters because Ant reads properties from top to bottom, so a property must come
     * before any property whose value refers to it.
     */
    private ArrayList fChildren = new ArrayList();

    /**
     * Records only the target's name as the default, and adds the target as a child unless one
     * with the same name is already present.
     */
    public void setDefaultTarget(IANTTarget target){
        fDefault = target.getName();
        if (!containsTarget(target))
            fChildren.add(target);
    }

    public void setName(String name){
        fName = name;
    }

    /**
     * Appends the project element directly to the document as its root, so each document can take
     * only one project.
     */
    public Element toElement(Document document) {
        Element el = document.createElement(ELEM_PROJECT);
        el.setAttribute(ATTR_NAME, fName);
        el.setAttribute(ATTR_DEFAULT, fDefault);

        Iterator iter = fChildren.iterator();
        while(iter.hasNext()){
            IDOMSerializable ser = (IDOMSerializable)iter.next();
            Element t = ser.toElement(document);
            el.appendChild(t);
        }

        document.appendChild(el);
        return el;
    }

    public void addTarget(IANTTarget target) {
        if (!containsTarget(target))
            fChildren.add(target);
    }

    /**
     * Properties match by name, so adding a property whose name is already present replaces the
     * old entry and moves it to the end. checkWSVar runs before the add so that any path-variable
     * property it declares lands ahead of this one.
     */
    public void addProperty(IANTProperty property) {
        if (!fChildren.contains(property))
        {
            checkWSVar(property);
            fChildren.add(property);
        }
        else
        {
            fChildren.remove(property);
            checkWSVar(property);
            fChildren.add(property);
        }
    }

    /**
     * Rewrites an absolute path value to start with the longest workspace path variable whose
     * path is a prefix of it. For example, with ROOT=/work/repo, the value /work/repo/out/a becomes
     * ${ROOT}/out/a. Relative values are left alone.
     */
    private void checkWSVar(IANTProperty prop){
        String val = prop.getValue();

        Path p = new Path(val);

        if (!p.isAbsolute())
            return; // not a path


        IPathVariableManager manager = ResourcesPlugin.getWorkspace().getPathVariableManager();


        // A property named after a path variable keeps its literal value; this also stops the
        // recursive addProperty for the variable's own declaration from rewriting it into a
        // reference to itself.
        if (manager.isDefined(prop.getName()))
            return;

        String vars[] = manager.getPathVariableNames();
        int matchingSegs = 0;
        String bestVar = null;
        IPath bestVal = null;

        // find the path that contains the most path segments
        for(int i=0; i < vars.length;i++){
            IPath varPath = manager.getValue(vars[i]);
            int m = p.matchingFirstSegments(varPath);
            // A variable counts only if its whole path is a prefix of the value, and only a
            // strictly longer match replaces an earlier one, so on ties the first variable listed
            // wins. With the value /work/repo/out/a, /work matches 1 segment and /work/repo
            // matches 2, so /work/repo is chosen.
            if (m > 0 && m == varPath.segmentCount() && (matchingSegs < m)){
                matchingSegs = m;
                bestVar = vars[i];
                bestVal = varPath;
            }
        }

        if (bestVar != null){

            // fix up the property and set its var value
            IPath part = p.removeFirstSegments(matchingSegs);
            IPath withVar = new Path("${" + bestVar + "}"); //$NON-NLS-1$ //$NON-NLS-2$
            withVar = withVar.append(part);
            prop.setValue(withVar.toPortableString());

            // if this is not declared already, add it
            if (getProperty(bestVar) == null){
                ANTProperty varProp = new ANTProperty();
                varProp.setName(bestVar);
                varProp.setValue(bestVal.toOSString());
                addProperty(varProp);
            }
        }
    }

    /**
     * No duplicate check is made here; each call appends.
     */
    public void addChild(IDOMSerializable child) {
        fChildren.add(child);

    }

    /**
     * Compares by name only, so a different target object with the same name counts as present.
     */
    public boolean containsTarget(IANTTarget target) {

        Iterator iter = fChildren.iterator();
        while(iter.hasNext()){
            Object item = iter.next();
            if (item instanceof IANTTarget)
            {
                IANTTarget testTarget = (IANTTarget)item;
                if (testTarget.getName().equals(target.getName()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the first property with exactly this name, or null; children that are not properties
     * are skipped.
     */
    public IANTProperty getProperty(String name) {
        Iterator iter = fChildren.iterator();
        while(iter.hasNext()){
            Object item = iter.next();
            if (item instanceof IANTProperty)
            {
                IANTProperty testProp = (IANTProperty)item;
                if (testProp.getName().equals(name))
                    return testProp;
            }
        }
        return null;
    }

}
