package com.ibm.cic.author.ros.ui;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.author.ros.core.RosCore;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.ros.ui.internal.model.ContentModel;
import com.ibm.cic.ros.ui.internal.model.RepositoryExtInfo;
import com.ibm.cic.ros.ui.model.IContentModel;

import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.DialogValuesHistoryStorage;
import com.ibm.cic.common.ui.internal.productModel.ProductModel;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import com.ibm.cic.ros.ui.model.AppController;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Activator of the authoring user interface plug-in: the ROSUIActivator with the user interface
 * context (its shared label provider) and the logging and window helpers of the plug-in.
 */
public class ROSAuthorUI extends ROSUIActivator {

	private ROSAuthorUILabelProvider labelProvider;

	/** the repositories the wizards show, kept in the plug-in's state location */
	private ContentModel contentModel;

	/** the offerings and fixes of the default repository group, which the package wizards show */
	private ProductModel productModel;

	public static ROSAuthorUI getDefault() {
		return (ROSAuthorUI) ROSUIActivator.getDefault();
	}

	public static String getBundleSymbolicName() {
		return PLUGIN_ID;
	}

	/**
	 * Makes the user interface context when the workbench starts, and opens the repositories of the
	 * default repository group that were open last time.
	 */
	public void initUIContext() {
		getLabelProvider();
		RepositoryGroup.getDefault().load(getConfigFile());
		RepositoryExtInfo.getInstance().load(RepositoryGroup.getDefault(), getRepositoryExtInfoFile());
		// the agent's preference initializer gives the CicPreferenceManager the handlers that the
		// proxy and SSL preference pages write
		DefaultScope.INSTANCE.getNode(Agent.PI_AGENT);
	}

	/**
	 * Disposes the user interface context when the workbench shuts down.
	 */
	public static void disposeUIContext() {
		ROSAuthorUI ui = getDefault();
		if (ui != null)
			RepositoryExtInfo.getInstance().save(RepositoryGroup.getDefault(), ui.getRepositoryExtInfoFile());
		if (ui != null && ui.labelProvider != null) {
			ui.labelProvider.dispose();
			ui.labelProvider = null;
		}
	}

	public synchronized ROSAuthorUILabelProvider getLabelProvider() {
		if (labelProvider == null) {
			labelProvider = new ROSAuthorUILabelProvider();
		}
		return labelProvider;
	}

	/**
	 * @return the product model of the default repository group; made at first use, after the group's repositories
	 *         are read from the configuration file
	 */
	public synchronized ProductModel getProductModel() {
		if (productModel == null) {
			RepositoryGroup.getDefault().load(getConfigFile());
			productModel = new ProductModel(RepositoryGroup.getDefault());
		}
		return productModel;
	}

	/** @return the file in the plug-in's state location that lists the default repository group's repositories */
	public File getConfigFile() {
		return getStateLocation().append("repositories.txt").toFile(); //$NON-NLS-1$
	}

	/** @return the file in the plug-in's state location that lists the repositories the user added as sources */
	public File getRepositoryExtInfoFile() {
		return getStateLocation().append("sourceRepositories.txt").toFile(); //$NON-NLS-1$
	}

	/**
	 * @return the preferences of this plug-in in the instance area
	 */
	public IEclipsePreferences getPluginPrefs() {
		return InstanceScope.INSTANCE.getNode(PLUGIN_ID);
	}

	public void savePluginPrefs() {
		try {
			getPluginPrefs().flush();
		} catch (BackingStoreException e) {
			logException(e);
		}
	}

	/**
	 * Closes the repositories the program has open, so that they are opened again with the current
	 * connection settings when next used.
	 */
	public void tearDownModel() {
		AppController.getInstance().getGroup().removeAllRepositories();
	}

	/**
	 * Reads the content model again from its file in the plug-in's state location.
	 * @return the content model, its sources not yet opened
	 */
	public synchronized IContentModel refreshContentModel() {
		contentModel = new ContentModel();
		File f = getContentModelFile();
		if (f.isFile()) {
			contentModel.read(f);
		}
		return contentModel;
	}

	public synchronized IContentModel getContentModel() {
		if (contentModel == null) {
			return refreshContentModel();
		}
		return contentModel;
	}

