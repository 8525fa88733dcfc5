/*
 * One accepted property value, with internal and display names and flags for default and user
 * defined. It also holds a regular expression that matchesRegex tests; getErrors lists the
 * problems with a proposed value.
 */
package com.ibm.cic.dev.core.model;

/**
 * One allowed value of a metadata property.
 */
public interface IPropertyValue {

	public void setUserDefined(boolean userDefined);

	public boolean isUserDefined();

	public String getDisplayName();

	public String getInternalName();

	public void setDefault(boolean isDefault);

	public void setRegex(String regex);

	public String getRegex();

	public boolean matchesRegex(String value);

	public String[] getErrors(String proposedValue);

	public boolean isDefault();
}
