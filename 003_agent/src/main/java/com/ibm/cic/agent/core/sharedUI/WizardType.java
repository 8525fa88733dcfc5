package com.ibm.cic.agent.core.sharedUI;

/**
 * The flow a set of jobs runs in; {@link #getType()} is the value of the
 * wizardType attribute in the custom panel extensions.
 */
public enum WizardType {
	INSTALL("install"), //$NON-NLS-1$
	UPDATE("update"), //$NON-NLS-1$
	MODIFY("modify"), //$NON-NLS-1$
	ROLLBACK("rollback"), //$NON-NLS-1$
	UNINSTALL("uninstall"); //$NON-NLS-1$

	private final String type;

	private WizardType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
