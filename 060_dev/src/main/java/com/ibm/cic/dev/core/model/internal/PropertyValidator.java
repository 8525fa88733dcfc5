/*
 * Holds one property validation rule: a method name to invoke on the property context, the message
 * to report when the invoked method's result is not true, and that report's severity.
 */
package com.ibm.cic.dev.core.model.internal;

public class PropertyValidator {
	
	public static final String ERROR = "ERROR"; //$NON-NLS-1$
	public static final String WARNING = "WARNING"; //$NON-NLS-1$
	public static final String[] ACCEPTED_SEVERITIES = { ERROR, WARNING };
	
	private String methodName;
	private String message;
	private String severity;
	
	public PropertyValidator(String methodName, String message, String severity) {
		this.methodName = methodName;
		this.message = message;
		this.severity = severity;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getMethodName() {
		return methodName;
	}
	
	/**
	 * WARNING maps to 2; any other string, ERROR included, maps to 3.
	 */
	public int getSeverity() {
		if (severity.equals(WARNING)) {
			return 2;
		}
		else {
			return 3;
		}
	}
}
