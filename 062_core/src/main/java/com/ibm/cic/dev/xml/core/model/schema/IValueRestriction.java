/*
 * Constrains a value: lists allowed values, checks a new value against the old one with a failure
 * message, and offers proposals from a beginning string.
 */
package com.ibm.cic.dev.xml.core.model.schema;

public interface IValueRestriction {
	public String[] getValues();
	
	public boolean isFixedValueSet();
	
	public boolean isValueValid(String newValue, String oldValue);
	
	public String getFailureMessage(String newValue, String oldValue);
	
	public void init(ISchema schema);
	
	public String[] getValueProposals(String beginning);
}
