/*
 * Replaces ${name} references in every attribute value and in the element text of each visited XML
 * item. Values come from definitions registered through addVariableDef, and unknown names are left
 * as written.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.HashMap;

public class VariableReplacementVisitor implements IXMLElementVisitor {

	private HashMap fVars = new HashMap();
	
	public VariableReplacementVisitor() {
	}
	
	private static final String VAR_START = "${"; //$NON-NLS-1$
	
	public boolean visit(IXMLTextModelItem item) {	
		String[] attrs = item.getAttributeNames();
		for (int i = 0; i < attrs.length; ++i) {
			String attrVal = item.getAttributeValue(attrs[i]);
			attrVal = getReplacement(attrVal, 0);
			item.setAttributeValue(attrs[i], attrVal);
		}
		
		String cdata = item.getElementCDATA();
		if (cdata != null) {
			cdata = getReplacement(cdata, 0);
			item.setElementCDATA(cdata);
		}
		
		return true;
	}
	
	public void addVariableDef(String name, String value) {
		fVars.put(name, value);
	}
	
	/**
	 * Recursive scan starting at from: finds the next "${" and the following "}", substitutes a
	 * known name and resumes right after the inserted value, so text inside a value is not
	 * expanded again. Example with a=x: "p${a}q${b}" becomes "pxq${b}"; scanning resumes at index
	 * 2, and b is unknown, so scanning skips past its "}".
	 */
	protected String getReplacement(String value, int from) {
		int idx = value.indexOf(VAR_START, from);
		// indexOf gives -1 when there is no match, which is below from, so the value is returned
		// unchanged.
		if (idx < from)
			return value;
		int endIdx = value.indexOf('}', idx);
		if (endIdx < idx)
			return value;
		
		String varName = value.substring(idx + VAR_START.length(), endIdx); 
		String val = (String) fVars.get(varName);
		if (       val == null) {
			return getReplacement(value, endIdx + 1);
		}
		StringBuffer buf = new StringBuffer();
		buf.append(value.substring(0, idx));
		buf.append(val);
		int nextStart = buf.length();		
		buf.append(value.substring(endIdx + 1));
		return getReplacement(buf.toString(), nextStart);
	}
	
}
