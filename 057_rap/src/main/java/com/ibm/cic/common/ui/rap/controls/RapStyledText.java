/*
 * Adapts a plain SWT Text widget to the IStyledText service interface, so callers asking for the
 * control get this same widget back.
 */
package com.ibm.cic.common.ui.rap.controls;

import com.ibm.cic.common.ui.services.IStyledText;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class RapStyledText extends Text implements IStyledText {
	private static final long serialVersionUID = 2727637006246850341L;

	public RapStyledText(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public Control getControl() {
		return this;
	}

	@Override
	public Runnable print(Device device) {
		return null;
	}

}
