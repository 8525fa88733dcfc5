package com.ibm.cic.common.core.auth;

/**
 * What the next change of the secure storage password may change to: any password (a master
 * password the user gives) or back to the default one.
 */
public enum PasswordChangeDirection {
	TO_ANY, TO_DEFAULT
}
