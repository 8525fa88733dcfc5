package com.ibm.cic.common.ui.utils;

import org.eclipse.swt.widgets.Display;

/**
 * Gives the display the user interface runs on.
 */
public class DisplayKeeper {

	public static final DisplayKeeper INSTANCE = new DisplayKeeper();

	/** the display the application made, once set */
	private Display display;

	private DisplayKeeper() {
	}

	/**
	 * Sets the display the application runs its user interface on.
	 */
	public void setDisplay(Display display) {
		this.display = display;
	}

	/**
	 * Returns the display set by the application, else that of the calling user interface thread,
	 * else the default display.
	 */
	public Display getDisplay() {
		if (this.display != null && !this.display.isDisposed()) {
			return this.display;
		}
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}
}
