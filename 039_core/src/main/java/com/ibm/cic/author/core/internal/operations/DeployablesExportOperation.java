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
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.model.validation.ValidationService;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.downloads.TransferSessionManager;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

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
	 * Assigns the artifacts of every installable unit of the content to the repositories holding
	 * them and copies them to the artifact repository.
	 */
	private IStatus copyArtifacts(IProgressMonitor monitor) {
		IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
		IAlternativeRepositories alternativeRepos = null;
		AssignArtifacts assigned = new AssignArtifacts(service, alternativeRepos, new AssignArtifacts.IOperationFactory() {
			public IMultiArtifactOperationArguments createArguments() {
				return AddArtifactsByDisk.INSTANCE.createArguments();
			}

			public IArtifactOperation.IArtifactOperationInput createInput(IArtifact artifact, IRepository sourceRepo,
					IArtifactLocator locator) {
				return AddArtifactsByDisk.createGetRequest(artifact);
			}

			public IArtifactOperation.IOperationContext createContext(IRepository sourceRepo) {
				return new AddArtifactsByDisk.AddGroupedContext(sourceRepo, artifactRepository);
			}
		});
		MultiStatus result = new MultiStatus(pluginId, 0, Messages.exportOperation_generateSubtask, null);
		try {
			monitor.beginTask(Messages.exportOperation_generateSubtask, content.length + 1);
			for (int c = 0; c < content.length; c++) {
				ContentCollection collection = new ContentCollection(content[c], null, true, null);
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
			}
			return result;
		} finally {
			TransferSessionManager.INSTANCE.closeDefaultSession();
			monitor.done();
		}
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, pluginId, 0, message, null);
	}
}
