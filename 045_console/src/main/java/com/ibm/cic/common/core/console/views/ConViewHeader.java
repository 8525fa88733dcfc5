package com.ibm.cic.common.core.console.views;

/**
 * The header line of a page: its text followed by a blank line.
 */
public class ConViewHeader extends ConViewText {

	public ConViewHeader(String a_text) {
		super(a_text);
		setTrailingNewLineNr(2);
	}
}
