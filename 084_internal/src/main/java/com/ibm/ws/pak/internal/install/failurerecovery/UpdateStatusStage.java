/*
 * Reads a stage's name and status from its element each time they are asked for.
 */
package com.ibm.ws.pak.internal.install.failurerecovery;

import org.w3c.dom.Element;

/**
 * One stage of a package's update: &lt;stage name="..." status="..."/&gt;.
 */
public class UpdateStatusStage {
    UpdateStatusStage(Element element) {
        m_element = element;
    }

    public String getStageName() {
        return m_element.getAttribute("name");
    }

    boolean hasFailed() {
        // The comparison is exact and case-sensitive, so "FAILED" or a missing status counts as
        // not failed.
        return S_FAILED.equals(m_element.getAttribute("status"));
    }

    private final Element m_element;

    private static final String S_FAILED = "failed";
}
