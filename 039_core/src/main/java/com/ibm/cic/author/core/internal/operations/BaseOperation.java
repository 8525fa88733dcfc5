package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.UnspecifiedUtils;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * The base of the authoring operations: a named operation run by {@link #execute(IProgressMonitor)},
 * with the repository helpers the operations share.
 */
public abstract class BaseOperation {

	/** The level at which operations log their progress. */
	public static final int LOGGER_PROGRESS_LEVEL = Level.INFO;

	private static final Logger log = Logger.getLogger(BaseOperation.class, CicAuthorCorePlugin.getDefault());

	protected final CicCommonCorePluginTrace trace = new CicCommonCorePluginTrace(CicAuthorCorePlugin.getDefault());

	private final String name;

	/** whether the operation writes a new digest of each repository it changed */
	protected boolean updateMetadataRepositoryDigest;

	protected BaseOperation(String name) {
		this.name = name;
	}

	public void setUpdateMetadataRepositoryDigest(boolean update) {
		updateMetadataRepositoryDigest = update;
	}

	public String getName() {
		return name;
	}

	protected Logger getLogger() {
		return log;
	}

	public void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		trace.entering();
		try {
			doExecute(monitor != null ? monitor : new NullProgressMonitor());
		} finally {
			trace.exiting();
		}
	}

	protected abstract void doExecute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;

	/**
	 * A failed status is thrown (wrapped in a CoreException) when throwException is set, else it
	 * is logged.
	 */
	protected void reportStatus(boolean throwException, IStatus status) throws InvocationTargetException {
		if (throwException)
			throw new InvocationTargetException(new CoreException(status));
		getLogger().status(status);
	}

	/**
	 * Opens the directory repository at the location, creating it if there is none, in a group of
	 * its own. Null when that fails.
	 */
	protected IRepository createRepository(String location) {
		return RepositoryUtils.addOrCreateRepository(new RepositoryGroup(getName()), new File(location));
	}

	/**
	 * Opens the repository at the location (a folder, a file or a URL) and adds it to the group.
	 * Null when it cannot be opened; the reason is logged.
	 */
	public static IRepository openRepository(IRepositoryGroup group, String location) {
		File file = new File(location);
		if (file.exists()) {
			try {
				location = file.getCanonicalPath();
			} catch (IOException e) {
				log.debug(e);
			}
		}
		IRepositoryInfo info = RepositoryUtils.createRepInfoForExistingRepository(group, location);
		try {
			return RepositoryUtils.openExistingRepository(group, info, new NullProgressMonitor());
		} catch (CoreException e) {
			log.error(e.getStatus());
			return null;
		}
	}

	/**
	 * @throws CoreException when the target repository cannot be written
	 */
	public static void checkTargetWritable(IRepository target) throws CoreException {
		if (!target.isWritable()) {
			throw new CoreException(new Status(IStatus.ERROR, CicAuthorCorePlugin.getPluginId(), 0, NLS.bind(
					"Cannot write to repository {0}", target.getLocationStr()), null)); //$NON-NLS-1$
		}
	}

	/**
	 * Finds the offering by the id, version (unspecified when not given) and tolerance of opId;
	 * null when there is none.
	 */
	protected static IOffering findUnspecifiedOffering(UnspecifiedUtils uutils, OpId opId, IProgressMonitor monitor) {
		return uutils.findOffering(new SimpleIdentity(opId.getId()), unspecifiedVersion(opId), opId.getTolerance(), monitor);
	}

	protected static IFix findUnspecifiedFix(UnspecifiedUtils uutils, OpId opId, IProgressMonitor monitor) {
		return uutils.findFix(new SimpleIdentity(opId.getId()), unspecifiedVersion(opId), opId.getTolerance(), monitor);
	}

	protected static IShareableEntity findUnspecifiedShareableEntity(UnspecifiedUtils uutils, OpId opId, IProgressMonitor monitor) {
		return uutils.findShareableEntity(new SimpleIdentity(opId.getId()), unspecifiedVersion(opId), opId.getTolerance(), monitor);
	}

	private static Version unspecifiedVersion(OpId opId) {
		return opId.getVersion() != null ? opId.getVersion() : UnspecifiedUtils.versionUnspecified;
	}

	protected IStatus statusCannotFindUnspecifiedOffering(OpId opId, int code, int severity) {
		return new Status(severity, CicAuthorCorePlugin.getPluginId(), code, NLS.bind(Messages.BaseOperation_FailedToFindOffering, opId), null);
	}

	protected IStatus statusCannotFindUnspecifiedFix(OpId opId, int code, int severity) {
		return new Status(severity, CicAuthorCorePlugin.getPluginId(), code, NLS.bind(Messages.BaseOperation_FailedToFindFix, opId), null);
	}

	protected IStatus statusCannotFindUnspecifiedShareableEntity(OpId opId, int code, int severity) {
		return new Status(severity, CicAuthorCorePlugin.getPluginId(), code, NLS.bind(Messages.BaseOperation_FailedToFindSE, opId), null);
	}
}
