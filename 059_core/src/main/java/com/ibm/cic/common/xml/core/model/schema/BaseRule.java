/*
 * Turns a message and a text position into a TextProblem, tagged with the subclass's
 * getCategory(), and adds it to a problem collector. Positions come either from a model item's
 * text span and start line or from an explicit offset, length and line. Attribute reports narrow
 * the range to the attribute inside the tag by fetching the tag text through the source converter
 * and scanning it into tokens. When that is not possible, the whole element span is reported.
 */
package com.ibm.cic.common.xml.core.model.schema;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.IProblemCollector;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.ITagScanner;
import com.ibm.cic.common.xml.core.IXMLTagToken;
import com.ibm.cic.common.xml.core.TextProblem;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

public abstract class BaseRule implements ISchemaRule {
	protected void report(int severity, String message, IXMLTextModelItem element, IProblemCollector coll) {
		TextProblem p= new TextProblem(severity, message, element.getTextSpan().getOffset(), element.getTextSpan().getLength(), element.getStartLineNumber());
		p.setCategory(getCategory());
		coll.addProblem(p);
	}

	protected void report(int severity, String message, int offset, int length, int line, IProblemCollector coll) {
		TextProblem p= new TextProblem(severity, message,offset,  length,line);
		p.setCategory(getCategory());
		coll.addProblem(p);
	}

	public void reportError(String message, IXMLTextModelItem element, IProblemCollector coll) {
		report(IProblem.SEVERITY_ERROR, message, element, coll);
	}

	public void reportWarning(String message, IXMLTextModelItem element, IProblemCollector coll) {
		report(IProblem.SEVERITY_WARNING, message, element, coll);
	}	
	
	public void reportError(String message, int offset, int length, int line, IProblemCollector coll) {
		report(IProblem.SEVERITY_ERROR, message, offset, length, line, coll);
	}

	public void reportWarning(String message, int offset, int length, int line, IProblemCollector coll) {
		report(IProblem.SEVERITY_WARNING, message, offset, length, line, coll);
	}	

	/**
	 * The element itself is passed as the problem collector. Without a converter there is no tag
	 * text to scan, so the whole element span is reported.
	 */
	private void reportAttributeProblem(int severity, String message, IXMLTextModelItem element, String attributeName, String attributeValue, ISourceConverter converter) {
		if (converter==null) {
			report(severity, message, element, element);
			return;
		}
		String txt= converter.getTextRange(element.getTextSpan().getOffset(), element.getTextSpan().getLength());

		// offset stays -1 unless a matching attribute name token is found; scanner offsets are
		// relative to the start of the tag text.
		int offset= -1;
		int length= 0;
		if (txt!=null) {
			ITagScanner sc= CicXMLCore.getDefault().getScanner(txt);
			while(sc.hasNextToken()){
				IXMLTagToken t= sc.nextToken();
				// Exact name match: the first matching attribute token wins and the loop stops.
				if ((t.getType()==IXMLTagToken.ATTRIBUTE_NAME) && attributeName.equals(t.get())) {
					offset= t.getOffset();
					length= t.getLength();
					if (sc.hasNextToken()) {
						t= sc.nextToken();
						if (t.getType()==IXMLTagToken.ATTRIBUTE_VALUE) {
							// Widens the range to run from the name through the value. For
							// example, a name at 5 and a value at 10 with length 6 give 10-5+6 =
							// 11.
							length= t.getOffset()-offset + t.getLength();
						}
					}
					
					break;
				}
			}
		}
		// This branch is also taken when the converter returned null text.
		if (offset < 0) {
			// attribute not found in the tag text
			report(severity, message, element, element);
		} else {
			if (severity==IProblem.SEVERITY_ERROR) {
				// Adds the element's start offset to turn the tag-relative offset into a document
				// offset.
				reportError(message, element.getTextSpan().getOffset()+offset, length, element.getStartLineNumber(), element);
			} else if (severity==IProblem.SEVERITY_WARNING) {
				reportWarning(message, element.getTextSpan().getOffset()+offset, length, element.getStartLineNumber(), element);
			}
		}
	}

	protected void reportAttributeWarning(String message, IXMLTextModelItem element, String attributeName, String attributeValue, ISourceConverter converter) {
		reportAttributeProblem(IProblem.SEVERITY_WARNING, message, element, attributeName, attributeValue, converter);
	}	

	protected void reportAttributeError(String message, IXMLTextModelItem element, String attributeName, String attributeValue, ISourceConverter converter) {
		reportAttributeProblem(IProblem.SEVERITY_ERROR, message, element, attributeName, attributeValue, converter);
	}

	public abstract byte getCategory();
}
