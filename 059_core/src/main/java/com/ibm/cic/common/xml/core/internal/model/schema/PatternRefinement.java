/*
 * Validates values against the regular expression in a pattern facet's value attribute, compiled
 * once with java.util.regex. A pattern that fails to compile is logged and then ignored, so every
 * value passes.
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.internal.Messages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

public class PatternRefinement implements IValueRefinement {
	private final String fRegex;
	private boolean fValid;
	private Pattern fPattern;

	public PatternRefinement(Element element) {
		fRegex = element.getAttribute(ISchemaConsts.VALUE);
		try {
			fPattern = Pattern.compile(fRegex);
			fValid = true;
		} catch (PatternSyntaxException ex) {
			CicXMLCore.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", 0, Messages.bind(Messages.intErr_invalid_pattern, fRegex), //$NON-NLS-1$
					ex));
			fValid = false;
		}
	}

	public String getFailureMessage(String elementName, String value) {
		// The message quotes the raw regular expression from the schema.
		return Messages.bind(Messages.err_pattern_rule, elementName, fRegex);
	}

	public boolean isValueValid(String value) {
		if (fValid) {
			Matcher match = fPattern.matcher(value);
			// matches() requires the whole value to match, not just a substring. With pattern
			// [a-z]+, "abc" passes but "abc1" fails.
			return match.matches();
		}
		return true;
	}
}
