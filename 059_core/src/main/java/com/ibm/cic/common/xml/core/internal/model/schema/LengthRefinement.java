/*
 * Checks that a value's character count equals the integer in a length facet's value attribute.
 * The constructor parses that attribute once. If parsing fails, the error is logged and the
 * refinement is marked invalid, after which every value is rejected.
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

public class LengthRefinement implements IValueRefinement {
	private int fLength;
	private boolean fValid;
	public LengthRefinement(Element domElement) {
		String value = domElement.getAttribute(ISchemaConsts.VALUE);
		try{
			fLength = Integer.parseInt(value);
			fValid = true;
		}catch(NumberFormatException e){
			e.printStackTrace();
			CicXMLCore.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", 0, Messages.intErr_invalid_schema_length, e)); //$NON-NLS-1$
			fValid = false;
		}
	}

	public boolean isValueValid(String value) {
		if(value==null){
			return false;
		}
		if(!fValid){
			return false;
		}
		// A null value always fails. With length 5, "abcde" passes and "abcd" fails.
		if(value.length()==fLength){
			return true;
		}
		return false;
	}

	public String getFailureMessage(String attributeName, String value) {
		// The message names the expected length rather than the rejected value.
		return Messages.bind(Messages.err_length_refinement,attributeName,String.valueOf(fLength));
	}

}
