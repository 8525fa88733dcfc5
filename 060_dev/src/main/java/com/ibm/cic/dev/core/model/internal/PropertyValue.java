package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.dev.core.Messages;
import com.ibm.cic.dev.core.model.IPropertyValue;
import com.ibm.cic.dev.core.model.util.PropertyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains info about a value associated with a property
 *
 */
public class PropertyValue implements IPropertyValue {
	
	private String name = null;
	private String displayName = null;
	private boolean userDefined = false;
	private boolean isDefault = false;
	private String regex = null;
	
	/**
	 * Uses the internal name as the display name as well.
	 */
	public PropertyValue(String name) {
		this.displayName = name;
		this.name = name;
	}

	public PropertyValue(String name, String displayName) {
		this.name = name;
		this.displayName = displayName;
	}
	
	/**
	 * set whether or not this value takes user input
	 * @param userDefined
	 */
	public void setUserDefined(boolean userDefined) {
		this.userDefined = userDefined;
	}
	
	/**
	 * returns whether or not this value takes user input
	 */
	public boolean isUserDefined() {
		return this.userDefined;
	}
	
	/**
	 * returns the translated display name
	 * @return
	 */
	public String getDisplayName() {
		return PropertyUtils.translate(this.displayName);
	}
	
	/**
	 * returns the internal name
	 * @return
	 */
	public String getInternalName() {
		return this.name;
	}

	/**
	 * sets if this value is marked as default
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	/**
	 * sets the regex to match to make this a valid value
	 * @param regex
	 */
	public void setRegex(String regex) {
		this.regex = regex;
	}
	
	/**
	 * returns the regex
	 */
	public String getRegex() {
		return regex;
	}
	
	/**
	 * returns true if this value has a regular expression that matches the value, false otherwise
	 */
	public boolean matchesRegex(String value) {
		if (this.regex != null) {
			// String.matches tests the whole string, not a substring. A null value throws when a
			// regex is set.
			if (value.matches(this.regex)) {
				return true;
			}
			else {
				return false;
			}
		}
		// Without a regex, no value matches.
		return false;
	}
	
	/**
	 * Returns an empty array when the value matches and one message otherwise; never null.
	 */
	public String[] getErrors(String proposedValue) {
		List<String> errors = new ArrayList<String>();
		
		if (!matchesRegex(proposedValue)) {
			errors.add(Messages.bind(Messages.IPropertyValue_valueDoesNotMatchRegex, proposedValue, regex));
		}
		
		String[] errorsAsStringArray = new String[errors.size()];
		return errors.toArray(errorsAsStringArray);
	}
	
	/**
	 * Returns whether or not this value will be set as default
	 */
	public boolean isDefault() {
		return isDefault;
	}
}
