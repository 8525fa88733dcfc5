package com.ibm.cic.dev.xml.core.model;

/**
 * Representation of a model element, and the area in a text document that the element represents. 
 * 
 */
public interface ITextModelItem {
	/**
	 * These give the start and end position in the source text of the element this item was built
	 * from.
	 */
	int getStartLineNumber();
	int getStartColumn();
	int getEndLineNumber();
	int getEndColumn();
	ITextSpan getTextSpan();
	void setTextSpan(ITextSpan span);
}
