package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Profile;

/**
 * This Element is used to store key/value data.
 * Subclassed only to mask the value of user data before writing the xml file.
 *
 */
public class DataElement extends XMLElement {
	public DataElement() {
		super("data");
	}

	protected String getAttribute(String name, boolean secure) {
		if (secure && "value".equals(name)) {
			String key = getAttribute("key");
			if (Profile.isUserData(key)) {
				// A fixed mask is returned so the real value never appears in secure output.
				return "****";
			}
		}
		return getAttribute(name);
	}
}
