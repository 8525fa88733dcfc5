package com.ibm.cic.ros.ui.model;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * The controller of the authoring program's window.
 */
public class AppController {

	private static final AppController INSTANCE = new AppController();

	private IWorkbenchWindow window;

	private AppController() {
	}

	public static AppController getInstance() {
		return INSTANCE;
	}

	/**
	 * Binds the controller to the program's window once it is open.
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}
}
