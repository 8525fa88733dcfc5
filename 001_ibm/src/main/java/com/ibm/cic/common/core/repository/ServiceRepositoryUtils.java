package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingProperties;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Service repositories: the repositories an offering names in its "offering.service.repositories"
 * property (locations separated by commas). When the preference
 * "offering.service.repositories.areUsed" is set they are added to a group to look for updates,
 * marked on their info so they can be taken out again.
 */
public class ServiceRepositoryUtils implements IEclipsePreferences.IPreferenceChangeListener {

	/** Info property marking a repository added as service repository */
	public static final String PROP_SERVICE_REPOSITORY = "serviceRepository"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	/**
	 * Takes the service repositories out of the default group when their use is switched off.
	 */
	public static final ServiceRepositoryUtils INSTANCE = new ServiceRepositoryUtils();

	public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
		if (ICicPreferenceConstants.USE_SERVICE_REPOSITORIES.key().equals(event.getKey())
				&& !Boolean.valueOf(String.valueOf(event.getNewValue())).booleanValue())
			unloadServiceRepositories(RepositoryGroup.getDefault());
	}

	private static boolean isPrefSet() {
		return CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.USE_SERVICE_REPOSITORIES.key());
	}

	public static IStatus loadServiceRepositoriesIfPrefIsSet(IRepositoryGroup group, IOffering[] offerings, IProgressMonitor monitor) {
		return loadServiceRepositoriesIfPrefIsSet(null, group, offerings, monitor);
	}

	/**
	 * Adds the service repositories of the offerings to the group when the preference is set. The
	 * failures are returned, and, when a map is given, recorded there by location.
	 */
	public static IStatus loadServiceRepositoriesIfPrefIsSet(Map repLocationMsgMap, IRepositoryGroup group, IOffering[] offerings,
			IProgressMonitor monitor) {
		if (!isPrefSet())
			return Status.OK_STATUS;
		return loadServiceRepositories(repLocationMsgMap, null, group, offerings, monitor);
	}

	/**
	 * Adds the service repositories of the offerings to the group, whatever the preference says.
	 */
	public static IStatus loadServiceRepositories(IRepositoryGroup group, IOffering[] offerings, IProgressMonitor monitor) {
		return loadServiceRepositories(null, null, group, offerings, monitor);
	}

	/**
	 * Adds the service repositories of the offerings to the group, whatever the preference. The
	 * failures are returned, and, when a map is given, recorded there by location; when
	 * repLocationMap is given, the repositories opened are recorded there by location.
	 */
	public static IStatus loadServiceRepositories(Map repLocationMsgMap, Map repLocationMap, IRepositoryGroup group,
			IOffering[] offerings, IProgressMonitor monitor) {
		LinkedHashSet locations = new LinkedHashSet();
		for (int i = 0; i < offerings.length; i++) {
			String value = offerings[i].getProperty(IOfferingProperties.SERVICE_REPOSITORIES);
			if (value == null)
				continue;
			StringTokenizer st = new StringTokenizer(value, ","); //$NON-NLS-1$
			while (st.hasMoreTokens()) {
				String location = st.nextToken().trim();
				if (location.length() > 0)
					locations.add(location);
			}
		}
		if (monitor == null)
			monitor = new NullProgressMonitor();
		monitor.beginTask("", locations.size()); //$NON-NLS-1$
		MultiStatus result = new MultiStatus(PLUGIN_ID, 0, "", null); //$NON-NLS-1$
		try {
			for (Iterator i = locations.iterator(); i.hasNext() && !monitor.isCanceled();) {
				String location = (String) i.next();
				IRepositoryInfo info = RepositoryUtils.createRepInfoForExistingRepository(group, location);
				boolean known = group.findRepository(info) != null;
				IStatus status;
				try {
					IRepository repository = RepositoryUtils.openExistingRepository(group, info, new SubProgressMonitor(monitor, 1));
					if (!known && repository.getRepositoryInfo() != null)
						repository.getRepositoryInfo().setProperty(PROP_SERVICE_REPOSITORY, Boolean.TRUE.toString());
					if (repLocationMap != null)
						repLocationMap.put(location, repository);
					status = Status.OK_STATUS;
				} catch (org.eclipse.core.runtime.CoreException e) {
					status = e.getStatus();
				}
				if (!status.isOK()) {
					result.add(status);
					if (repLocationMsgMap != null) {
						List list = (List) repLocationMsgMap.get(location);
						if (list == null) {
							list = new ArrayList();
							repLocationMsgMap.put(location, list);
						}
						list.add(status);
					}
				}
			}
		} finally {
			monitor.done();
		}
		return result.isOK() ? Status.OK_STATUS : result;
	}

	private static boolean isServiceRepository(IRepository repository) {
		IRepositoryInfo info = repository.getRepositoryInfo();
		return info != null && Boolean.TRUE.toString().equals(info.getStringProperty(PROP_SERVICE_REPOSITORY));
	}

	/**
	 * Takes the service repositories out of the group.
	 */
	public static void unloadServiceRepositories(IRepositoryGroup group) {
		for (Iterator i = new ArrayList(group.getRepositories()).iterator(); i.hasNext();) {
			IRepository repository = (IRepository) i.next();
			if (isServiceRepository(repository))
				group.removeRepository(repository);
		}
	}

	public static boolean areServiceRepositoriesLoaded(IRepositoryGroup group) {
		for (Iterator i = group.getRepositories().iterator(); i.hasNext();) {
			if (isServiceRepository((IRepository) i.next()))
				return true;
		}
		return false;
	}

	/**
	 * Moves the service repositories of the source group into the target group.
	 */
	public static void moveServiceRepositories(IRepositoryGroup target, IRepositoryGroup source) {
		for (Iterator i = new ArrayList(source.getRepositories()).iterator(); i.hasNext();) {
			IRepository repository = (IRepository) i.next();
			if (isServiceRepository(repository)) {
				target.addExistingRepository(repository, false);
				source.removeRepository(repository);
			}
		}
	}
}
