package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

/**
 * Refines through length
 */
public class LengthRefinement implements IValueRefinement {

	/**
	 * Required exact length; only meaningful while fValid is true.
	 */
	private int fLength;
	private boolean fValid;
	
	/**
	 * Reads the required length from the element's value attribute.
	 * 
	 * @param domElement
	 */
	public LengthRefinement(Element domElement) {
		String val = domElement.getAttribute("value"); //$NON-NLS-1$
		try {
			// A missing value attribute yields an empty string, which fails to parse and leaves
			// the refinement invalid.
			fLength = Integer.parseInt(val);
			fValid = true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			CicXMLCore.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", 0, Messages.intErr_invalid_schema_length, e)); //$NON-NLS-1$
			fValid = false;
		}
	}

	/**
	 * Checks that the value has exactly the required length.
	 */
	public boolean isValueValid(String value) {
		if (value == null)
			return false;
		
		// An unparsable length rejects every value, unlike MinLengthRefinement which accepts all.
		if (!fValid) // if the length # wasnt valid thru Rule
			return false;

		if (value.length() == fLength)
			return true;
		return false;
	}

	/**
	 * Returns the message for a value of the wrong length.
	 */
	public String getFailureMessage(String attribute, String value) {
		// The value argument is ignored; the message names only the attribute and the required
		// length.
		return Messages.bind(Messages.err_length_refinement, attribute, String.valueOf(fLength));
	}

}
