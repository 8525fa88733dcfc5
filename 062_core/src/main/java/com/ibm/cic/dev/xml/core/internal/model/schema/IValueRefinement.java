package com.ibm.cic.dev.xml.core.internal.model.schema;

/**
 * This interface is responsible for checking the validity of an {@link ISimpleType} builtin type
 * by checking character values.
 * 
 *
 */
public interface IValueRefinement {
	/**
	 * @param value
	 * @return true if the checked value is considered valid by this object
	 */
	boolean isValueValid(String value);
	
	/**
	 * If the call to isValueValid returned false, the implementor will supply a reason as to why
	 * it failed.
	 * @param elementName
	 * @param value
	 * @return a reason string for why the checked value has failed validation
	 */
	String getFailureMessage(String elementName, String value);
}
