package com.ibm.cic.common.xml.core.model.schema;

/**
 * Constrains text values: it checks validity per element, gives failure messages and proposals,
 * may report a fixed value set, and is initialised against a schema.
 */
public interface IValueRestriction {
	public String[] getValues();
	
	public boolean isFixedValueSet();

	public boolean isValueValid(String value, String elementName);

	public String getFailureMessage(String elementName, String attributeName);
	
	public void init(ISchema schema);

	public String[] getValueProposals(String elementName);
}
