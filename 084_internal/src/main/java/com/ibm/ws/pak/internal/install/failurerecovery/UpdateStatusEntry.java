package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.utils.SimpleXMLParser;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * One package of the update status file: &lt;package name="..." modified="true|false" ...&gt;
 * with its &lt;stage&gt; children in the order they ran. An entry edited to say itself what to
 * clean carries modified="true" and the lists as ";"-separated attributes.
 */
public class UpdateStatusEntry {
    UpdateStatusEntry(Element element) {
        m_element = element;
    }

    public String getPackageName() {
        return m_element.getAttribute("name");
    }

    public boolean hasBeenModified() {
        return Boolean.valueOf(m_element.getAttribute("modified")).booleanValue();
    }

    /**
     * The attribute's value, or null if the entry has none.
     */
    public String getAttributeValue(String sName) {
        return m_element.hasAttribute(sName) ? m_element.getAttribute(sName) : null;
    }

    /**
     * The first stage that failed, or null.
     */
    public UpdateStatusStage getFailedStage() {
        Vector v = SimpleXMLParser.getAllNamedChildNodes(m_element, "stage");
        for (int i = 0; i < v.size(); i++) {
            UpdateStatusStage uss = new UpdateStatusStage((Element) v.get(i));
            if (uss.hasFailed()) {
                return uss;
            }
        }
        return null;
    }

    private final Element m_element;
}
