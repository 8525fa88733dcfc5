package com.ibm.cic.common.ui.swt.controls;

import com.ibm.cic.common.ui.services.IClipboard;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;

/**
 * Extends the SWT Clipboard directly so callers can use it both as an SWT clipboard and as
 * IClipboard; the caller disposes it.
 */
public class SwtClipboard extends Clipboard implements IClipboard {
	public SwtClipboard(Display display) {
		super(display);
	}

	// SWT rejects subclasses of Clipboard by default; overriding
	// this check allows this subclass to be created.
	protected void checkSubclass() {
		// Do nothing
	}
}
