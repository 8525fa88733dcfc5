/*
 * Checked exception that carries only a message, for errors in the workbench model.
 */
package com.ibm.ims.workbench.model.utilities;

public class ModelException extends Exception {
	public ModelException(String message) {
		super(message);
	}
}
