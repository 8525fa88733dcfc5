package com.ibm.cic.common.ui.services;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A multi-line text widget of the platform running, as the license part uses it.
 */
public interface IStyledText {

	public Control getControl();

	/**
	 * Returns the runnable that prints the text on the given device, or null when
	 * the platform can not print.
	 */
	public Runnable print(Device printer);

	public String getText();

	public void setText(String text);

	public String getLineDelimiter();

	public void setOrientation(int orientation);

	public Composite getParent();
}
