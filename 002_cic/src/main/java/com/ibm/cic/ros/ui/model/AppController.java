package com.ibm.cic.ros.ui.model;

import com.ibm.cic.common.core.repository.RepositoryGroup;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * The controller of the authoring program's window.
 */
public class AppController {

	private static final AppController INSTANCE = new AppController();

	private IWorkbenchWindow window;

	/** the repositories the program has open */
	private final RepositoryGroup group = new RepositoryGroup("ROS"); //$NON-NLS-1$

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

	public RepositoryGroup getGroup() {
		return group;
	}
}
