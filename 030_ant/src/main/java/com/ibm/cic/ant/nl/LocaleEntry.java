package com.ibm.cic.ant.nl;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DataType;

public class LocaleEntry extends DataType {
	private String fSet;
	private String fLocale; 
	private boolean fRemove;

	public LocaleEntry() {
	}
	
	public void setSet(String setId) {
		fSet = setId;
	}
	

	public void setLocale(String locale) {
		fLocale = locale;
	}

	public String getSet() {
		return fSet;
	}

	public String getLocale() {
		return fLocale;
	}

	/**
	 * Should this specific locale directive be removed (clear the local
	 * setting).
	 * @param value
	 */
	public void setRemove(boolean value) {
		fRemove = value;
	}

	public boolean getRemove() {
		return fRemove;
	}

	/**
	 * Check to see if the attribute setup is capable of being used. 
	 * @throws BuildException
	 */
	public static void validate(String set, String locale, boolean remove) throws BuildException  {
		// Static so the same rule can be applied to directives already stored in the model, where
		// only the raw set, locale and remove values remain.
		if (set == null)
			throw new BuildException("The attribute 'set' is required.");

		// A null locale is accepted only when remove is true, because removing a directive needs
		// no locale value.
		if (locale == null) {
			if (!remove) {
				throw new BuildException("The attribute 'locale' is required if 'remove' is not true.");
			}
		}
	}

}
