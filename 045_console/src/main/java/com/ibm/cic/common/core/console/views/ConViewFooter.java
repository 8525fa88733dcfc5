/*
 * Prints the console prompt, then the page's suggested input in brackets when one exists; with
 * suggested input "1" the tail reads "[1] ".
 */
package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.utils.OutputFormatter;

public class ConViewFooter extends ConViewText {

	static public final String FOOTER = "-----> ";

	public ConViewFooter() {
		super(FOOTER, false);
	}

	@Override
	public void present(OutputFormatter output) {
		super.present(output);
		AConPage page = getPage();
		if (page != null) {
			String lastInput = page.getSuggestedInput();
			if (lastInput != null && lastInput.length() > 0) {
				output.appendNT("[", lastInput, "] ");
			}
		}
	}

	@Override
	public String toString() {
		OutputFormatter of = new OutputFormatter();
		// Renders into a fresh formatter, so debug output never touches the real console.
		present(of);
		return "Footer:'" + of.toString() + "'\n";
	}

}
