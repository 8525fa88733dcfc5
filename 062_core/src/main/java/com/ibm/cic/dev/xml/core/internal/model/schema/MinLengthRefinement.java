package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

/**
 * This class provides the validation check for a minimum string element in a
 * schema file.
 * 
 */
public class MinLengthRefinement implements IValueRefinement {

	private int fValue;
	/**
	 * Set only when parsing fails; otherwise stays false and fValue holds the minimum.
	 */
	private boolean fMalformed;

	/**
	 * Reads the minimum length from the element's value attribute.
	 * 
	 * @param minLengthElement
	 *            org.w3c.dom.Element
	 */
	public MinLengthRefinement(Element minLengthElement) {

		String value = minLengthElement.getAttribute("value"); //$NON-NLS-1$
		try {
			fValue = Integer.parseInt(value);

		} catch (NumberFormatException e) {
			// format is bad.
			fMalformed = true;
			CicXMLCore.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", 0, Messages.intErr_invalid_minLength, e)); //$NON-NLS-1$
		}
	}

	/**
	 * Does length check.
	 * 
	 * @param value
	 *            String
	 * @return boolean
	 */
	public boolean isValueValid(String value) {
		// A malformed minimum accepts every value, including null, so this check precedes the null
		// check.
		if (fMalformed) // if the length # wasnt valid thru Rule
			return true;

		if (value == null) // because nulls ain't nuthin
			return false;

		// The bound is inclusive: a minimum of 3 accepts "abc".
		if (value.length() >= fValue)
			return true;

		return false;

	}

	/**
	 * This method returns the error message if the string length is invalid.
	 * 
	 * @param attribute
	 *            String
	 * @param value
	 *            String
	 * @return String
	 */
	public String getFailureMessage(String attribute, String value) {
		// Reports one less than the minimum, e.g. minLength 3 gives 2, so the message reads as a
		// "more than" bound.
		return Messages.bind(Messages.err_minLength_rule, attribute, String.valueOf(fValue - 1));
	}

}
