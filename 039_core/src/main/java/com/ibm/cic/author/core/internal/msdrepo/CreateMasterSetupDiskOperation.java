/*
 * Builds a master setup disk by copying offerings, update offerings and fixes from a group of
 * disk-set repositories into one destination folder, then opening that folder as a repository and
 * writing its digest. Parameter holds the inputs, which are filled by its setters and read
 * directly by doExecute; a null id list is resolved at run time to every package of that kind in
 * the group. doExecute uses destDir and service without checking them, so
 * logParamsUsageAndValidate must pass before execute runs. execute(monitor, failOnError) wraps
 * BaseOperation.execute and either rethrows a failure or logs it.
 */
package com.ibm.cic.author.core.internal.msdrepo;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.core.internal.operations.CopyOfferingOperation;
import com.ibm.cic.author.core.internal.operations.OpFixId;
import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.author.core.operations.TypedParameters;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.volrepo.VolumeRepository;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Copies packages (offerings, update offerings, fixes) of disk sets into one repository, the
 * master setup disk, in the destination folder, with its repository.config and a repository.xml
 * digest. The packages are those the ids name; where no ids of a kind are given, every package
 * of that kind in the disk sets.
 */
public class CreateMasterSetupDiskOperation extends BaseOperation {

	private static final Logger log = Logger.getLogger(CreateMasterSetupDiskOperation.class, CicAuthorCorePlugin.getDefault());
	private static final String pluginId = CicAuthorCorePlugin.getPluginId();

	/**
	 * The parameters; a list of ids that is null stands for every package of its kind.
	 */
	public static class Parameter {
		/**
		 * Defaults to true.
		 */
		public final TypedParameters.BooleanParameter failOnError = new TypedParameters.BooleanParameter("failOnError", Boolean.TRUE); //$NON-NLS-1$
		private File destDir;
		private RepositoryGroup service;
		/**
		 * Null lists here and in the next two fields are replaced in doExecute by the ids of every
		 * matching package in the service group.
		 */
		private List offeringIds;
		private List updateOfferingIds;
		private List fixIds;

		public void setDestDir(File destDir) {
			this.destDir = destDir;
		}

		/**
		 * @param service the group of the source disk sets
		 */
		public void setService(RepositoryGroup service) {
			this.service = service;
		}

		/** @param ids OpIds */
		public void setOfferingIds(List ids) {
			this.offeringIds = ids;
		}

		/** @param ids OpUpdateIds */
		public void setUpdateOfferingIds(List ids) {
			this.updateOfferingIds = ids;
		}

		/** @param ids OpFixIds */
		public void setFixIds(List ids) {
			this.fixIds = ids;
		}

		/**
		 * Logs the parameters (when verbose) and the packages that will be included; checks that a
		 * destination is given and that each source repository is a disk set.
		 */
		public IStatus logParamsUsageAndValidate(boolean verbose, Logger logger, IProgressMonitor monitor) {
			// Problems are collected rather than returned at the first one, so a single call
			// reports every missing or wrong parameter.
			MultiStatus status = new MultiStatus(pluginId, 0, Messages.CreateMasterSetupDiskOperation_ProblemsWithParameters, null);
			if (verbose) {
				logger.info("destDir=" + destDir); //$NON-NLS-1$
				logger.info(failOnError.toString());
			}
			// A missing destDir is recorded, but the repository checks and the package logging
			// still run.
			if (destDir == null)
				status.add(error(NLS.bind(Messages.CreateMasterSetupDiskOperation_ParameterIsRequired, "destDir"))); //$NON-NLS-1$
			// A group with no repositories counts as missing, so the type check below only runs
			// over a non-empty group.
			if (service == null || service.getRepositories().isEmpty()) {
				status.add(error(NLS.bind(Messages.CreateMasterSetupDiskOperation_ParameterIsRequired, "repository"))); //$NON-NLS-1$
			} else {
				for (Iterator i = service.getRepositories().iterator(); i.hasNext();) {
					IRepository repository = (IRepository) i.next();
					logger.info(NLS.bind(Messages.CreateMasterSetupDiskOperation_UsingRepoAt, repository.getLocationStr()));
					// The check looks at the raw repository, so a wrapper is judged by the
					// repository it holds; each repository that is not a VolumeRepository adds its
					// own error.
					if (!(RepositoryUtils.getRawRepository(repository) instanceof VolumeRepository))
						status.add(error(NLS.bind(Messages.CreateMasterSetupDiskOperation_ErrorRepositoryOfTypeDiskSetExpected,
								repository.getLocationStr())));
				}
			}
			logger.info(Messages.CreateMasterSetupDiskOperation_ExplainWhichPackagesWillBeIncludedIntro);
			logIncluded(logger, Messages.CreateMasterSetupDiskOperation_OfferingsIncludedBy, offeringIds, Messages.CreateMasterSetupDiskOperation_AllOfferings);
			logIncluded(logger, Messages.CreateMasterSetupDiskOperation_UpdatesIncludedBy, updateOfferingIds, Messages.CreateMasterSetupDiskOperation_AllUpdates);
			logIncluded(logger, Messages.CreateMasterSetupDiskOperation_FixesIncludedBy, fixIds, Messages.CreateMasterSetupDiskOperation_AllFixes);
			// A MultiStatus with no children is OK, and in that case the plain OK_STATUS is
			// returned instead.
			return status.isOK() ? Status.OK_STATUS : status;
		}

		private static void logIncluded(Logger logger, String message, List ids, String all) {
			// A null list logs the "all" message in place of a list of ids.
			logger.info(NLS.bind(message, ids == null ? all : ids.toString()));
		}
	}

	private final Parameter parameters;

