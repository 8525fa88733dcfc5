/*
 * Adapts SWT's StyledText to the IStyledText interface, so callers can reach the widget and ask it
 * for a print job.
 */
package com.ibm.cic.common.ui.swt.controls;

import com.ibm.cic.common.ui.services.IStyledText;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SwtStyledText extends StyledText implements IStyledText {

	public SwtStyledText(Composite parent, int style) {
		super(parent, style);
	}

	public Control getControl() {
		// The wrapper and the control are the same object.
		return this;
	}

	/**
	 * Only a Printer can be printed to; any other Device, or null, gives null, so callers must
	 * check before running.
	 */
	public Runnable print(Device printer) {
		if (printer instanceof Printer) {
			return print((Printer)printer);
		}
		return null;
	}
	
}