	/** Writes the content model to its file. */
	public synchronized void saveContentModel() {
		if (contentModel != null) {
			contentModel.write(getContentModelFile());
		}
	}

	private File getContentModelFile() {
		return getStateLocation().append("contentModel.xml").toFile(); //$NON-NLS-1$
	}

	/**
	 * @return the status of the exception's cause: its own when it is a CoreException, else an error naming it
	 */
	public static IStatus convertToStatus(InvocationTargetException e) {
		Throwable t = e.getTargetException() != null ? e.getTargetException() : e;
		if (t instanceof CoreException) {
			return ((CoreException) t).getStatus();
		}
		return new Status(IStatus.ERROR, PLUGIN_ID, t.getMessage() != null ? t.getMessage() : t.toString(), t);
	}

	public static IStatus toStatus(int severity, String message) {
		return new Status(severity, PLUGIN_ID, message);
	}

	/**
	 * @return an error when the package tolerates only authoring programs newer than the running one, else OK
	 */
	public static IStatus checkCompatibility(IOfferingOrFix offeringOrFix) {
		Version running = getRunningPUVersion();
		String tolerance = OfferingUtil.getAgentTolerance(offeringOrFix);
		if (running != null && tolerance != null && new VersionRange(tolerance).getMinimum().compareTo(running) > 0) {
			return toStatus(IStatus.ERROR, NLS.bind(Messages.ROSAuthorUI_packageRequiresNewerPU, tolerance, running));
		}
		return Status.OK_STATUS;
	}

	public static IStatus getErrorAllPackageVersionsNeedNewerPU() {
		return toStatus(IStatus.ERROR, Messages.ROSAuthorUI_itemPackagesRequireNewerPU);
	}

	public static IStatus getErrorAllPackagesInRepositoriesNeedNewerPU() {
		return toStatus(IStatus.ERROR, Messages.ROSAuthorUI_repositoryPackagesRequireNewerPU);
	}

	public static Version getRunningPUVersion() {
		return RosCore.getRunningPUVersion();
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}

	public static void logException(Throwable t) {
		logException(t, false);
	}

	public static void logException(Throwable t, boolean show) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, 0, String.valueOf(t.getMessage()), t), show);
	}

	/**
	 * Logs status; with show, also shows it in an error dialog when the workbench is running.
	 */
	public static void log(final IStatus status, boolean show) {
		ROSUIActivator.log.status(status);
		if (show && PlatformUI.isWorkbenchRunning()) {
			final Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(new Runnable() {
				public void run() {
					ErrorDialog.openError(getActiveWorkbenchShell(), Messages.ROSWorkbenchWindowAdvisor_WindowTitle, null, status);
				}
			});
		}
	}

	/** how many locations each history keeps */
	private static final int HISTORY_SIZE = 10;

	private static final String HISTORY_LOCAL_REPOS = "localRepositories"; //$NON-NLS-1$

	private static final String HISTORY_REMOTE_REPOS = "remoteRepositories"; //$NON-NLS-1$

	private static final String HISTORY_UPDATE_SITES = "updateSites"; //$NON-NLS-1$

	/** @return the locations last used, the most recent first, kept in the plug-in's dialog settings */
	private DialogValuesHistoryStorage getHistory() {
		return DialogValuesHistoryStorage.getInstance(ROSAuthorUI.class, getDialogSettings(), HISTORY_SIZE);
	}

	public String[] getHistoryLocalRepos() {
		return getHistory().getHistory(HISTORY_LOCAL_REPOS);
	}

	public void addHistroyLocalRepo(String location) {
		getHistory().remember(HISTORY_LOCAL_REPOS, location);
	}

	public String[] getHistoryRemoteRepos() {
		return getHistory().getHistory(HISTORY_REMOTE_REPOS);
	}

	public void addHistroyRemoteRepo(String location) {
		getHistory().remember(HISTORY_REMOTE_REPOS, location);
	}

	public String[] getHistoryUpdateSites() {
		return getHistory().getHistory(HISTORY_UPDATE_SITES);
	}

	public void addHistroyUpdateSite(String location) {
		getHistory().remember(HISTORY_UPDATE_SITES, location);
	}

	/** Shows the exception's status in an error dialog over the active window. */
	public void showError(String title, String message, CoreException e) {
		ErrorDialog.openError(getActiveWorkbenchShell(), title, message, e.getStatus());
	}
}
