package com.ibm.cic.common.core.cmd;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingProperties;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.utils.AbstractStatuses;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Repository work of tools that run without a user interface.
 */
public class SilentRepositoryUtils {

	/**
	 * Adds the service repositories the offerings name (property offering.service.repositories,
	 * separated by commas) to group, marked as service repositories. With force they are opened
	 * whatever the preferences say; without, only when the preferences ask for them.
	 * @return OK, or the failures to open them
	 */
	public static IStatus openServiceRepositories(boolean force, IRepositoryGroup group, IOffering[] offerings, IProgressMonitor monitor) {
		if (!force)
			return ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet(group, offerings, monitor);
		Set locations = new LinkedHashSet();
		for (int i = 0; i < offerings.length; i++) {
			String value = offerings[i].getProperty(IOfferingProperties.SERVICE_REPOSITORIES);
			for (StringTokenizer st = new StringTokenizer(value == null ? "" : value, ","); st.hasMoreTokens();) { //$NON-NLS-1$ //$NON-NLS-2$
				String location = st.nextToken().trim();
				if (location.length() > 0)
					locations.add(location);
			}
		}
		if (monitor == null)
			monitor = new NullProgressMonitor();
		monitor.beginTask("", locations.size()); //$NON-NLS-1$
		MultiStatus result = new MultiStatus(AbstractStatuses.COMMON_PLUGIN_ID, 0, "", null); //$NON-NLS-1$
		try {
			for (Iterator it = locations.iterator(); it.hasNext() && !monitor.isCanceled();) {
				IRepositoryInfo info = RepositoryUtils.createRepInfoForExistingRepository(group, (String) it.next());
				boolean known = group.findRepository(info) != null;
				try {
					IRepository repository = RepositoryUtils.openExistingRepository(group, info, new SubProgressMonitor(monitor, 1));
					if (!known && repository.getRepositoryInfo() != null)
						repository.getRepositoryInfo().setProperty(ServiceRepositoryUtils.PROP_SERVICE_REPOSITORY, Boolean.TRUE.toString());
				} catch (CoreException e) {
					result.add(e.getStatus());
				}
			}
		} finally {
			monitor.done();
		}
		return result.isOK() ? Status.OK_STATUS : (IStatus) result;
	}
}
