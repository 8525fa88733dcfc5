package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.ICicAuthorCoreStatusCodes;
import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.ccb.ShareableItemSetEquivalent;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IVersionedIdentity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.model.utils.FilterCollectionUtil;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.UnspecifiedUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Copies offerings, update offerings (found for their base version) and fixes from the
 * repositories of a group into a metadata repository and their artifacts into an artifact
 * repository (the metadata repository when none is given). Every artifact of offerings is copied;
 * an update offering gets the artifacts its method chooses against the offering it updates
 * ("delta" when none is given, "service", "servicedelta" or "nonEquivalentSEs"); a fix that applies to one offering version gets the artifacts its method
 * chooses ("all" when none is given, or "minimal"), any other fix all of them. The content is
 * copied as its repositories publish it, without validating it again.
 */
public class CopyOfferingOperation extends BaseOperation {

	private static final Logger log = Logger.getLogger(CopyOfferingOperation.class, CicAuthorCorePlugin.getDefault());
	private static final String pluginId = CicAuthorCorePlugin.getPluginId();

	/**
	 * Identifies an update offering, with the version of the offering it updates and the method
	 * that chooses its artifacts.
	 */
	public static class OpUpdateId extends OpId {
		private Version baseVersion;
		private String method;

		public void setBaseVersion(Version baseVersion) {
			this.baseVersion = baseVersion;
		}

