package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.ICicAuthorCoreStatusCodes;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.UnspecifiedUtils;
import com.ibm.cic.common.logging.Logger;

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
import org.osgi.framework.Version;

/**
 * Copies offerings, update offerings (found for their base version) and fixes from the
 * repositories of a group into a metadata repository and their artifacts into an artifact
 * repository (the metadata repository when none is given).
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

		public RepositoryGroup getRepositoryGroup() {
			return group;
		}
	}

	private final boolean logProgress;
	private final Parameters parameters;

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
		for (Iterator i = parameters.updateOfferingIds.iterator(); i.hasNext();) {
			OpUpdateId id = (OpUpdateId) i.next();
			add(content, missing, finder.findUpdateOffering(new SimpleIdentity(id.getId()), version(id), id.getTolerance(),
					id.getBaseVersion(), new NullProgressMonitor()), id, ICicAuthorCoreStatusCodes.COPY_OFFERING_OP_CANT_FIND_UPDATE_OFFERING);
		}
		for (Iterator i = parameters.fixIds.iterator(); i.hasNext();) {
			OpFixId id = (OpFixId) i.next();
			add(content, missing, finder.findFix(new SimpleIdentity(id.getId()), version(id), id.getTolerance(),
					new NullProgressMonitor()), id, ICicAuthorCoreStatusCodes.COPY_OFFERING_OP_CANT_FIND_FIX);
		}
		if (!missing.isOK())
			throw new InvocationTargetException(new CoreException(missing));
		if (logProgress)
			log.log(LOGGER_PROGRESS_LEVEL, "Copying {0} to {1}", new Object[] { content, parameters.destMetadataLocation }); //$NON-NLS-1$
		IContent[] toCopy = (IContent[]) content.toArray(new IContent[content.size()]);
		new DeployablesExportOperation(false, toCopy, parameters.destMetadataLocation, parameters.destArtifactLocation,
				parameters.group).execute(monitor);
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
