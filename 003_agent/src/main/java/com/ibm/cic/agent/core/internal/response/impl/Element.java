/*
 * Holds one node of an in-memory response tree: a name, string attributes in a map and an ordered
 * list of children. Adding a child also sets that child's parent to this node. Subclasses find
 * children by exact name through getChildren and read attributes with defaults. toString writes
 * the node and its whole subtree as XML text. save writes that text after LogUtil.fixNewlines
 * adjusts its line endings. Matching against a proxy compares config names.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElement;
import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.common.core.utils.XMLUtil;
import com.ibm.cic.common.logging.LogUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Element implements IElement {
	private final String name;

	private final List children = new ArrayList();

    private final Map attributes = new HashMap();

    private IElement parent;

    public Element(String elmName)
    {
        this.name = elmName;
    }

    public void setAttribute(String localName, String value)
    {
        attributes.put(localName, value);        
    }    

    public void addChild(IElement element) {
        // The parent is set before the child is stored, so code that walks up the tree, such as
        // RepositoriesElement.isPersist, finds this node.
        element.setParent(this);
        children.add(element);
    }

    public IElement getChild(int i) {
        return (IElement)children.get(i);
    }

    public boolean hasChild() {
        return !children.isEmpty();
    }
    
    /**
     * Scans direct children only, comparing names exactly. It returns a new list in insertion
     * order, which is empty when no child has that name.
     */
    protected List getChildren(String elmName) {
        List ret = new ArrayList();
        for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            IElement child = (IElement) iterator.next();
            if(child.getElementName().equals(elmName)) {
                ret.add(child);
            }
        }
        return ret;
    }

    public String getElementName() {
        return name;
    }
    
    public String getAttribute(String attrName, String defaultValue) {
    	String ret = getAttribute(attrName);
    	// An attribute stored with a null value reads as unset here and yields the default.
    	return ret == null ? defaultValue : ret;
    }
    
    private String getAttribute(String attrName) {
        return (String)attributes.get(attrName);
    }
    public boolean getBooleanAttribute(String attrName, boolean defaultValue) {
    	String ret = getAttribute(attrName);
    	// Boolean.valueOf gives true only for "true" in any letter case, so a set value such as
    	// "yes" yields false rather than the default.
    	return ret == null ? defaultValue : Boolean.valueOf(ret).booleanValue();
    }
    
    public boolean isAttributeSet(String attrName) {
    	if(getAttribute(attrName) != null) {
    		return true;
    	}
    	return false;
    }
    
	public void setBooleanAttribute(String attrName, boolean value) {
		setAttribute(attrName, Boolean.toString(value));
	}
	
	public void unsetAttribute(String attrName) {
		attributes.remove(attrName);
	}

	public int getChildrenSize() {
		return children.size();
	}

	public List getChildElements() {
		// The view is read-only, but children added later through addChild still show up in it.
		return Collections.unmodifiableList(children);
	}

	public String getConfigName() {
		return this.name;
	}

    public void save(PrintWriter output)
    {
        output.print(LogUtil.fixNewlines(toString()));
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();

        result.append("<" + getElementName());

        if(attributes != null) {
            // Attributes come out in HashMap iteration order, not the order they were set.
            for (Iterator iter = attributes.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                String attrName = (String)entry.getKey();
                String attrValue = (String)entry.getValue();

                // Each attribute is written as a space, then name='escaped value'; the name itself
                // is not escaped. For example, persist=true on a childless preferences node gives
                // <preferences persist='true'/>.
                result.append(new StringBuilder(String.valueOf(' '))
                        .append(attrName).append("='")
                        .append(XMLUtil.escape(attrValue)).append('\'')
                        .toString());
            }
        }

        // A node without children closes itself; otherwise each child's text follows on its own
        // lines, then the closing tag.
        if (children == null || children.size() == 0)
            result.append("/>\n");
        else
        {
            result.append(">\n");

            for (Iterator iter = children.iterator(); iter.hasNext();)
            {
                IElement child = (IElement)iter.next();
                result.append(child.toString());
            }

            result.append("</" + getElementName() + ">\n");
        }
        return result.toString();
    }

	public IElement getParent() {
		return parent;
	}

	public void setParent(Element parent) {
		this.parent = parent;
	}
	
	public boolean match(IElementProxy tgtElement) {
		return getConfigName().equals(tgtElement.getConfigName());
	}
}
