/*
 * Refers to a suppliers file and an optional override file, stored as parameters, and compares
 * instances by both values.
 */
package com.ibm.cic.dev.core.model.ant.build;

import com.ibm.cic.dev.core.model.ant.ANTType;

public class SuppliersfileType extends ANTType {
	private final static String TYPE_NAME = "suppliersfile"; //$NON-NLS-1$
	
	private final static String ATTR_FILE = "file"; //$NON-NLS-1$
	private final static String ATTR_OVERRIDEFILE = "overridefile"; //$NON-NLS-1$

	public SuppliersfileType() {
		super(TYPE_NAME);
	}

	public void setFile(String file) {
		setParameter(ATTR_FILE, file);
	}
	
	public void setOverrideFile(String overridefile) {
		setParameter(ATTR_OVERRIDEFILE, overridefile);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SuppliersfileType) {
			// Starts false so any mismatch falls through to the return.
			boolean ret = false;
			String tFile = getParameter(ATTR_FILE);
			String tOverrideFile = getParameter(ATTR_OVERRIDEFILE);
			
			SuppliersfileType other = (SuppliersfileType) obj;
			
			String oFile = other.getParameter(ATTR_FILE);
			String oOverrideFile = other.getParameter(ATTR_OVERRIDEFILE);
			
			// The files must match first; then the override files must both be absent or both
			// present and equal. For example, the same file with override "x" against no override
			// gives false.
			if (tFile.equals(oFile)) {
				if (tOverrideFile == null) {
					ret = oOverrideFile == null;
				} else {
					ret = oOverrideFile != null	&& tOverrideFile.equals(oOverrideFile);
				}

			}
			return ret;
		}
		return super.equals(obj);
	}	
}
