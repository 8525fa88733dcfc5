/*
 * Contract for a node of the history XML tree: a name, string attributes looked up by key,
 * children reachable by index or iteration, and saving itself to a writer.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public interface IXMLElement {
    public String getName();

    public void addAttribute(String key, String value);

    public Iterator getChildren();

    public List getChildrenAsList();

    public String getAttribute(String key);

    public boolean isEmpty();

    public void addChild(IXMLElement child);

    public IXMLElement getChild(int index);

    public void save(PrintWriter writer);

    public String toString();

    public int getNumberofChildren();
}
