package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.artifactrepo.AssignArtifacts;
import com.ibm.cic.common.core.artifactrepo.IAlternativeRepositories;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.base.AddArtifactsByDisk;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.artifactrepo.impl.AddOption;
import com.ibm.cic.common.core.artifactrepo.impl.AddOptions;
import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoComputation;
import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoUtil;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.artifactrepo.ArtifactOfInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.model.validation.ValidationService;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.TransferSessionManager;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Exports content (offerings, fixes, assemblies, shareable entities) found in a repository group
 * to a metadata repository and copies the artifacts of its installable units to an artifact
 * repository. With no artifact repository only the metadata is exported.
 */
public class DeployablesExportOperation extends BaseOperation {

	private static final Logger log = Logger.getLogger(DeployablesExportOperation.class, CicAuthorCorePlugin.getDefault());
	private static final String pluginId = CicAuthorCorePlugin.getPluginId();

	private final boolean validate;
	private final IContent[] content;
	private final RepositoryGroup service;
	private String metadataLocation;
	private String artifactLocation;
	private IRepository metadataRepository;
	private IRepository artifactRepository;
	private final List exportedContent = new ArrayList();
	private long artifactsSize;
	private static final String QUALIFIER = "qualifier"; //$NON-NLS-1$
	private String qualifier;
	private Set addDigests;

	/**
	 * Exports to folders: the metadata folder and, if not null, the artifact folder. Each is
	 * opened as a repository, or created as one.
	 */
	public DeployablesExportOperation(IContent[] content, File metadataDir, File artifactDir, RepositoryGroup service) {
		this(true, content, metadataDir != null ? metadataDir.getAbsolutePath() : null,
				artifactDir != null ? artifactDir.getAbsolutePath() : null, service);
	}

	public DeployablesExportOperation(boolean validate, IContent[] content, String metadataDirPath,
			String artifactDirPath, RepositoryGroup service) {
		super("DeployablesExportOperation"); //$NON-NLS-1$
		this.validate = validate;
		this.content = content;
		this.metadataLocation = metadataDirPath;
		this.artifactLocation = artifactDirPath;
		this.service = service;
	}

	public DeployablesExportOperation(boolean validate, IContent[] content, IRepository metadataRepository,
			IRepository artifactRepository, RepositoryGroup service) {
		super("DeployablesExportOperation"); //$NON-NLS-1$
		this.validate = validate;
		this.content = content;
		this.metadataRepository = metadataRepository;
		this.artifactRepository = artifactRepository;
		this.service = service;
	}

	/**
	 * Sets the qualifier that replaces a version qualifier "qualifier" in the exported content:
	 * 1.0.0.qualifier with qualifier v20 is exported as 1.0.0.v20. Null leaves versions as they are.
	 */
	public void setQualifier(String qualifier) {
		this.qualifier = qualifier;
	}

	/**
	 * Sets the keys of the artifacts whose digests are computed when they are added to the
	 * artifact repository and recorded in the exported metadata.
	 */
	public void setAddDigests(Set artifactKeys) {
		this.addDigests = artifactKeys;
	}

	/**
	 * Sets the artifacts to copy (as ArtifactOfInstallableUnit) in place of every artifact of the
	 * content.
	 */
	public void setIuArtifacts(Collection iuArtifacts) {
		this.iuArtifacts = iuArtifacts;
	}

	private Collection iuArtifacts;

	protected Logger getLogger() {
		return log;
	}

	/**
	 * @return the content as added to the metadata repository
	 */
	public List getExportedContent() {
		return exportedContent;
	}

	/**
	 * @return the download size in bytes of the artifacts added to the artifact repository
	 */
	public long getArtifactsSize() {
		return artifactsSize;
	}

	/**
	 * Runs the export; when throwOnError is not set, a failure is logged instead of thrown.
	 */
	public void execute(IProgressMonitor monitor, boolean throwOnError) throws InvocationTargetException,
			InterruptedException {
		trace.entering();
		try {
			export(monitor, throwOnError);
		} finally {
			trace.exiting();
		}
	}

