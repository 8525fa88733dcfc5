/*
 * Declares the label, child, checkability, check-status and availability queries a tree item
 * answers.
 */
package com.ibm.cic.ros.ui.model;

import org.eclipse.core.runtime.IStatus;

public interface IUIItem {

	public String getDisplayString();

	public boolean hasChildren();

	public boolean isCheckable();

	public IStatus getCheckWarningOrError();

	boolean isAvailable();

}
