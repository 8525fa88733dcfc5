/*
 * Prints one piece of text into an OutputFormatter, raised by a number of tab levels and followed
 * by a set count of newlines. It returns no action and no key, so console input never selects it.
 */
package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.manager.rules.IConLineMatcher;
import com.ibm.cic.common.core.utils.OutputFormatter;

public class ConViewText extends AConView {
	
	/**
	 * Shared instance with empty text and the default single trailing newline.
	 */
	public static final ConViewText NEW_LINE = new ConViewText("");
	private String m_text;
	/**
	 * Count passed to nl after the text. The constructors set it to 1 or 0, and
	 * setTrailingNewLineNr can replace it with any number.
	 */
	private int m_appendNL = 0;
	private int m_indent = 0;
	
	public ConViewText(String a_text) {
		this(a_text, true);
	}

	public ConViewText(String a_text, boolean a_addNewLine) {
		this(a_text, a_addNewLine, 0);
	}
	
	public ConViewText(String a_text, int a_indent) {
		this(a_text,true, a_indent);
	}

	public ConViewText(String a_text, boolean a_addNewLine, int a_indent) {
		m_text = a_text;
		if (a_addNewLine) {
			m_appendNL = 1;
		}
		m_indent = a_indent;
	}
	
	@Override
	public void present(OutputFormatter a_output) {
		if (m_text != null) {
			
			// Tabs are raised m_indent times before the text and lowered the same number of times
			// after, which restores the formatter's indent. A null text skips both loops, and an
			// indent of zero or less adds no tabs.
			for (int i = m_indent; i > 0; i--) {
				a_output.incTab();
			}
			a_output.appendT(m_text);
			a_output.nl(m_appendNL);
			for (int i = m_indent; i > 0; i--) {
				a_output.decTab();
			}
			
		}
	}

	@Override
	public IConAction getAction(IConIO a_input) {
		return null;
	}
	
	public String getText() {
		return m_text;
	}

	public void setText(String text) {
		m_text = text;
	}

	@Override
	public String findKey(IConLineMatcher a_matcher) {
		return null;
	}

	/**
	 * Sets the number of new lines this view will add after printing the text.
	 * @param a_nrOfNL
	 */
	public void setTrailingNewLineNr(int a_nrOfNL) {
		m_appendNL = a_nrOfNL;
	}
	
	public int getTrailingNewLineNr() {
		return m_appendNL;
	}

	
	
}
