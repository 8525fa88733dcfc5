package com.ibm.cic.common.ui.utils;

import org.eclipse.swt.widgets.Display;

/**
 * Gives the display the user interface runs on.
 */
public class DisplayKeeper {

	public static final DisplayKeeper INSTANCE = new DisplayKeeper();

	private DisplayKeeper() {
	}

	/**
	 * Returns the display of the calling user interface thread, else the default display.
	 */
	public Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}
}
