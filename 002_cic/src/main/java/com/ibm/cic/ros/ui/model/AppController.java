package com.ibm.cic.ros.ui.model;

import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.ros.ui.internal.model.ContentSelectionBasedModel;
import com.ibm.cic.ros.ui.internal.model.PPAContentSource;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The controller of the authoring program's window: its open repositories, its content model and the events its
 * parts send each other. Events (id, data): 101 a content model was opened (the model); 600 a page asks to open the
 * content model (the page); 701 a copy starts, 703 a package is about to be copied (the package); 702 a copy ended
 * (its CopyCompleteEvent); 303 the artifacts of a selection were found, 404 those a repository misses (the
 * IArtifact[]); 800 the selection of packages changed (the page). Listeners are called on the display thread.
 */
public class AppController {

	private static final AppController INSTANCE = new AppController();

	private IWorkbenchWindow window;

	/** the repositories the program has open */
	private final RepositoryGroup group = new RepositoryGroup("ROS"); //$NON-NLS-1$

	private final List listeners = new ArrayList();

	/** the service repository's index once connected, else null */
	private IRepository ppaIndex;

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

	/**
	 * Opens the repository at location in the program's group, creating a new one in the folder when there is none.
	 * @return the repository, or null when it can be neither opened nor created
	 */
	public IRepository findOrCreateRepository(String location) {
		return RepositoryUtils.addOrCreateRepository(group, new File(location));
	}

	/**
	 * Adds the repository to the content model as a source, unless a source has it already, and saves the model.
	 */
	public void addRepositoryToModel(IRepository repository) {
		IContentModel model = ROSAuthorUI.getDefault().getContentModel();
		for (IContentSource source : model.getSources()) {
			if (source.getRepository() != null && source.getRepository().getLocationStr().equals(repository.getLocationStr())) {
				return;
			}
		}
		model.addContentSource(repository);
		ROSAuthorUI.getDefault().saveContentModel();
	}

	/**
	 * Finds the artifacts of the installable units of the selected content under the window's progress, then sends
	 * event 303 with them (IArtifact[]).
	 */
	public void getArtifacts(final ContentSelectionBasedModel model, IWorkbenchWindow window) {
		final Set artifacts = new LinkedHashSet();
		runInWindow(window, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				IContentVersion[] selection = model.getSelection();
				monitor.beginTask(Messages.AppController_taskPkgRead, selection.length);
				for (IContentVersion ver : selection) {
					if (ver.getOffering() == null) {
						continue;
					}
					for (Iterator i = new ContentCollection(ver.getOffering(), null, true, null).iterator(); i.hasNext();) {
						Object element = i.next();
						if (element instanceof IInstallableUnit && ((IInstallableUnit) element).getAdapterData() != null) {
							artifacts.addAll(((IInstallableUnit) element).getAdapterData().getArtifacts());
						}
					}
					monitor.worked(1);
				}
				monitor.done();
			}
		});
		fireEvent(303, artifacts.toArray(new IArtifact[artifacts.size()]));
	}

	/**
	 * Finds, under the window's progress, which of the artifacts the repository does not hold, then sends event 404
	 * with them (IArtifact[]).
	 */
	public void getMissingArtifacts(final IRepository repository, final IArtifact[] artifacts, IWorkbenchWindow window) {
		final List missing = new ArrayList();
		runInWindow(window, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.AppController_taskPkgRead, artifacts.length);
				IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
				for (IArtifact artifact : artifacts) {
					IArtifactLocator[] locator = new IArtifactLocator[1];
					IStatus status = RepoAs.IArtifactGet(repository).getArtifactLocator(session, artifact, monitor, locator);
					if (!status.isOK() || locator[0] == null) {
						missing.add(artifact);
					}
					monitor.worked(1);
				}
				monitor.done();
			}
		});
		fireEvent(404, missing.toArray(new IArtifact[missing.size()]));
	}

	/**
	 * Connects to the service repository's index under the window's progress.
	 * @return the status of the connection; CANCEL when it was cancelled
	 */
	public IStatus connectToPPAIndex() {
		final PPAContentSource source = new PPAContentSource();
		final IStatus[] result = { Status.CANCEL_STATUS };
		runInWindow(window, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.setTaskName(Messages.AppController_ConnectPPATask);
				result[0] = source.open(monitor);
			}
		});
		ppaIndex = result[0].isOK() ? source.getRepository() : null;
		return result[0];
	}

	/**
	 * @return the service repository's index, or null when it is not connected
	 */
	public IRepository getPPAIndex() {
		return ppaIndex;
	}

	private void runInWindow(IWorkbenchWindow window, IRunnableWithProgress runnable) {
		try {
			window.run(true, true, runnable);
		} catch (InvocationTargetException e) {
			ROSAuthorUI.logException(e.getTargetException(), true);
		} catch (InterruptedException e) {
			// cancelled: what was found so far is sent
		}
	}
}