	public CreateMasterSetupDiskOperation(Parameter parameters) {
		super("CreateMasterSetupDiskOperation"); //$NON-NLS-1$
		this.parameters = parameters;
	}

	protected Logger getLogger() {
		return log;
	}

	/**
	 * @param failOnError true to throw a failure; false to log it
	 */
	public void execute(IProgressMonitor monitor, boolean failOnError) throws InvocationTargetException {
		try {
			// BaseOperation.execute substitutes a NullProgressMonitor for a null monitor and then
			// runs doExecute.
			super.execute(monitor);
		} catch (InvocationTargetException e) {
			if (failOnError)
				throw e;
			// When failures are not fatal, a CoreException's status is logged as is, and any other
			// cause is logged as an error.
			Throwable cause = e.getCause();
			if (cause instanceof CoreException)
				log.status(((CoreException) cause).getStatus());
			else
				log.error(cause);
		} catch (InterruptedException e) {
			// Cancellation is rethrown whatever failOnError says, wrapped as CANCEL_STATUS because
			// this signature has no InterruptedException.
			throw new InvocationTargetException(new CoreException(Status.CANCEL_STATUS));
		}
	}

	protected void doExecute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		RepositoryGroup group = parameters.service;
		List offeringIds = parameters.offeringIds;
		List updateIds = parameters.updateOfferingIds;
		List fixIds = parameters.fixIds;
		// One scan of the offerings serves both kinds, and only the lists that are null are
		// replaced. For example, if offeringIds is given and updateIds is null, the scan still
		// runs, but only updateIds takes its result.
		if (offeringIds == null || updateIds == null) {
			List allOfferings = new ArrayList();
			List allUpdates = new ArrayList();
			// This scan uses its own NullProgressMonitor, so it reports no progress to the
			// caller's monitor.
			for (Iterator i = group.getAllOfferings(new NullProgressMonitor()).iterator(); i.hasNext();) {
				IOffering offering = (IOffering) i.next();
				// Update offerings get an OpUpdateId that also carries their base offering
				// version. Every other offering gets a plain OpId.
				if (UpdateOfferingUtils.isUpdate(offering)) {
					CopyOfferingOperation.OpUpdateId id = new CopyOfferingOperation.OpUpdateId();
					id.setId(offering.getIdentity().getId());
					id.setVersion(offering.getVersion());
					id.setBaseVersion(UpdateOfferingUtils.getBaseOfferingVersionObject(offering));
					allUpdates.add(id);
				} else {
					allOfferings.add(new OpId(offering.getIdentity(), offering.getVersion()));
				}
			}
			if (offeringIds == null)
				offeringIds = allOfferings;
			if (updateIds == null)
				updateIds = allUpdates;
		}
		// Fixes come from a separate query and are resolved on their own, only when fixIds is
		// null.
		if (fixIds == null) {
			fixIds = new ArrayList();
			for (Iterator i = group.getAllFixes(new NullProgressMonitor()).iterator(); i.hasNext();) {
				IFix fix = (IFix) i.next();
				fixIds.add(new OpFixId(fix.getIdentity(), fix.getVersion()));
			}
		}

		// The same absolute path is passed twice to CopyOfferingOperation.Parameters below.
		String dest = parameters.destDir.getAbsolutePath();
		log.log(LOGGER_PROGRESS_LEVEL, Messages.CreateMasterSetupDiskOperation_BeginCopying);
		log.log(LOGGER_PROGRESS_LEVEL, NLS.bind(Messages.CreateMasterSetupDiskOperation_TaskCopyingPackage, dest));
		CopyOfferingOperation copy = new CopyOfferingOperation(true, new CopyOfferingOperation.Parameters(group, offeringIds, updateIds,
				fixIds, dest, dest));
		// A failure or cancellation of the copy propagates out of doExecute unchanged.
		copy.execute(monitor);
		List copied = copy.getAllCopied();
		for (Iterator i = copied.iterator(); i.hasNext();) {
			IContent content = (IContent) i.next();
			log.log(LOGGER_PROGRESS_LEVEL, NLS.bind(Messages.CreateMasterSetupDiskOperation_CopiedPackage, content.getIdentity() + "_" //$NON-NLS-1$
					+ content.getVersion()));
		}
		// If nothing was copied, a warning is logged and the method returns normally, without
		// opening a repository or writing a digest.
		if (copied.isEmpty()) {
			log.warning(Messages.CreateMasterSetupDiskOperation_NoPackagesCopied);
			return;
		}
		log.log(LOGGER_PROGRESS_LEVEL, NLS.bind(Messages.CreateMasterSetupDiskOperation_CopiedCountPackages, Integer.valueOf(copied.size())));

		// The repository is opened in a new group named after this operation, so the source group
		// is not changed. openRepository has already logged the reason for a null result.
		IRepository master = openRepository(new RepositoryGroup(getName()), dest);
		if (master == null)
			throw new InvocationTargetException(new CoreException(error(NLS.bind(
					Messages.CreateMasterSetupDiskOperation_FailedToCreateRepositoryConfig, dest))));
		IStatus digest = RepositoryUtils.createNewRepositoryDigest(master, monitor);
		// A digest status of either ERROR or CANCEL severity fails the operation and is wrapped as
		// the child of a MultiStatus; a warning lets it succeed.
		if (digest.matches(IStatus.ERROR | IStatus.CANCEL))
			throw new InvocationTargetException(new CoreException(new MultiStatus(pluginId, 0, new IStatus[] { digest }, NLS.bind(
					Messages.CreateMasterSetupDiskOperation_FailedToCreateRepositoryXml, dest), null)));
	}

	/**
	 * Builds ERROR statuses with code 0 under this plugin's id, for validation and failures.
	 */
	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, pluginId, 0, message, null);
	}
}