		public Version getBaseVersion() {
			return baseVersion;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public String getMethod() {
			return method;
		}

		public String toString() {
			return super.toString() + " baseVersion=" + baseVersion + " method=" + method; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static class Parameters {
		private final RepositoryGroup group;
		private final List offeringIds;
		private final List updateOfferingIds;
		private final List fixIds;
		private final String destMetadataLocation;
		private final String destArtifactLocation;

		/**
		 * @param offeringIds OpIds, updateOfferingIds OpUpdateIds, fixIds OpFixIds (each may be null)
		 */
		public Parameters(RepositoryGroup group, List offeringIds, List updateOfferingIds, List fixIds,
				String destMetadataLocation, String destArtifactLocation) {
			this.group = group;
			this.offeringIds = offeringIds != null ? offeringIds : new ArrayList();
			this.updateOfferingIds = updateOfferingIds != null ? updateOfferingIds : new ArrayList();
			this.fixIds = fixIds != null ? fixIds : new ArrayList();
			this.destMetadataLocation = destMetadataLocation;
			this.destArtifactLocation = destArtifactLocation;
		}

		/**
		 * Copies the given offerings and update offerings (each may be null), found by their
		 * identity and version.
		 */
		public Parameters(RepositoryGroup group, IOffering[] offerings, IOffering[] updateOfferings,
				String destMetadataLocation, String destArtifactLocation) {
			this(group, new ArrayList(), new ArrayList(), null, destMetadataLocation, destArtifactLocation);
			for (int i = 0; offerings != null && i < offerings.length; i++)
				offeringIds.add(new OpId(offerings[i].getIdentity(), offerings[i].getVersion()));
			for (int i = 0; updateOfferings != null && i < updateOfferings.length; i++) {
				OpUpdateId id = new OpUpdateId();
				id.setId(updateOfferings[i].getIdentity().getId());
				id.setVersion(updateOfferings[i].getVersion());
				id.setBaseVersion(UpdateOfferingUtils.getBaseOfferingVersionObject(updateOfferings[i]));
				updateOfferingIds.add(id);
			}
		}

		public RepositoryGroup getRepositoryGroup() {
			return group;
		}
	}

	private final boolean logProgress;
	private final Parameters parameters;
	private final List allCopied = new ArrayList();
	private long artifactsSize;

	public CopyOfferingOperation(boolean logProgress, Parameters parameters) {
		super("CopyOfferingOperation"); //$NON-NLS-1$
		this.logProgress = logProgress;
		this.parameters = parameters;
	}

	protected Logger getLogger() {
		return log;
	}

	protected void doExecute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		UnspecifiedUtils finder = new UnspecifiedUtils(parameters.group);
		List content = new ArrayList();
		MultiStatus missing = new MultiStatus(pluginId, 0, "Cannot find the content to copy", null); //$NON-NLS-1$
		for (Iterator i = parameters.offeringIds.iterator(); i.hasNext();) {
			OpId id = (OpId) i.next();
			add(content, missing, finder.findOffering(new SimpleIdentity(id.getId()), version(id), id.getTolerance(),
					new NullProgressMonitor()), id, ICicAuthorCoreStatusCodes.COPY_OFFERING_OP_CANT_FIND_OFFERING_OR_UPDATE);
		}
		List updates = new ArrayList();
		for (Iterator i = parameters.updateOfferingIds.iterator(); i.hasNext();) {
			OpUpdateId id = (OpUpdateId) i.next();
			if (id.getBaseVersion() == null) {
				log.info("Ignoring update offering with no baseOffering specified: {0}", id); //$NON-NLS-1$
				continue;
			}
			IOffering update = finder.findUpdateOffering(new SimpleIdentity(id.getId()), version(id), id.getTolerance(),
					id.getBaseVersion(), new NullProgressMonitor());
			add(content, missing, update, id, ICicAuthorCoreStatusCodes.COPY_OFFERING_OP_CANT_FIND_UPDATE_OFFERING);
			if (update != null) {
				content.remove(update);
				updates.add(new Object[] { update, id.getMethod() });
			}
		}
		List fixes = new ArrayList();
		for (Iterator i = parameters.fixIds.iterator(); i.hasNext();) {
			OpFixId id = (OpFixId) i.next();
			IFix fix = finder.findFix(new SimpleIdentity(id.getId()), version(id), id.getTolerance(), new NullProgressMonitor());
			add(content, missing, fix, id, ICicAuthorCoreStatusCodes.COPY_OFFERING_OP_CANT_FIND_FIX);
			if (fix != null && FixUtil.getSingleApplicableOfferingVersion(fix) != null) {
				content.remove(fix);
				fixes.add(new Object[] { fix, id.getMethod() });
			} else if (fix != null && id.getMethod() != null) {
				log.info(Messages.CopyOfferingOperation_methodIgnoredForFixesApplyingToMultipleOfferings);
			}
		}
		if (!missing.isOK())
			throw new InvocationTargetException(new CoreException(missing));
		if (logProgress)
			log.log(LOGGER_PROGRESS_LEVEL, "Copying {0} to {1}", new Object[] { content, parameters.destMetadataLocation }); //$NON-NLS-1$
		IContent[] toCopy = (IContent[]) content.toArray(new IContent[content.size()]);
		if (toCopy.length > 0) {
			DeployablesExportOperation export = new DeployablesExportOperation(false, toCopy, parameters.destMetadataLocation,
					parameters.destArtifactLocation, parameters.group);
			export.execute(monitor);
			copied(content, export);
		}
		for (Iterator i = updates.iterator(); i.hasNext();) {
			Object[] updateAndMethod = (Object[]) i.next();
			copyUpdate((IOffering) updateAndMethod[0], (String) updateAndMethod[1], monitor);
		}
		for (Iterator i = fixes.iterator(); i.hasNext();) {
			Object[] fixAndMethod = (Object[]) i.next();
			copyFix((IFix) fixAndMethod[0], (String) fixAndMethod[1], monitor);
		}
	}

	/**
	 * Copies a fix that applies to one offering version with the artifacts its method chooses
	 * against that offering.
	 */
	private void copyFix(IFix fix, String method, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		IVersionedIdentity applicable = FixUtil.getSingleApplicableOfferingVersion(fix);
		final IOffering base = parameters.group.findOffering(applicable.getIdentity(), applicable.getVersion(), new NullProgressMonitor());
		if (base == null)
			throw new InvocationTargetException(new CoreException(new Status(IStatus.ERROR, pluginId,
					ICicAuthorCoreStatusCodes.COPY_OFFERING_OP_CANT_FIND_OFFERING_OR_UPDATE, NLS.bind(
							"Cannot find {0} in the source repositories", applicable), null))); //$NON-NLS-1$
		DeployablesExportOperation export = new DeployablesExportOperation(false, new IContent[] { fix },
				parameters.destMetadataLocation, parameters.destArtifactLocation, parameters.group);
		try {
			IFixOrUpdateCollector collector = FixArtifactCollectorFactory.create(method,
					new FixArtifactCollectorFactory.IComputeShareableEntitiesEquivalentIfNeeded() {
						public int getMonitorCost() {
							return 0;
						}

						public ShareableItemSetEquivalent computeShareableEntitiesEquivalent(IProgressMonitor m) {
							return ShareableItemSetEquivalent.createFromSICollection(FilterCollectionUtil.filter(new ContentCollection(base),
									CreateFixUtil.COLLECTION_FILTER_SES_OR_SUFS));
						}
					}, fix, base, CreateFixFromTemplateOperation.resolveAndSelectIus(base, new NullProgressMonitor()), null,
					new NullProgressMonitor());
			export.setIuArtifacts(collector.getIuArtifacts());
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		}
		export.execute(monitor);
		copied(Collections.singletonList(fix), export);
	}

	/**
	 * Copies an update offering with the artifacts its method chooses against the offering it
	 * updates ("delta" when none is given: the artifacts that offering lacks).
	 */
	private void copyUpdate(IOffering update, String method, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		Version baseVersion = UpdateOfferingUtils.getBaseOfferingVersionObject(update);
		IOffering base = parameters.group.findOffering(update.getIdentity(), baseVersion, new NullProgressMonitor());
		if (base == null)
			throw new InvocationTargetException(new CoreException(new Status(IStatus.ERROR, pluginId,
					ICicAuthorCoreStatusCodes.COPY_OFFERING_OP_CANT_FIND_OFFERING_OR_UPDATE, NLS.bind(
							"Cannot find {0} {1} in the source repositories", update.getIdentity(), baseVersion), null))); //$NON-NLS-1$
		DeployablesExportOperation export = new DeployablesExportOperation(false, new IContent[] { update },
				parameters.destMetadataLocation, parameters.destArtifactLocation, parameters.group);
		try {
			IFixOrUpdateCollector collector = UpdateOfferingArtifactCollectorFactory.create(method, update, base, null,
					new NullProgressMonitor(), null);
			export.setIuArtifacts(collector.getIuArtifacts());
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		}
		export.execute(monitor);
		copied(Collections.singletonList(update), export);
	}

	private void copied(List content, DeployablesExportOperation export) {
		allCopied.addAll(content);
		artifactsSize += export.getArtifactsSize();
	}

	/**
	 * @return the offerings, update offerings and fixes of the source repositories that were copied
	 */
	public List getAllCopied() {
		return allCopied;
	}

	/**
	 * @return the download size in bytes of the artifacts copied
	 */
	public long getArtifactsSize() {
		return artifactsSize;
	}

	private static Version version(OpId id) {
		return id.getVersion() != null ? id.getVersion() : UnspecifiedUtils.versionUnspecified;
	}

	private static void add(List content, MultiStatus missing, IContent found, OpId id, int code) {
		if (found != null)
			content.add(found);
		else
			missing.add(new Status(IStatus.ERROR, pluginId, code, NLS.bind("Cannot find {0} in the source repositories", id), null)); //$NON-NLS-1$
	}
}
