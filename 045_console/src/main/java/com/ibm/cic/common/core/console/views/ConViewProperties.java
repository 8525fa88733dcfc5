/*
 * Prints a titled two-column table of key and value pairs through one shared format string so the
 * columns line up, and never responds to input or key lookup. The output order is the common
 * header, then an optional column-header row and a blank line, then the rows in insertion order,
 * then an optional newline.
 */
package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.manager.rules.IConLineMatcher;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is used to just show properties for some object in a table form
 * that is aligned.
 * It DOESN'T have an action!
 */

public class ConViewProperties extends AConView {

	private static class Prop {
		final String m_key, m_val;

		public Prop(String a_key, String a_val) {
			m_key = a_key;
			m_val = a_val;
		}

	}

	private final List<Prop> m_properties = new ArrayList<Prop>();
	private ConViewText m_commonHeader;
	private String m_keyHeader;
	private String m_valueHeader;
	/**
	 * Tab levels applied to the column-header row and the data rows, but not to the common header.
	 */
	private final int m_tabNrOffset;
	private final boolean m_addNLatTheEnd;
	/**
	 * Left-aligns the key in 27 characters: key "Version" with value "1.0" prints as "Version", 20
	 * spaces, then ":  1.0".
	 */
	private String m_formatString = "%-27s:  %s";

	public ConViewProperties(String a_commonHeader, String a_keyHeader, String a_valueHeader,
			int a_tabNrOffset, boolean a_addNLatTheEnd) {
		super();
		m_commonHeader = new ConViewText(a_commonHeader, true);
		m_keyHeader = a_keyHeader;
		m_valueHeader = a_valueHeader;
		m_tabNrOffset = a_tabNrOffset;
		m_addNLatTheEnd = a_addNLatTheEnd;
	}

	public ConViewProperties(String a_commonHeader, String a_keyHeader, String a_valueHeader) {
		// This shorter form indents the table by one tab and adds no trailing newline.
		this(a_commonHeader, a_keyHeader, a_valueHeader, 1, false);
		m_commonHeader = new ConViewText(a_commonHeader, true);
		m_keyHeader = a_keyHeader;
		m_valueHeader = a_valueHeader;
	}

	public ConViewProperties() {
		// Builds a table with no column-header row, no extra indent and a trailing newline.
		this(null, null, null, 0, true);
	}

	public void addProperty(String a_key, String a_value) {
		m_properties.add(new Prop(a_key, a_value));
	}

	public void setFormatString(String format) {
		m_formatString = format;
	}

	@Override
	public String findKey(IConLineMatcher a_matcher) {
		return null;
	}

	@Override
	public IConAction getAction(IConIO a_input) {
		return null;
	}

	@Override
	public void present(OutputFormatter a_output) {
		m_commonHeader.present(a_output);
		for (int i = 0; i < m_tabNrOffset; ++i)
			a_output.incTab();
		// The column-header row appears only when both headers are set.
		if (m_keyHeader != null && m_valueHeader != null) {
			a_output.appendTnl(String.format(m_formatString, m_keyHeader, m_valueHeader));
			a_output.nl();
		}
		for (Prop pr : m_properties) {
			a_output.appendTnl(String.format(m_formatString, pr.m_key, pr.m_val));

		}
		for (int i = 0; i < m_tabNrOffset; ++i)
			a_output.decTab();
		if (m_addNLatTheEnd)
			a_output.nl();
	}

	public void clear() {
		m_properties.clear();
	}
}