	protected void doExecute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		export(monitor, true);
	}

	private void export(IProgressMonitor monitor, boolean throwOnError) throws InvocationTargetException {
		monitor.beginTask(Messages.DeployablesExportOperation_msgExporting, content.length * 3 + 1);
		try {
			if (metadataRepository == null && metadataLocation != null) {
				metadataRepository = createRepository(metadataLocation);
				if (metadataRepository == null) {
					reportStatus(throwOnError, error(NLS.bind(Messages.DeployablesExportOperation_errNoMetaRepo,
							metadataLocation)));
					return;
				}
			}
			if (artifactRepository == null && artifactLocation != null) {
				artifactRepository = createRepository(artifactLocation);
				if (artifactRepository == null) {
					reportStatus(throwOnError, error(NLS.bind(Messages.DeployablesExportOperation_errNoArtifactRepo,
							artifactLocation)));
					return;
				}
			} else if (artifactRepository == null && artifactLocation == null && metadataLocation != null) {
				// the metadata repository holds the artifacts too
				artifactRepository = metadataRepository;
			}
			monitor.worked(1);

			if (validate) {
				IStatus status = new ValidationService(service).validate(content, new SubProgressMonitor(monitor,
						content.length));
				if (status.matches(IStatus.ERROR)) {
					MultiStatus ms = new MultiStatus(pluginId, 0, new IStatus[] { status },
							Messages.DeployablesExportOperation_errValidation, null);
					reportStatus(throwOnError, ms);
					return;
				}
			} else {
				monitor.worked(content.length);
			}
			if (monitor.isCanceled()) {
				reportStatus(throwOnError, new Status(IStatus.CANCEL, pluginId, 0,
						Messages.DeployablesExportOperation_errCancelled, null));
				return;
			}

			MultiStatus result = new MultiStatus(pluginId, 0, Messages.DeployablesExportOperation_errFail, null);
			if (artifactRepository != null) {
				result.add(copyArtifacts(new SubProgressMonitor(monitor, content.length)));
			} else {
				monitor.worked(content.length);
			}
			if (!result.matches(IStatus.ERROR | IStatus.CANCEL) && metadataRepository != null) {
				for (int i = 0; qualifier != null && i < content.length; i++)
					replaceQualifier(content[i]);
				for (int i = 0; i < content.length; i++) {
					result.add(copyMetadata(content[i]));
					monitor.worked(1);
				}
			}
			if (monitor.isCanceled()) {
				reportStatus(throwOnError, new Status(IStatus.CANCEL, pluginId, 0,
						Messages.DeployablesExportOperation_errCancelled, null));
			} else if (result.matches(IStatus.ERROR)) {
				reportStatus(throwOnError, result);
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Adds the content (with every member when it is an assembly) to the metadata repository.
	 */
	private IStatus copyMetadata(IContent component) {
		try {
			IContent added = null;
			if (component instanceof IAssembly) {
				for (Iterator i = new ContentCollection(component).iterator(); i.hasNext();) {
					IContent c = metadataRepository.addContent((IContent) i.next());
					if (component.equals(c))
						added = c;
				}
			} else {
				added = metadataRepository.addContent(component);
				if (added != null && component instanceof IFix && ((IFix) component).getAssembly() != null) {
					// a fix is stored without its shareable entities: they are kept beside it
					IFix fix = (IFix) component;
					for (Iterator i = new ContentCollection(fix.getAssembly(), fix.getProperties(), false, null).iterator(); i.hasNext();)
						metadataRepository.addContent((IContent) i.next());
				}
			}
			if (added == null && inTarget(component)) {
				// content already in the target with the same identity and version is left as it is
				log.info(Messages.CopyRepositoryOperation_metadata_not_overwritten, component);
				return Status.OK_STATUS;
			}
			if (added == null)
				return error(NLS.bind(Messages.CopyContentHelper_failed_to_copy_metadata, component));
			exportedContent.add(added);
			log.info("Exported {0} to {1}", component, metadataRepository.getLocationStr()); //$NON-NLS-1$
			return Status.OK_STATUS;
		} catch (IOException e) {
			return new Status(IStatus.ERROR, pluginId, 0, NLS.bind(Messages.CopyContentHelper_failed_to_copy_metadata,
					component), e);
		}
	}

	/**
	 * Whether the metadata repository holds content of the same kind, identity and version.
	 */
	private boolean inTarget(IContent c) {
		NullProgressMonitor m = new NullProgressMonitor();
		if (c instanceof IFix)
			return metadataRepository.findFix(c.getIdentity(), c.getVersion(), m) != null;
		if (c instanceof IOffering)
			return metadataRepository.findOffering(c.getIdentity(), c.getVersion(), m) != null
					|| metadataRepository.findUpdate(c.getIdentity(), c.getVersion(), m) != null;
		return c instanceof IShareableEntity && metadataRepository.findShareableEntity(c.getIdentity(), c.getVersion(), m) != null;
	}

	/**
	 * The operations that add each assigned artifact, read from its source repository, to the
	 * target repository by disk.
	 */
	public static AssignArtifacts.IOperationFactory addByDisk(final IRepository target) {
		return new AssignArtifacts.IOperationFactory() {
			public IMultiArtifactOperationArguments createArguments() {
				return AddArtifactsByDisk.INSTANCE.createArguments();
			}

			public IArtifactOperation.IArtifactOperationInput createInput(IArtifact artifact, IRepository sourceRepo,
					IArtifactLocator locator) {
				return AddArtifactsByDisk.createGetRequest(artifact);
			}

			public IArtifactOperation.IOperationContext createContext(IRepository sourceRepo) {
				return new AddArtifactsByDisk.AddGroupedContext(sourceRepo, target);
			}
		};
	}

	/**
	 * Assigns the artifacts of every installable unit of the content to the repositories holding
	 * them and copies them to the artifact repository.
	 */
	private IStatus copyArtifacts(IProgressMonitor monitor) {
		IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
		IAlternativeRepositories alternativeRepos = null;
		AssignArtifacts assigned = new AssignArtifacts(service, alternativeRepos, addByDisk(artifactRepository));
		MultiStatus result = new MultiStatus(pluginId, 0, Messages.exportOperation_generateSubtask, null);
		try {
			monitor.beginTask(Messages.exportOperation_generateSubtask, content.length + 1);
			for (Iterator i = iuArtifacts != null ? iuArtifacts.iterator() : Collections.EMPTY_LIST.iterator(); i.hasNext();) {
				ArtifactOfInstallableUnit iuArtifact = (ArtifactOfInstallableUnit) i.next();
				if (!assigned.contains(iuArtifact.getArtifact()))
					result.add(assigned.assignArtifact(session, iuArtifact.getInstallableUnit().getRepository(),
							iuArtifact.getInstallableUnit(), iuArtifact.getArtifact(), null));
			}
			for (int c = 0; iuArtifacts == null && c < content.length; c++) {
				// an offering or fix is resolved first, so the units of shareable entities stored apart
				// from it (as on a disk set) are found too
				ContentCollection collection = content[c] instanceof IOfferingOrFix ? new ContentCollection((IOfferingOrFix) content[c], null,
						ContentCollection.FLAG_RESOLVE_NORMAL, true, null) : new ContentCollection(content[c], null, true, null);
				for (Iterator i = collection.iterator(); i.hasNext();) {
					Object element = i.next();
					if (!(element instanceof IInstallableUnit))
						continue;
					IInstallableUnit iu = (IInstallableUnit) element;
					if (iu.getAdapterData() == null)
						continue;
					Collection artifacts = iu.getAdapterData().getArtifacts();
					for (Iterator j = artifacts.iterator(); j.hasNext();) {
						IArtifact artifact = (IArtifact) j.next();
						if (assigned.contains(artifact))
							continue;
						result.add(assigned.assignArtifact(session, iu.getRepository(), iu, artifact, null));
					}
				}
				monitor.worked(1);
			}
			if (result.matches(IStatus.ERROR | IStatus.CANCEL))
				return result;
			if (!assigned.getArtifacts().isEmpty()) {
				result.add(assigned.execute(session, AddArtifactsByDisk.INSTANCE, new AddOptions(false,
						AddOption.ADD_MODE), new SubProgressMonitor(monitor, 1)));
				for (Iterator i = assigned.getArtifacts().iterator(); i.hasNext();) {
					long size = ((IArtifact) i.next()).getContentInfo().getSizeInfo().getDownloadSize();
					if (size > 0)
						artifactsSize += size;
				}
				if (addDigests != null && !result.matches(IStatus.ERROR | IStatus.CANCEL))
					result.add(addDigests(session, assigned.getArtifacts(), monitor));
			}
			return result;
		} finally {
			TransferSessionManager.INSTANCE.closeDefaultSession();
			monitor.done();
		}
	}

	/**
	 * Computes the digests of the added artifacts whose keys are in addDigests from their copies
	 * in the artifact repository and records them in the artifacts' content info.
	 */
	private IStatus addDigests(IArtifactSession session, Collection artifacts, IProgressMonitor monitor) {
		MultiStatus result = new MultiStatus(pluginId, 0, Messages.exportOperation_generateSubtask, null);
		for (Iterator i = artifacts.iterator(); i.hasNext();) {
			IArtifact artifact = (IArtifact) i.next();
			if (!addDigests.contains(artifact.getKey()))
				continue;
			IArtifactLocator[] locator = new IArtifactLocator[1];
			IStatus status = RepoAs.IArtifactGet(artifactRepository).getArtifactLocator(session, artifact,
					new NullProgressMonitor(), locator);
			if (status.matches(IStatus.ERROR | IStatus.CANCEL) || locator[0] == null) {
				result.add(status);
				continue;
			}
			ContentInfoComputation computer = session.getContentInfoComputer();
			try {
				IContentInfo info = computer.computeContentInfo(session, locator[0],
						ContentInfoComputation.getPreferredAlgorithms(), new NullProgressMonitor());
				if (info == null)
					return Status.CANCEL_STATUS;
				ContentInfoUtil.add(artifact.getMutableContentInfo(), info);
			} catch (IOException e) {
				result.add(new Status(IStatus.ERROR, pluginId, 0, e.getMessage(), e));
			} catch (CoreException e) {
				result.add(e.getStatus());
			} finally {
				session.releaseContentInfoComputer(computer);
			}
		}
		return result;
	}

	/**
	 * Replaces the version qualifier "qualifier" with the set qualifier in the content, its
	 * shareable entities and units, and the versions and tolerances by which they refer to each
	 * other.
	 */
	private void replaceQualifier(IContent component) {
		for (Iterator i = new ContentCollection(component, null, true, null).iterator(); i.hasNext();) {
			Object element = i.next();
			if (element instanceof IContent) {
				IContent c = (IContent) element;
				c.setVersion(qualify(c.getVersion()));
			}
			if (element instanceof IOfferingOrFix) {
				IOfferingOrFix oof = (IOfferingOrFix) element;
				oof.setAssemblyVersion(qualify(oof.getAssemblyVersion()));
			}
			if (!(element instanceof IShareableEntity))
				continue;
			IShareableEntity se = (IShareableEntity) element;
			for (Iterator j = se.getChildren().iterator(); j.hasNext();) {
				Object child = j.next();
				if (child instanceof IIncludedShareableEntity) {
					IIncludedShareableEntity ise = (IIncludedShareableEntity) child;
					ise.setVersion(qualify(ise.getVersion()));
					ise.setTolerance(qualify(ise.getTolerance()));
				}
			}
			for (Iterator j = se.getSelectors().iterator(); j.hasNext();) {
				for (Iterator k = ((IContentSelector) j.next()).getRequiredShareableEntities().iterator(); k.hasNext();) {
					IRequiredShareableEntity rse = (IRequiredShareableEntity) k.next();
					rse.setTolerance(qualify(rse.getTolerance()));
				}
			}
		}
	}

	private Version qualify(Version version) {
		if (version == null || !QUALIFIER.equals(version.getQualifier()))
			return version;
		return new Version(version.getMajor(), version.getMinor(), version.getMicro(), qualifier);
	}

	private VersionRange qualify(VersionRange range) {
		if (range == null)
			return null;
		return new VersionRange(qualify(range.getMinimum()), range.getIncludeMinimum(), qualify(range.getMaximum()),
				range.getIncludeMaximum());
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, pluginId, 0, message, null);
	}
}
