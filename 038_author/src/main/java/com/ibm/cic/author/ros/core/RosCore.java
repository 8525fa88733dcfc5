package com.ibm.cic.author.ros.core;

import com.ibm.cic.author.core.internal.operations.DeployablesExportOperation;
import com.ibm.cic.common.core.artifactrepo.AssignArtifacts;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.ArtifactOfInstallableUnit;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IVersionedIdentity;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Activator of the authoring core plug-in (com.ibm.cic.author.ros.core).
 */
public class RosCore extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.cic.author.ros.core"; //$NON-NLS-1$

	private static RosCore plugin;

	public RosCore() {
		plugin = this;
	}

	public static RosCore getDefault() {
		return plugin;
	}

	/**
	 * @return the version of the running authoring program (this plug-in's version), or null when the
	 *         plug-in is not running
	 */
	public static Version getRunningPUVersion() {
		if (plugin == null || plugin.getBundle() == null) {
			return null;
		}
		return plugin.getBundle().getVersion();
	}

	/**
	 * Called when the authoring window closes, before the instance lock is released. The core keeps
	 * no session state of its own, so there is nothing to release here.
	 */
	public static void cleanUp() {
	}

	/**
	 * Checks that the offering a package builds on is in the group: for an update offering the offering it updates
	 * (a warning when it is missing: the update is copied whole), for a fix that applies to one offering version that
	 * offering (an error when it is missing: the fix's artifacts are chosen against it).
	 */
	public static IStatus checkForBase(RepositoryGroup group, IOfferingOrFix offeringOrFix) {
		if (offeringOrFix instanceof IOffering && UpdateOfferingUtils.isUpdate((IOffering) offeringOrFix)) {
			IOffering update = (IOffering) offeringOrFix;
			Version base = UpdateOfferingUtils.getBaseOfferingVersionObject(update);
			if (group.findOffering(update.getIdentity(), base, new NullProgressMonitor()) == null) {
				return new Status(IStatus.WARNING, PLUGIN_ID, NLS.bind("Cannot find {0} {1}, the offering that {0} {2} updates", //$NON-NLS-1$
						new Object[] { update.getIdentity(), base, update.getVersion() }));
			}
		} else if (offeringOrFix instanceof IFix) {
			IVersionedIdentity applicable = FixUtil.getSingleApplicableOfferingVersion((IFix) offeringOrFix);
			if (applicable != null
					&& group.findOffering(applicable.getIdentity(), applicable.getVersion(), new NullProgressMonitor()) == null) {
				return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind("Cannot find {0}, the offering that the fix {1} applies to", //$NON-NLS-1$
						applicable, offeringOrFix.getIdentity()));
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Finds, for each artifact of a package, the repository of the group it will be copied from into an artifact
	 * repository.
	 */
	public static class CheckUpdateArtifacts {

		private final IRepository artifactRepository;
		private final RepositoryGroup group;

		public CheckUpdateArtifacts(IRepository artifactRepository, RepositoryGroup group) {
			this.artifactRepository = artifactRepository;
			this.group = group;
		}

		/**
		 * @param iuArtifacts the ArtifactOfInstallableUnits to check, or null for every artifact of the package
		 * @return an error naming the artifacts that no repository of the group serves
		 */
		public IStatus checkArtifacts(IOfferingOrFix offeringOrFix, Collection iuArtifacts, IProgressMonitor monitor) {
			IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
			AssignArtifacts assigned = new AssignArtifacts(group, null, DeployablesExportOperation.addByDisk(artifactRepository));
			MultiStatus result = new MultiStatus(PLUGIN_ID, 0, NLS.bind("Cannot find the artifacts of {0}", //$NON-NLS-1$
					offeringOrFix.getIdentity()), null);
			if (iuArtifacts != null) {
				for (Iterator i = iuArtifacts.iterator(); i.hasNext() && !monitor.isCanceled();) {
					ArtifactOfInstallableUnit iuArtifact = (ArtifactOfInstallableUnit) i.next();
					if (!assigned.contains(iuArtifact.getArtifact()))
						result.add(assigned.assignArtifact(session, iuArtifact.getInstallableUnit().getRepository(),
								iuArtifact.getInstallableUnit(), iuArtifact.getArtifact(), null));
				}
			} else {
				for (Iterator i = new ContentCollection(offeringOrFix, null, true, null).iterator(); i.hasNext() && !monitor.isCanceled();) {
					Object element = i.next();
					if (!(element instanceof IInstallableUnit) || ((IInstallableUnit) element).getAdapterData() == null)
						continue;
					IInstallableUnit iu = (IInstallableUnit) element;
					for (Iterator j = iu.getAdapterData().getArtifacts().iterator(); j.hasNext();) {
						IArtifact artifact = (IArtifact) j.next();
						if (!assigned.contains(artifact))
							result.add(assigned.assignArtifact(session, iu.getRepository(), iu, artifact, null));
					}
				}
			}
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			return result.matches(IStatus.ERROR) ? result : Status.OK_STATUS;
		}
	}
}
