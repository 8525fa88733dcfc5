package com.ibm.cic.common.xml.core.model;

/**
 * Line and column positions of an item in its source text, plus the span of characters it covers.
 */
public interface ITextModelItem {
	//All XML items can get their line number and span in the text source
	int getStartLineNumber();

	/**
	 * @return the column in which the start tag ends.  This is useful for having different styles
	 * for the PI contents and the PI markup.
	 */
	int getStartColumn();

	/**
	 * Return the ending line of the element.
	 * @return the end line number
	 */
	int getEndLineNumber();

	/**
	 * @return the column in which the end tag ends.  This is useful for having different styles
	 * for the PI contents and the PI markup.
	 */
	int getEndColumn();

	ITextSpan getTextSpan();

	void setTextSpan(ITextSpan span);

}
