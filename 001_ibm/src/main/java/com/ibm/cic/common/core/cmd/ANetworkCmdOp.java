package com.ibm.cic.common.core.cmd;

import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.AbstractStatuses;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * A command line operation on repositories: it takes the preferences (-preferences) and the
 * repositories (-repositories) of the command line, then runs on the repository group.
 */
public abstract class ANetworkCmdOp {

	private static final String CMD_REPOSITORIES = "-repositories"; //$NON-NLS-1$
	private static final String PREFERENCE_PREFIX = "com.ibm.cic.common.core.preferences."; //$NON-NLS-1$

	protected final ACmdLine cmdLine;

	public ANetworkCmdOp(ACmdLine cmdLine) {
		this.cmdLine = cmdLine;
	}

	/**
	 * Does the work on the group holding the repositories of the command line.
	 */
	protected abstract IStatus execute(IRepositoryGroup repositoryGroup, IProgressMonitor monitor);

	/**
	 * Applies one preference of the command line.
	 */
	protected abstract void setPreference(String key, String value);

	/**
	 * The preferences that are not known ones (the listed preferences, and the keys under
	 * com.ibm.cic.common.core.preferences.); the caller may remove ones it accepts.
	 */
	protected Map<String, String> checkPreferences(Map<String, String> preferences) throws CoreException {
		Map<String, String> unknown = new LinkedHashMap<String, String>();
		for (Iterator<Map.Entry<String, String>> it = preferences.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> e = it.next();
			if (!isKnown(e.getKey()))
				unknown.put(e.getKey(), e.getValue());
		}
		return unknown;
	}

	private static boolean isKnown(String key) {
		if (key.startsWith(PREFERENCE_PREFIX))
			return true;
		for (int i = 0; i < ICicPreferenceConstants.ALL_PREFERENCES.length; i++)
			if (ICicPreferenceConstants.ALL_PREFERENCES[i].key().equals(key))
				return true;
		return false;
	}

	/**
	 * A query changes nothing: it works on a group of its own, not on the default group.
	 */
	protected boolean isQuery() {
		return false;
	}

	public IStatus execute(IProgressMonitor monitor) {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		Map<String, String> preferences = cmdLine.getPreferences();
		try {
			Map<String, String> unknown = checkPreferences(preferences);
			if (!unknown.isEmpty())
				return new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, NLS.bind(Messages.CmdOp_Unknown_Preferences, unknown.keySet()));
		} catch (CoreException e) {
			return e.getStatus();
		}
		for (Iterator<Map.Entry<String, String>> it = preferences.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> e = it.next();
			setPreference(e.getKey(), e.getValue());
		}
		IRepositoryGroup group = isQuery() ? new RepositoryGroup(getClass().getName()) : RepositoryGroup.getDefault();
		Object value = cmdLine.getParam1ObjVal(CMD_REPOSITORIES);
		List repositories = value instanceof List ? (List) value : null;
		monitor.beginTask("", (repositories == null ? 0 : repositories.size()) + 1); //$NON-NLS-1$
		try {
			MultiStatus opened = new MultiStatus(AbstractStatuses.COMMON_PLUGIN_ID, 0, "", null); //$NON-NLS-1$
			for (int i = 0; repositories != null && i < repositories.size(); i++) {
				try {
					RepositoryUtils.openExistingRepository(group, RepositoryUtils.createRepInfoForExistingRepository(group, (String) repositories.get(i)), new SubProgressMonitor(monitor, 1));
				} catch (CoreException e) {
					opened.add(e.getStatus());
				}
			}
			if (opened.matches(IStatus.ERROR | IStatus.CANCEL))
				return opened;
			IStatus status = execute(group, new SubProgressMonitor(monitor, 1));
			if (opened.isOK())
				return status;
			opened.add(status);
			return opened;
		} finally {
			monitor.done();
		}
	}
}
