package com.ibm.cic.ros.ui.model;

import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The controller of the authoring program's window: its open repositories, its content model and the events its
 * parts send each other. Events (id, data): 101 a content model was opened (the model); 600 a page asks to open the
 * content model (the page); 701 a copy starts, 703 a package is about to be copied (the package); 702 a copy ended
 * (its CopyCompleteEvent). Listeners are called on the display thread.
 */
public class AppController {

	private static final AppController INSTANCE = new AppController();

	private IWorkbenchWindow window;

	/** the repositories the program has open */
	private final RepositoryGroup group = new RepositoryGroup("ROS"); //$NON-NLS-1$

	private final List listeners = new ArrayList();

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

	public synchronized void addEventListener(IROSEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(IROSEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Sends the event to each listener, on the display thread.
	 */
	public void fireEvent(final int id, final Object data) {
		final IROSEventListener[] each;
		synchronized (this) {
			each = (IROSEventListener[]) listeners.toArray(new IROSEventListener[listeners.size()]);
		}
		Runnable send = new Runnable() {
			public void run() {
				for (IROSEventListener l : each) {
					l.onEvent(id, data);
				}
			}
		};
		Display display = Display.getCurrent();
		if (display != null) {
			send.run();
		} else {
			Display.getDefault().syncExec(send);
		}
	}

	/**
	 * Opens the repository at location in the program's group.
	 * @return the repository, or null when it cannot be opened (the reason is logged)
	 */
	public IRepository synchronousOpenRepository(String location, String name) {
		return BaseOperation.openRepository(group, location);
	}

	/**
	 * Opens the sources of the content model under the window's progress, then sends event 101 with the model.
	 */
	public void openContentModel(IWorkbenchWindow window) {
		final IContentModel model = ROSAuthorUI.getDefault().getContentModel();
		final IStatus[] result = new IStatus[1];
		try {
			window.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					monitor.setTaskName(Messages.AppController_taskPkgRead);
					result[0] = model.openSources(monitor);
				}
			});
		} catch (InvocationTargetException e) {
			ROSAuthorUI.logException(e.getTargetException(), true);
		} catch (InterruptedException e) {
			// cancelled: the sources opened so far are shown
		}
		if (result[0] != null && !result[0].isOK()) {
			ROSAuthorUI.log(result[0], true);
		}
		fireEvent(101, model);
	}
}
