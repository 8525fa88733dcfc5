/*
 * Checks that a value has at least as many characters as the integer in a minLength facet's value
 * attribute. If that attribute cannot be parsed, the error is logged and the facet is ignored, so
 * every value passes.
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

public class MinLengthRefinement implements IValueRefinement {
	private int fValue;
	private boolean fMalformed = false;
	
	public MinLengthRefinement(Element minLengthElement) {
		String value = minLengthElement.getAttribute(ISchemaConsts.VALUE);
		try{
			fValue = Integer.parseInt(value);
		}catch(NumberFormatException e){
			fMalformed = true;
			CicXMLCore.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", 0, Messages.intErr_invalid_minLength, e)); //$NON-NLS-1$
		}
	}

	public boolean isValueValid(String value) {
		if(fMalformed){//invalid minLength--ignore
			return true;
		}
		// A null value fails here. With minLength 3, "ab" fails and "abc" passes.
		if(value!=null&&value.length()>=fValue){
			return true;
		}
		return false;
	}

	public String getFailureMessage(String elementName, String value) {
		// The bound passed to the message is fValue-1, so minLength 3 is reported as 2.
		return Messages.bind(Messages.err_minLength_rule,elementName,String.valueOf(fValue-1));
	}

}
