package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.ICicAuthorCoreStatusCodes;
import com.ibm.cic.author.core.ccb.ShareableItemSetEquivalent;
import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.logging.Logger;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Creates a fix of a base offering from a target offering of the same id: the fix holds the
 * shareable entities and fragments of the target that have no equivalent in the base, names the
 * base offering and version, and is written with the artifacts of its content to the
 * destination repositories.
 */
public class CreateFixOperation extends AbstractCreateFixOperation {

	public static final Logger log = Logger.getLogger(CreateFixOperation.class, CicAuthorCorePlugin.getDefault());

	private final String fixId;
	private final String fixName;
	private final String fixVersion;
	private final String method;
	private final String destMetadataDirPath;
	private final String destArtifactDirPath;
	private final RepositoryGroup service;

	/**
	 * @param method the artifacts copied for the fix: null or "all" (every artifact of its content),
	 *        "minimal" (those the base offering does not have)
	 * @param destArtifactDirPath null to write the artifacts to the metadata repository
	 */
	public CreateFixOperation(boolean logProgress, String fixId, String fixName, String fixVersion, String method,
			IOffering baseOffering, IOffering targetOffering, String destMetadataDirPath, String destArtifactDirPath,
			RepositoryGroup service) {
		super(log, "CreateFixOperation"); //$NON-NLS-1$
		this.logProgress = logProgress;
		this.fixId = fixId;
		this.fixName = fixName;
		this.fixVersion = fixVersion;
		this.method = method;
		this.baseOffering = baseOffering;
		this.targetOffering = targetOffering;
		this.destMetadataDirPath = destMetadataDirPath;
		this.destArtifactDirPath = destArtifactDirPath;
		this.service = service;
	}

	protected IRepositoryGroup getService() {
		return service;
	}

	/**
	 * The base and target offering must have the same id, and the base id must be a prefix of the
	 * fix id.
	 */
	public static IStatus validateParameters(String baseId, String targetId, String fixId) {
		MultiStatus ms = new MultiStatus(pluginId, 0, Messages.createFixOperation_parameter_validation, null);
		if (!baseId.equals(targetId))
			ms.add(new Status(IStatus.ERROR, pluginId, ICicAuthorCoreStatusCodes.CREATE_FIX_PARAM_INVALID_BASE_TARGET_ID_NOT_SAME,
					Messages.createFixOperation_parameter_validation_base_target_id_not_same, null));
		if (!fixId.startsWith(baseId))
			ms.add(new Status(IStatus.ERROR, pluginId, ICicAuthorCoreStatusCodes.CREATE_FIX_PARAM_INVALID_BASE_ID_NOT_PREFIX,
					Messages.createFixOperation_parameter_validation_base_id_not_prefix, null));
		return ms;
	}

	protected void doExecute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(Messages.createFixOperation_task, 3);
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, new int[] { 5, 1, 1, 2 });
		try {
			if (!FixDiff.dump_log.isDebugLoggable())
				log.note(Messages.createFixOperation_dump_log_tipoff, new Object[] { FixDiff.dump_log.getName() });
			metadataRepository = createRepository(destMetadataDirPath);
			artifactsRepository = destArtifactDirPath != null ? createRepository(destArtifactDirPath) : metadataRepository;

			final FullFix fullFix = new FullFix();
			IStatus status = fullFix.computeFullIFix(service, baseOffering, targetOffering, fixId, fixVersion, fixName,
					getRepoTempDir(metadataRepository), false, spm.next());
			if (!status.isOK())
				log.status(status);
			if (status.matches(IStatus.ERROR | IStatus.CANCEL))
				reportStatus(true, status);

			MultiStatus ms = new MultiStatus(pluginId, 0, Messages.createFixOperation_ms, null);
			CreateFixUtil.validateFixSEs(ms, fullFix);
			if (!ms.isOK())
				log.status(ms);
			if (logProgress)
				log.log(LOGGER_PROGRESS_LEVEL, "Writing the fix {0} of {1} to {2}", new Object[] { fullFix.getIFix(), //$NON-NLS-1$
						baseOffering, metadataRepository.getLocationStr() });
			try {
				IFixOrUpdateCollector collector = FixArtifactCollectorFactory.create(method,
						new FixArtifactCollectorFactory.IComputeShareableEntitiesEquivalentIfNeeded() {
							public int getMonitorCost() {
								return 0;
							}

							public ShareableItemSetEquivalent computeShareableEntitiesEquivalent(IProgressMonitor m) {
								return fullFix.getEquivalentItems();
							}
						}, fullFix.getIFix(), baseOffering, CreateFixFromTemplateOperation.resolveAndSelectIus(baseOffering, spm.next()),
						null, spm.next());
				status = copyFix(fullFix.getIFix(), collector, spm.next());
			} catch (CoreException e) {
				status = e.getStatus();
			}
			if (status.matches(IStatus.ERROR | IStatus.CANCEL))
				reportStatus(true, status);
		} finally {
			monitor.done();
		}
	}

}
