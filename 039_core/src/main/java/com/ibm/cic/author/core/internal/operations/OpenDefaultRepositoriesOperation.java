package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.AuthorDefs;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class OpenDefaultRepositoriesOperation {

	public void execute(IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		List/*<String>*/names = new ArrayList();
		List/*<String>*/paths = new ArrayList();
		// The setting alternates name and path, separated by ';'. The loop stops one short of the
		// end, so a trailing name without a path is dropped. For example, "A;/x/;B" gives names
		// [A] and paths [/x].
		String namePathPairs = AuthorDefs.PredefRepositories;
		String[] elements = namePathPairs.split(";"); //$NON-NLS-1$
		for (int ix = 0; ix < elements.length - 1; ix += 2) {
			names.add(elements[ix]);
			String path = elements[ix + 1];
			// Only one trailing slash is stripped.
			if (path.endsWith("/")) { //$NON-NLS-1$
				path = path.substring(0, path.length() - 1);
			}
			paths.add(path);
		}
		monitor.beginTask(Messages.openRepositories_taskName, paths.size());
		RepositoryGroup repSvc = RepositoryGroup.getDefault();
		try {
			for (int ix = 0; ix < paths.size(); ix++) {
				ICicLocation predefPath = new CicFileLocation((String) paths.get(ix));
				// skip if already in the repository group
				boolean isThere = false;
				// The group is scanned in full for every predefined path.
				for (Object element : repSvc) {
					IRepository repo = (IRepository) element;
					ICicLocation location = repo.getLocation();
					if (location.equals(predefPath)) {
						isThere = true;
						break;
					}
				}
				if (!isThere) {
					IRepositoryInfo info = repSvc.createRepositoryInfo((String) names.get(ix), null, null, null, (String) paths.get(ix));
					RepositoryUtils.addExistingRepository(repSvc, info, false);
				}
				monitor.worked(1);
				// Cancellation is checked only after a path is handled. Repositories added before
				// that stay in the group, and done() still runs through the finally.
				if (monitor.isCanceled()) {
					return;
				}
			}
		} finally {
			monitor.done();
		}
	}
}
