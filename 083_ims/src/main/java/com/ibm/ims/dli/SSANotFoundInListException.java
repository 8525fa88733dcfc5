/*
 * Thrown by the SSA list lookup when no SSA's segment name matches the requested name, ignoring
 * case.
 */
package com.ibm.ims.dli;

public class SSANotFoundInListException extends DLIException {
	public SSANotFoundInListException(String message) {
		super(message);
	}
}
