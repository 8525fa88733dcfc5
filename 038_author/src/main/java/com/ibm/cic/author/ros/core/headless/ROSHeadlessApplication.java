/*
 * Runs the copy command of the headless command line and turns its outcome into a process exit
 * code. Source repositories are opened into one repository group, and the target repository is
 * opened through that same group. Each requested id is then sorted into the offering, update
 * offering or fix list, and one copy operation receives all three lists. The caught exceptions end
 * in fail, which prints a status and returns 1. The group is emptied in a finally block however
 * the try ends.
 */
package com.ibm.cic.author.ros.core.headless;

import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.core.internal.operations.CopyOfferingOperation;
import com.ibm.cic.author.core.internal.operations.CopyOfferingOperation.OpUpdateId;
import com.ibm.cic.author.core.internal.operations.OpFixId;
import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.author.internal.ros.core.headless.Messages;
import com.ibm.cic.author.internal.ros.core.headless.ROSCmdRepositoryUtils;
import com.ibm.cic.common.core.cmd.CmdParamPackage;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.UnspecifiedUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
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
 * copy id[_version]... -repositories sources -target directory copies packages (offerings, update
 * offerings, fixes) into the target repository, which is found or created.
 */
public class ROSHeadlessApplication {

	/**
	 * @return the exit code: 0 on success, 1 on an error
	 */
	public Object run(Object args) {
		CmdLine cl = CmdLine.CL;
		List packages = cl.getCopyPackages();
		// Help wins: with -help the usage is printed and 0 returned even when copy was also given,
		// while a missing copy command prints the usage and returns 1.
		if (cl.isHelp() || packages == null) {
			System.out.println(Messages.ROSHeadlessApplication_usage);
			return Integer.valueOf(cl.isHelp() ? 0 : 1);
		}
		RepositoryGroup group = new RepositoryGroup("pucl"); //$NON-NLS-1$
		try {
			for (Iterator i = cl.getRepositories().iterator(); i.hasNext();) {
				String location = (String) i.next();
				// A source that cannot be opened stops the run with exit 1 before the target is
				// opened, and the finally block still removes the repositories already added.
				if (BaseOperation.openRepository(group, location) == null) {
					System.err.println(NLS.bind(Messages.ROSCopyCommand_failOpenSourceRepository, location));
					return Integer.valueOf(1);
				}
			}
			// One monitor without progress reporting is shared by the target lookup, every search
			// and the copy.
			NullProgressMonitor monitor = new NullProgressMonitor();
			IRepository target = ROSCmdRepositoryUtils.openTargetRepository(group, cl.getTarget(), monitor);
			List ids = new ArrayList();
			List offeringIds = new ArrayList();
			List updateIds = new ArrayList();
			List fixIds = new ArrayList();
			UnspecifiedUtils finder = new UnspecifiedUtils(group);
			for (Iterator i = packages.iterator(); i.hasNext();) {
				CmdParamPackage.IdVersionFeatures p = (CmdParamPackage.IdVersionFeatures) i.next();
				// an id that names no offering may name an update offering or a fix
				SimpleIdentity identity = new SimpleIdentity(p.id);
				// A version text that does not parse throws IllegalArgumentException here, which
				// ends the whole run through fail.
				Version version = p.version != null ? new Version(p.version) : UnspecifiedUtils.versionUnspecified;
				// The update offering search runs only when no offering matches, so an id that
				// names both is copied as an offering.
				IOffering update = finder.findOffering(identity, version, null, monitor) == null ? finder.findUpdateOffering(identity,
						version, null, UnspecifiedUtils.versionUnspecified, monitor) : null;
				// A fix is looked for only when no update offering was found, and an id found
				// nowhere still becomes a plain OpId in the offering list.
				OpId id = update != null ? new OpUpdateId() : finder.findFix(identity, version, null, monitor) != null ? new OpFixId() : new OpId();
				if (update != null) {
					((OpUpdateId) id).setBaseVersion(UpdateOfferingUtils.getBaseOfferingVersionObject(update));
				}
				id.setId(p.id);
				// Only an explicit version is set on the id, while versionUnspecified serves the
				// searches alone.
				if (p.version != null) {
					id.setVersion(version);
				}
				// ids keeps the request order for the success message, and each id also lands in
				// exactly one of the three type lists.
				ids.add(id);
				(update != null ? updateIds : id instanceof OpFixId ? fixIds : offeringIds).add(id);
			}
			String location = target.getLocationStr();
			// The target's location string is passed as both of the last two Parameters arguments.
			new CopyOfferingOperation(true, new CopyOfferingOperation.Parameters(group, offeringIds, updateIds, fixIds, location, location)).execute(monitor);
			System.out.println(NLS.bind(Messages.ROSCopyCommand_copied, ids, location));
			return Integer.valueOf(0);
		} catch (CoreException e) {
			return fail(e.getStatus());
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// The cause is unwrapped so that a CoreException's own status and its children are
			// printed, and any other cause becomes an error status with its text.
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

	/**
	 * Joins the status message and each direct child's message, one per line, but not deeper
	 * children, and always returns 1.
	 */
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
