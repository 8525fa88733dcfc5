/*
 * Holds a multi-line text value as a list of lines. The constructor splits the initial text on
 * Logger.NEWLINE, edits add or remove lines and set a changed flag, and getValue rebuilds one
 * string from the current lines through Util.toString.
 */
package com.ibm.cic.agent.internal.console.custompanel;

import com.ibm.cic.common.core.console.manager.AConDataCtxt;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class ConDataCtxtMultiLineText extends AConDataCtxt {
    private final List<String> m_valueList = new ArrayList<String>();
    private boolean m_valueChanged = false;

    public ConDataCtxtMultiLineText(String a_value) {
        if (a_value != null && a_value.length() > 0) {
            String[] values = a_value.split(Logger.NEWLINE);
            for (String value : values) {
                m_valueList.add(value);
            }
        }
    }

    public void addValue(String a_value) {
        m_valueList.add(a_value);
        m_valueChanged = true;
    }

    public void deleteValue(int index) {
        // Indexes are 1-based, as the user sees them: with three lines, 1 removes the first and 3
        // the last, while 0 or 4 does nothing and leaves the flag unchanged.
        if (index > 0 && index <= m_valueList.size()) {
            m_valueList.remove(index - 1);
            m_valueChanged = true;
        }
    }

    public boolean isValueChanged() {
        return m_valueChanged;
    }

    public List<String> getValueList() {
        return m_valueList;
    }

    public String getValue() {
        return Util.toString(m_valueList, new Util.Formatter(Logger.NEWLINE));
    }
}
