package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.internal.Messages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

/**
 * This class provides the regex comparison check for a pattern
 * element in a schema file.
 */
public class PatternRefinement implements IValueRefinement {

	private String fRegex;
	private boolean fValid;
	private Pattern fPattern;

	/**
	 * Compiles the regex pattern given in the element's value attribute.
	 * 
	 * @param element org.w3c.dom.Element
	 */
	public PatternRefinement(Element element) {
		super();
		fRegex = element.getAttribute("value"); //$NON-NLS-1$
		try {
			fPattern = Pattern.compile(fRegex);
			fValid = true;
		} catch (PatternSyntaxException ex) {
			CicXMLCore.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", 0, Messages.bind(Messages.intErr_invalid_pattern, fRegex), ex)); //$NON-NLS-1$
			fValid = false;
		}

	}

	/**
	 * This method provides the failure message to be displayed.
	 * 
	 * @param attribute String
	 * @param value String
	 * @return String
	 */
	public String getFailureMessage(String attribute, String value) {
		return Messages.bind(Messages.err_pattern_rule, attribute, fRegex);
	}

	/**
	 * This method tests whether the regex pattern and String matches in 
	 * which case it is valid.
	 * 
	 * If the pattern could not be compiled, every value is accepted.
	 * 
	 * @param value String
	 * @return boolean 
	 */
	public boolean isValueValid(String value) {
		if (fValid) {
			Matcher match = fPattern.matcher(value);
			return match.matches();
		}

		return true;

	}

}
