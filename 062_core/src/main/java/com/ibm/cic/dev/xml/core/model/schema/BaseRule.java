/*
 * Turns rule findings into TextProblem objects tagged with the subclass's category and passes them
 * to a collector. The severity-specific helpers feed two report overloads: one takes span and
 * start line from a model item, the other takes explicit offset, length and line. The attribute
 * helpers narrow the span to a single attribute by scanning the owner's source text with the core
 * tag scanner.
 */
package com.ibm.cic.dev.xml.core.model.schema;

import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.IProblemCollector;
import com.ibm.cic.dev.xml.core.ISourceConverter;
import com.ibm.cic.dev.xml.core.ITagScanner;
import com.ibm.cic.dev.xml.core.IXMLTagToken;
import com.ibm.cic.dev.xml.core.TextProblem;
import com.ibm.cic.dev.xml.core.model.IProblem;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;

public abstract class BaseRule implements ISchemaRule {

	/**
	 * Offset, length and start line all come from the item, so the problem covers the whole item.
	 */
	protected void report(int type, String text, IXMLTextModelItem line,
			IProblemCollector collector) {

		TextProblem p = new TextProblem(type, text, line.getTextSpan()
				.getOffset(), line.getTextSpan().getLength(), line
				.getStartLineNumber());
		p.setCategory(this.getCategory());
		collector.addProblem(p);
	}

	protected void report(int type, String text, int offset, int length,
			int lineNumber, IProblemCollector collector) {

		TextProblem p = new TextProblem(type, text, offset, length, lineNumber);
		p.setCategory(this.getCategory());
		collector.addProblem(p);
	}

	/**
	 * Every problem built here is stamped with this category before it reaches the collector.
	 */
	public abstract byte getCategory();

	public void reportError(String text, IXMLTextModelItem object,
			IProblemCollector collector) {
		report(IProblem.SEVERITY_ERROR, text, object, collector);

	}

	public void reportWarning(String text, IXMLTextModelItem object,
			IProblemCollector collector) {
		report(IProblem.SEVERITY_WARNING, text, object, collector);

	}

	public void reportError(String text, int offset, int length, int lineNumber,
			IProblemCollector collector) {
		report(IProblem.SEVERITY_ERROR, text, offset, length, lineNumber, collector);
	}

	public void reportWarning(String text, int offset, int length,
			int lineNumber, IProblemCollector collector) {
		report(IProblem.SEVERITY_WARNING, text, offset, length, lineNumber, collector);
	}

	
	private void reportAttributeProblem(int severity, String text, IXMLTextModelItem owner,
			String attribute, String elementName, ISourceConverter converter) {

		if (converter == null) {
			// Without a converter the attribute cannot be found, so the whole owner item is
			// flagged with the severity asked for; the owner is passed as the collector.
			report(severity, text, owner, owner);
			return;
		}

		// Only the owner's own text is scanned, so token offsets are relative to the owner's start
		// and are shifted back to document offsets below.
		String lineText = converter.getTextRange(owner.getTextSpan()
				.getOffset(), owner.getTextSpan().getLength());
		int offIndex = -1;
		int offLength = 0;
		
		if (lineText != null) {
			ITagScanner scanner = CicXMLCore.getDefault().getScanner(
					lineText);
			while (scanner.hasNextToken()) {
				IXMLTagToken token = scanner.nextToken();
				if (token.getType() == IXMLTagToken.ATTRIBUTE_NAME) {

					// Only the first attribute token whose name equals the argument counts; the
					// loop stops there.
					if (attribute.equals(token.get())) {
						offIndex = token.getOffset();
						offLength = token.getLength();
						// If the token after the name is not a value, the span stays at the name
						// alone.
						if (scanner.hasNextToken()) {
							token = scanner.nextToken();
							// widen the span to cover the attribute value
							if (token.getType() == IXMLTagToken.ATTRIBUTE_VALUE) {
								// The span runs from the name start to the value end, e.g. name at
								// 5 with length 4 and value at 10 with length 7 gives 10-5+7 = 12.
								offLength = token.getOffset() - offIndex
										+ token.getLength();
							}
						}
						break;
					}
				}

			}
		}

		// Reached when the text is null or the attribute was never found; falls back to flagging
		// the whole owner.
		if (offIndex < 0) {
			report(severity, text, owner, owner);
			return;
		}

		// The relative offset is added to the owner's start, e.g. owner at 100 and name at 5 gives
		// 105; only error and warning severities are mapped here.
		if (severity == IProblem.SEVERITY_ERROR) {
			reportError(text, owner.getTextSpan().getOffset() + offIndex,
					offLength, owner.getStartLineNumber(), owner);	
			
		} else if (severity == IProblem.SEVERITY_WARNING) {
			reportWarning(text, owner.getTextSpan().getOffset() + offIndex,
				offLength, owner.getStartLineNumber(), owner);
		}
	}

	protected void reportAttributeWarning(String text, IXMLTextModelItem owner,
			String attribute, String elementName, ISourceConverter converter) {
		reportAttributeProblem(IProblem.SEVERITY_WARNING, text, owner, attribute, elementName,
				converter);
	}

	protected void reportAttributeError(String text, IXMLTextModelItem owner,
			String attribute, String elementName, ISourceConverter converter) {
		reportAttributeProblem(IProblem.SEVERITY_ERROR, text, owner, attribute, elementName,
				converter);
	}

}
