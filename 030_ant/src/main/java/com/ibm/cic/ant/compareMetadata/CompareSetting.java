package com.ibm.cic.ant.compareMetadata;

import org.apache.tools.ant.types.DataType;

/**
 * A property element of compareMetadata: sets (enabled) or unsets a property of the compare configuration.
 */
public class CompareSetting extends DataType {

	private String fName;
	private boolean fEnabled = true;

	public void setName(String name) {
		fName = name;
	}

	public void setEnabled(boolean enabled) {
		fEnabled = enabled;
	}

	public String getName() {
		return fName;
	}

	public boolean getEnabled() {
		return fEnabled;
	}
}
