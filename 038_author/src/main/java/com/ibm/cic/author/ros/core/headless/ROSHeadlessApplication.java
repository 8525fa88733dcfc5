package com.ibm.cic.author.ros.core.headless;

import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.core.internal.operations.CopyOfferingOperation;
import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.author.internal.ros.core.headless.Messages;
import com.ibm.cic.author.internal.ros.core.headless.ROSCmdRepositoryUtils;
import com.ibm.cic.common.core.cmd.CmdParamPackage;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * The headless authoring command line (-toolId pucl), on the command line CmdLine.CL has loaded:
 * copy id[_version]... -repositories sources -target directory copies packages into the target
 * repository, which is found or created.
 */
public class ROSHeadlessApplication {

	/**
	 * @return the exit code: 0 on success, 1 on an error
	 */
	public Object run(Object args) {
		CmdLine cl = CmdLine.CL;
		List packages = cl.getCopyPackages();
		if (cl.isHelp() || packages == null) {
			System.out.println(Messages.ROSHeadlessApplication_usage);
			return Integer.valueOf(cl.isHelp() ? 0 : 1);
		}
		RepositoryGroup group = new RepositoryGroup("pucl"); //$NON-NLS-1$
		try {
			for (Iterator i = cl.getRepositories().iterator(); i.hasNext();) {
				String location = (String) i.next();
				if (BaseOperation.openRepository(group, location) == null) {
					System.err.println(NLS.bind(Messages.ROSCopyCommand_failOpenSourceRepository, location));
					return Integer.valueOf(1);
				}
			}
			NullProgressMonitor monitor = new NullProgressMonitor();
			IRepository target = ROSCmdRepositoryUtils.openTargetRepository(group, cl.getTarget(), monitor);
			List ids = new ArrayList();
			for (Iterator i = packages.iterator(); i.hasNext();) {
				CmdParamPackage.IdVersionFeatures p = (CmdParamPackage.IdVersionFeatures) i.next();
				OpId id = new OpId();
				id.setId(p.id);
				if (p.version != null) {
					id.setVersion(new Version(p.version));
				}
				ids.add(id);
			}
			String location = target.getLocationStr();
			new CopyOfferingOperation(true, new CopyOfferingOperation.Parameters(group, ids, null, null, location, location)).execute(monitor);
			System.out.println(NLS.bind(Messages.ROSCopyCommand_copied, ids, location));
			return Integer.valueOf(0);
		} catch (CoreException e) {
			return fail(e.getStatus());
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			return fail(cause instanceof CoreException ? ((CoreException) cause).getStatus() : StatusUtil.getError(0, String.valueOf(cause), cause));
		} catch (InterruptedException e) {
			return fail(StatusUtil.getError(0, String.valueOf(e.getMessage()), e));
		} catch (IllegalArgumentException e) {
			// a version that does not parse
			return fail(StatusUtil.getError(0, String.valueOf(e.getMessage()), e));
		} finally {
			group.removeAllRepositories();
		}
	}

	private static Integer fail(IStatus status) {
		StringBuffer message = new StringBuffer(status.getMessage());
		IStatus[] children = status.getChildren();
		for (int i = 0; i < children.length; i++) {
			message.append('\n').append(children[i].getMessage());
		}
		System.err.println(NLS.bind(Messages.ROSCopyCommand_failCopy, message));
		return Integer.valueOf(1);
	}
}
